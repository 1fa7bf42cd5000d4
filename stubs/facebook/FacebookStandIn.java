/*
 * Stand-in for Facebook's servers, a sign-in service that can't be reached from here: a
 * com.facebook.android.Facebook that answers, on this machine, the calls that
 * FacebookConnection.execute and PostPictureToWallCallback make, as the servers do for a user who
 * grants the permissions asked. Hand it in through FacebookConnection.setFacebook.
 */
package facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.android.Facebook;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class FacebookStandIn extends Facebook {

	public static final String USER_ID = "1";

	/** A session that authorize opened: its token and what it was asked for. */
	public static class Session {
		public final String accessToken = UUID.randomUUID().toString();
		public final List<String> permissions;
		public final int activityCode;

		Session(String[] permissions, int activityCode) {
			this.permissions = Arrays.asList(permissions);
			this.activityCode = activityCode;
		}
	}

	/** A request made in a session, as the graph keeps it. */
	public static class Post {
		public final Session session;
		public final String graphPath;
		public final String httpMethod;
		public final Bundle parameters;

		Post(Session session, String graphPath, String httpMethod, Bundle parameters) {
			this.session = session;
			this.graphPath = graphPath;
			this.httpMethod = httpMethod;
			this.parameters = new Bundle(parameters);
		}
	}

	public final List<Session> sessions = new ArrayList<Session>();
	public final List<Post> posts = new ArrayList<Post>();
	private Session session;

	public FacebookStandIn(String appId) {
		super(appId);
	}

	@Override
	public String logout(Context context) {
		session = null;
		return "true";
	}

	@Override
	public boolean isSessionValid() {
		return session != null;
	}

	@Override
	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		// Grants at once, with no dialog, and never calls onCancel or onError; the public Facebook
		// class asks the user first and answers later.
		session = new Session(permissions, activityCode);
		sessions.add(session);

		Bundle values = new Bundle();
		values.putString(TOKEN, session.accessToken);
		values.putString(EXPIRES, "0");
		listener.onComplete(values);
	}

	@Override
	public String request(String graphPath, Bundle parameters, String httpMethod) {
		if (session == null) {
			return "{\"error\":{\"message\":\"An active access token must be used\",\"type\":\"OAuthException\"}}";
		}
		posts.add(new Post(session, graphPath, httpMethod, parameters));
		return "{\"id\":\"" + USER_ID + "_" + posts.size() + "\"}";
	}
}
