// Stand-in for the social-share SDK's request types.
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL
}
