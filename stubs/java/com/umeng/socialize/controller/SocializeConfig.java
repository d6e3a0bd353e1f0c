// Stand-in for the social-share SDK's configuration: the sign-in handler and the accounts to follow.
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class SocializeConfig {
	private UMSsoHandler ssoHandler;
	private Map<SHARE_MEDIA, String> follows = new HashMap<SHARE_MEDIA, String>();

	public void setSsoHandler(UMSsoHandler handler) {
		ssoHandler = handler;
	}

	public void addFollow(SHARE_MEDIA platform, String uid) {
		follows.put(platform, uid);
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return ssoHandler;
	}
}
