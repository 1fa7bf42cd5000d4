/*
 * Wraps a Facebook session for one activity and runs a caller's callback once a session is
 * available. execute first logs out. If the session still counts as valid, it runs the callback at
 * once with null values. Otherwise it opens the forced authorization dialog, whose DialogListener
 * runs the callback with the dialog's result bundle. The activity, and in the listener the
 * Facebook object, are held weakly, so a collected activity or cleanUp makes execute skip the
 * dialog.
 */
package com.melnemex.common.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.lang.ref.WeakReference;

public class FacebookConnection<T extends Activity> {
	public static final String APPLICATION_ID = "YOUR_FACEBOOK_APP_ID";
	public static final String PERMISSION_PUBLISH_STREAM = "publish_stream";

	/**
	 * Only onComplete acts: cancel and both error paths do nothing, and exceptions from the
	 * callback are swallowed.
	 */
	public static class DialogListener implements Facebook.DialogListener {

		private FacebookCallback callback;
		private WeakReference<Facebook> facebookRef;

		public DialogListener(Facebook facebook, FacebookCallback callback) {
			this.callback = callback;

			facebookRef = new WeakReference<Facebook>(facebook);
		}

		@Override
		public void onCancel() {

		}

		@Override
		public void onComplete(Bundle values) {
			final Facebook facebook = facebookRef.get();

			if (callback != null && facebook != null) {
				try {
					callback.doInSession(facebook, values);
				} catch (Exception e) {
				}
			}
		}

		@Override
		public void onError(DialogError e) {

		}

		@Override
		public void onFacebookError(FacebookError e) {

		}
	}

	public interface FacebookCallback {
		public void doInSession(Facebook facebook, Bundle values) throws Exception;
	}
	private WeakReference<T> activityRef;

	private Facebook facebook;

	private String[] permissions;

	public FacebookConnection(T activity, String... permissions) {
		activityRef = new WeakReference<T>(activity);

		this.permissions = permissions;

		facebook = new Facebook(APPLICATION_ID);
	}

	public void cleanUp() {
		activityRef.clear();
	}

	public void execute(FacebookCallback callback) {

		try {
			facebook.logout(activityRef.get());

			if (facebook.isSessionValid()) {
				callback.doInSession(facebook, null);
			} else {
				T context = activityRef.get();

				if (context != null) {
					DialogListener listener = new DialogListener(facebook, callback);

					facebook.authorize(context, permissions, Facebook.FORCE_DIALOG_AUTH, listener);
				}
			}
		} catch (Exception e) {
			// Failures, including exceptions from a callback run directly, are only printed and
			// the caller gets no signal.
			e.printStackTrace();
		}
	}

	public Facebook getFacebook() {
		return facebook;
	}

	public void setFacebook(Facebook facebook) {
		this.facebook = facebook;
	}
}
