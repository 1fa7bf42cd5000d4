/*
 * Robolectric tests of sharing a painting to Facebook. The two share tests point UploadToYFrog at
 * the system property yfrog.url, paint and finish the lion with GalleryTest's helpers, replay it
 * and tap the Facebook button. One of them runs a local yfrog server and checks the feed dialog's
 * URL and the uploaded PNG; the other aims at a port with nothing listening and expects the error
 * toast. The last two call FacebookConnection.execute directly on an object that records sessions
 * and posts.
 */
package com.melnemex.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import android.app.Activity;

import com.facebook.android.Facebook;
import com.facebook.android.FbDialog;
import com.melnemex.common.facebook.FacebookConnection;
import com.melnemex.common.facebook.PostPictureToWallCallback;
import com.melnemex.common.paint.ViewLayout;
import com.melnemex.painting.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Arrays;

import facebook.FacebookStandIn;
import yfrog.YfrogServer;

@RunWith(RobolectricTestRunner.class)
public class FacebookShareTest {

	/**
	 * Set only by the first share test and null in the others, so stopYfrog checks it before
	 * stopping.
	 */
	private HttpServer yfrog;

	@After
	public void stopYfrog() {
		// Cleared after every test, since the no-listener test sets the property too and later
		// tests must not inherit it.
		System.clearProperty("yfrog.url");
		if (yfrog != null) {
			// A delay of 0 stops the server without waiting for open exchanges.
			yfrog.stop(0);
		}
	}

	/**
	 * Depth-first search for the first WebView at or below view; it returns null when there is
	 * none.
	 */
	private static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		// The instanceof check in the loop condition ends the loop at once for views that are not
		// groups.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The painting goes to yfrog, and Facebook's feed dialog posts its link and picture. */
	@Test
	public void facebookUploadsToYfrogAndPostsTheFeedDialog() throws Exception {
		// Port 0 lets the server take a free port; the port is read back for the property and the
		// expected link.
		yfrog = YfrogServer.start(0);
		System.setProperty("yfrog.url", "http://127.0.0.1:" + yfrog.getAddress().getPort() + "/api/upload");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		GalleryTest.finishLion();
		PaintActivity movie = GalleryTest.replayNewest();
		movie.findViewById(R.id.facebook).performClick();
		Screens.idle();

		// Keeps the last FbDialog among all dialogs shown; if there is none, dialog stays null and
		// the next line fails.
		FbDialog dialog = null;
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			dialog = shown instanceof FbDialog ? (FbDialog) shown : dialog;
		}
		WebView web = webView(dialog.getWindow().getDecorView());
		// The WebView's last loaded URL is the feed dialog request, whose query carries link,
		// picture and name.
		Uri feed = Uri.parse(shadowOf(web).getLastLoadedUrl());
		String link = feed.getQueryParameter("link");
		// The expected link is path /1 on the local server's own address, so it comes from the
		// upload's answer.
		assertEquals("http://127.0.0.1:" + yfrog.getAddress().getPort() + "/1", link);
		assertEquals(link + ".png", feed.getQueryParameter("picture"));
		assertEquals("Lion ", feed.getQueryParameter("name"));
		Bitmap uploaded;
		// Fetching the picture back from the local server checks that the posted bytes are a PNG
		// of the drawing's full size.
		try (InputStream in = new URL(feed.getQueryParameter("picture")).openStream()) {
			uploaded = BitmapFactory.decodeStream(in);
		}
		ViewLayout layout = Screens.paintView(movie).getPaintContext().getViewLayout();
		assertEquals(layout.getDrawingWidth(), uploaded.getWidth());
		assertEquals(layout.getDrawingHeight(), uploaded.getHeight());
		// (90, 20) lies on the mane stroke that finishLion drew from x 80 to 100 at y 20.
		assertEquals(Screens.GREEN, uploaded.getPixel(90, 20));

		// The fbconnect success redirect with a post_id ends the dialog as a finished post, which
		// leads to the success toast.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "fbconnect://success?post_id=1_2");
		Screens.idle();
		assertEquals("Posted on Facebook", ShadowToast.getTextOfLatestToast());
	}

	/** With nothing listening at the upload address, the share ends in a toast. */
	@Test
	public void facebookWithoutYfrogToastsTheError() throws Exception {
		int port;
		// Opening and closing a socket on port 0 gives a port that was free a moment before, so
		// nothing is expected to answer there.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		System.setProperty("yfrog.url", "http://127.0.0.1:" + port + "/api/upload");
		GalleryTest.finishLion();
		PaintActivity movie = GalleryTest.replayNewest();
		movie.findViewById(R.id.facebook).performClick();
		// The toast is read right after the click, without Screens.idle.
		assertEquals("Error connecting to Facebook", ShadowToast.getTextOfLatestToast());
	}

	/** execute authorizes publish_stream through the forced dialog, then posts to the wall. */
	@Test
	public void executePostsThePictureToTheWallAfterAuthorizing() {
		FacebookConnection<Activity> connection = new FacebookConnection<Activity>(Screens.menu(), "publish_stream");
		FacebookStandIn servers = new FacebookStandIn(FacebookConnection.APPLICATION_ID);
		// setFacebook hands over the recording object whose posts and sessions the asserts read.
		connection.setFacebook(servers);
		connection.execute(new PostPictureToWallCallback("My lion", "http://yfrog.com/1.png"));

		// Exactly one post to me/feed: the picture URL also serves as the link, and the caption
		// goes in message.
		assertEquals(1, servers.posts.size());
		FacebookStandIn.Post post = servers.posts.get(0);
		assertEquals("me/feed", post.graphPath);
		assertEquals("POST", post.httpMethod);
		assertEquals("http://yfrog.com/1.png", post.parameters.getString("picture"));
		assertEquals("http://yfrog.com/1.png", post.parameters.getString("link"));
		assertEquals("My lion", post.parameters.getString("message"));
		assertEquals(Arrays.asList("publish_stream"), post.session.permissions);
		assertEquals(Facebook.FORCE_DIALOG_AUTH, post.session.activityCode);
	}

	/** Once the activity is let go, execute logs out and neither authorizes nor posts. */
	@Test
	public void executeAfterCleanUpPostsNothing() {
		FacebookConnection<Activity> connection = new FacebookConnection<Activity>(Screens.menu(), "publish_stream");
		FacebookStandIn servers = new FacebookStandIn(FacebookConnection.APPLICATION_ID);
		connection.setFacebook(servers);
		// cleanUp before execute, after which neither a session nor a post may be recorded.
		connection.cleanUp();
		connection.execute(new PostPictureToWallCallback("My lion", "http://yfrog.com/1.png"));

		assertTrue(servers.sessions.isEmpty());
		assertTrue(servers.posts.isEmpty());
	}
}
