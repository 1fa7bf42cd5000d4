/*
 * Callback that publishes a post to the signed-in user's feed, sending the stored URL as both
 * picture and link along with the stored message, and logs the raw response.
 */
package com.melnemex.common.facebook;

import android.os.Bundle;
import android.util.Log;

import com.facebook.android.Facebook;

public class PostPictureToWallCallback implements FacebookConnection.FacebookCallback {
	private String message;
	private String url;

	public PostPictureToWallCallback(String message, String url) {
		this.message = message;
		this.url = url;
	}

	/**
	 * The values bundle is ignored; exceptions propagate to the caller.
	 */
	public void doInSession(Facebook facebook, Bundle values) throws Exception {

		Bundle parameters = new Bundle();
		parameters.putString("picture", url);
		parameters.putString("message", message);
		parameters.putString("link", url);

		String result = facebook.request("me/feed", parameters, "POST");
		Log.i("facebook", result);
	}
}
