// Stand-in for the Weibo SDK's com.sina.weibo.sdk.api.WebpageObject (not served by any registry): a web page to share on Weibo.
package com.sina.weibo.sdk.api;

public class WebpageObject {
	public String title, description, actionUrl, imageUrl;
}
