/*
 * Robolectric tests of the gallery, the movie replay, and sharing by email or export. finishLion
 * and replayNewest are static helpers that FacebookShareTest also calls: the first paints the lion
 * and leaves through Home, and the second opens the gallery's first item in movie mode and waits
 * for its replay to end. The tests then read pixels on the mane and tail strokes, comparing them
 * with GREEN, WHITE and RED.
 */
package com.melnemex.paint;

import static com.melnemex.paint.Screens.GREEN;
import static com.melnemex.paint.Screens.WHITE;
import static com.melnemex.paint.Screens.pixel;
import static com.melnemex.paint.Screens.stroke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.melnemex.common.paint.ViewLayout;
import com.melnemex.painting.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	/**
	 * The colour of the red drawer's second item; it is checked on screen and in the written PNG.
	 */
	private static final int RED = Color.parseColor("#ff6666");

	/** Paints the lion: green on the mane, the lighter red on the tail; then Home. */
	static void finishLion() throws Exception {
		// Index 0 of the animal category is the lion.
		Activity paint = Screens.openPainting(R.id.category_animal, 0).get();
		PaintView view = Screens.paintView(paint);
		// A horizontal stroke across the mane; tests read (90, 20) on it.
		stroke(view, 80, 20, 100, 20);
		// Opening the red drawer and tapping its child 1 selects RED for the tail stroke.
		paint.findViewById(R.id.drawer_red).performClick();
		((ViewGroup) paint.findViewById(R.id.drawer_red_items)).getChildAt(1).performClick();
		// A diagonal stroke on the tail, read later at (216, 216).
		stroke(view, 212, 212, 220, 220);
		// Home finishes the painting so that the gallery lists it.
		paint.findViewById(R.id.home).performClick();
		Screens.idle();
	}

	/** Menu, Gallery, then the first painting in movie mode, replayed to its end. */
	static PaintActivity replayNewest() throws Exception {
		Activity menu = Screens.menu();
		menu.findViewById(R.id.gallery).performClick();
		// Item 0 is the newest finished painting, since the gallery lists newest first.
		PaintActivity movie = (PaintActivity) Screens.tapGrid(Screens.next(menu).get(), R.id.galleryGridview, 0).get();
		View facebook = movie.findViewById(R.id.facebook);
		// Polls every 20 ms for up to 20000 ms until the Facebook button shows; on timeout it
		// returns the activity anyway, and a later assert or click fails instead.
		for (long end = System.currentTimeMillis() + 20000; facebook.getVisibility() != View.VISIBLE
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(20);
			Screens.idle();
		}
		return movie;
	}

	/** Finished paintings newest first, even 40 days apart. */
	@Test
	public void galleryListsNewestFirstAndOpensMovieMode() throws Exception {
		finishLion();
		Activity owl = Screens.openPainting(R.id.category_bird, 0).get();
		owl.findViewById(R.id.home).performClick();
		File lion = new File(owl.getFilesDir(), "g__01_Lion_simple__animals__.png");
		// Backdating the lion's gallery file by 40 × 24 × 3600 × 1000 ms makes the owl the newer
		// of the two.
		assertTrue(lion.setLastModified(System.currentTimeMillis() - 40L * 24 * 3600 * 1000));

		Activity menu = Screens.menu();
		menu.findViewById(R.id.gallery).performClick();
		Activity gallery = Screens.next(menu).get();
		GridView grid = (GridView) gallery.findViewById(R.id.galleryGridview);
		GalleryGridActivity.ImageAdapter adapter = (GalleryGridActivity.ImageAdapter) grid.getAdapter();
		// Both finished paintings are listed, the owl first because its file is newer.
		assertEquals(2, adapter.getCount());
		assertEquals("category/birds/01_Owl_simple/definition.xml", adapter.getDefinitionXmlPath(0));
		assertEquals("category/animals/01_Lion_simple/definition.xml", adapter.getDefinitionXmlPath(1));
		Bitmap thumbnail = ((BitmapDrawable) ((ImageView) adapter.getView(1, null, grid)).getDrawable()).getBitmap();
		// The thumbnail is compared with the saved PNG at (40, 10) rather than with a fixed
		// colour.
		assertEquals(BitmapFactory.decodeFile(lion.getPath()).getPixel(40, 10), thumbnail.getPixel(40, 10));

		// Tapping position 1 opens the lion; the intent must carry its definition path, its
		// category and movie mode.
		grid.performItemClick(adapter.getView(1, null, grid), 1, 1);
		Intent movie = shadowOf(gallery).getNextStartedActivity();
		assertEquals(PaintActivity.class.getName(), movie.getComponent().getClassName());
		assertEquals("category/animals/01_Lion_simple/definition.xml", movie.getStringExtra("definitionPath"));
		assertEquals("animals", movie.getStringExtra("category"));
		assertEquals("movie", movie.getStringExtra("mode"));
		// Home from the gallery returns to the menu.
		gallery.findViewById(R.id.home).performClick();
		assertEquals(MenuActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
	}

	/** The replay paints the log back onto the drawing, then shows the sharing buttons. */
	@Test
	public void replayRepaintsThePaintingAndShowsSharing() throws Exception {
		finishLion();
		PaintActivity movie = replayNewest();
		PaintView view = Screens.paintView(movie);
		assertEquals(View.VISIBLE, movie.findViewById(R.id.facebook).getVisibility());
		assertEquals(View.VISIBLE, movie.findViewById(R.id.email).getVisibility());
		assertEquals(GREEN, pixel(view, 90, 20));
		assertEquals(RED, pixel(view, 216, 216));
		// (88, 88) was never stroked, so the replay must leave it white.
		assertEquals(WHITE, pixel(view, 88, 88));

		// Home from movie mode returns to the gallery grid, not to the menu.
		movie.findViewById(R.id.home).performClick();
		assertEquals(GalleryGridActivity.class.getName(), shadowOf(movie).getNextStartedActivity().getComponent().getClassName());
	}

	/** Email writes painting.png at the drawing's size and offers it in a chooser. */
	@Test
	public void emailSharesThePaintingAsPng() throws Exception {
		finishLion();
		PaintActivity movie = replayNewest();
		movie.findViewById(R.id.email).performClick();

		Intent chooser = shadowOf(movie).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the ACTION_SEND intent in its EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("My Painting", send.getStringExtra(Intent.EXTRA_SUBJECT));
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("painting.png", stream.getLastPathSegment());
		// The stream URI's path is read as a file path and decoded directly.
		Bitmap png = BitmapFactory.decodeFile(stream.getPath());
		ViewLayout layout = Screens.paintView(movie).getPaintContext().getViewLayout();
		assertEquals(layout.getDrawingWidth(), png.getWidth());
		assertEquals(layout.getDrawingHeight(), png.getHeight());
		assertEquals(RED, png.getPixel(216, 216));
	}

	/** exportImage writes <drawing name>.png and toasts its path and size in bytes. */
	@Test
	public void exportWritesImageAndToastsItsSize() throws Exception {
		// Index 1 of the birds is the duck, so the export is expected as duck.png.
		PaintActivity paint = Screens.openPainting(R.id.category_bird, 1).get();
		PaintView view = Screens.paintView(paint);
		// A single-point stroke, so the exported pixel at (100, 170) must be green.
		stroke(view, 100, 170);
		view.exportImage();

		File png = new File(paint.getFilesDir(), "duck.png");
		assertEquals(GREEN, BitmapFactory.decodeFile(png.getPath()).getPixel(100, 170));
		// The toast must name the canonical path and the file length in bytes.
		assertEquals("Export complete " + png.getCanonicalPath() + ": size " + png.length(), ShadowToast.getTextOfLatestToast());
	}
}
