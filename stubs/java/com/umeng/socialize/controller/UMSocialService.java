// Stand-in for the social-share SDK's service. Sign-in can't be had here, so every post is
// answered -101 ("not authorised"); the share board is a plain dialog listing the platforms.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class UMSocialService {
	public static final int NOT_AUTHORISED = -101;
	private final SocializeConfig config = new SocializeConfig();
	private final SocializeEntity entity;

	UMSocialService(String descriptor) {
		entity = new SocializeEntity(descriptor);
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void postShare(Activity activity, SHARE_MEDIA platform,
			SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		listener.onComplete(platform, NOT_AUTHORISED, entity);
	}

	public void openShare(Activity activity, boolean forceLogin) {
		SHARE_MEDIA[] all = SHARE_MEDIA.values();
		String[] names = new String[all.length];
		for (int i = 0; i < all.length; i++) {
			names[i] = all[i].name();
		}
		new AlertDialog.Builder(activity).setTitle("Share").setItems(names, null)
				.setNegativeButton(android.R.string.cancel, null).show();
	}
}
