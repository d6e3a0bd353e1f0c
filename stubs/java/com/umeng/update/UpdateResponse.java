// Stand-in for the update SDK's answer; there is no update server here, so it carries nothing.
package com.umeng.update;

public class UpdateResponse {
}
