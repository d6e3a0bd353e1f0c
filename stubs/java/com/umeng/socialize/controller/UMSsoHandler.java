// Stand-in for the social-share SDK's single-sign-on handler: sign-in can't be had here.
package com.umeng.socialize.controller;

import android.content.Intent;

public class UMSsoHandler {
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
