// Stand-in for the social-share SDK's configuration: it keeps the sign-in handler; with no
// sign-in here, the accounts to follow go nowhere.
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SocializeConfig {
	private UMSsoHandler ssoHandler;

	public void setSsoHandler(UMSsoHandler handler) {
		ssoHandler = handler;
	}

	public void addFollow(SHARE_MEDIA platform, String uid) {
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return ssoHandler;
	}
}
