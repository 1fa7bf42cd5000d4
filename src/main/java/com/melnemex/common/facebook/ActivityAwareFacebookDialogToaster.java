/*
 * Shows a short toast for the outcome of a Facebook dialog, picking one of three caller-given
 * messages, and holds the activity only weakly through its base class. Each toast clears that
 * reference, so only the first outcome is shown and later callbacks find no activity and show
 * nothing.
 */
package com.melnemex.common.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.melnemex.common.memory.ActivityAwareListener;

public class ActivityAwareFacebookDialogToaster<T extends Activity> extends ActivityAwareListener<T> implements Facebook.DialogListener {
	private String completeMessage;
	private String errorMessage;
	private String cancelMessage;

	public ActivityAwareFacebookDialogToaster(T activity, String complete, String error, String cancel) {
		super(activity);

		completeMessage = complete;
		errorMessage = error;
		cancelMessage = cancel;
	}

	@Override
	public void onCancel() {
		toast(cancelMessage);
	}

	@Override
	public void onComplete(Bundle values) {
		// A post id in the result bundle selects the complete message; without one the cancel
		// message is shown instead.
		final String post_id = values.getString("post_id");
		if (post_id != null) {
			toast(completeMessage);
		} else {
			toast(cancelMessage);
		}
	}

	@Override
	public void onError(DialogError e) {
		toast(errorMessage);
	}

	@Override
	public void onFacebookError(FacebookError e) {
		toast(errorMessage);
	}

	public void toast(String message) {
		Activity context = activityRef.get();

		if (context != null) {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}

		clear();
	}

}
