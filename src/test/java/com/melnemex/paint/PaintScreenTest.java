package com.melnemex.paint;

import static com.melnemex.paint.Screens.GREEN;
import static com.melnemex.paint.Screens.WHITE;
import static com.melnemex.paint.Screens.pixel;
import static com.melnemex.paint.Screens.stroke;
import static com.melnemex.paint.Screens.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melnemex.painting.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaintScreenTest {

	/**
	 * The lion's paint log: the g__ prefix, the folder and the category, each followed by a double
	 * underscore, then .log.
	 */
	private static final String LION_LOG = "g__01_Lion_simple__animals__.log";

	/**
	 * Ends the screen the way Back does, which saves it; idle runs any posted work before files
	 * are read.
	 */
	private static void back(ActivityController<PaintActivity> paint) {
		paint.pause().stop().destroy();
		Screens.idle();
	}

	/**
	 * Resource name of the view's background, which shows whether pin mode is on.
	 */
	private static String background(View view) {
		return view.getResources().getResourceEntryName(shadowOf(view.getBackground()).getCreatedFromResId());
	}

	/** A stroke colours only inside the touched region's mask; the smallest region wins. */
	@Test
	public void strokeColoursOnlyTheTouchedRegion() throws Exception {
		PaintView view = Screens.paintView(Screens.openPainting(R.id.category_animal, 0).get());
		stroke(view, 80, 20, 100, 20);
		// Only the mane point is green; the face, the tail and a point outside all regions stay
		// white.
		assertEquals(GREEN, pixel(view, 90, 20));
		assertEquals(WHITE, pixel(view, 88, 88));
		assertEquals(WHITE, pixel(view, 212, 212));
		assertEquals(WHITE, pixel(view, 14, 14));

		// the face lies inside the mane's bounds and mask: it is chosen, and the mane stays white
		stroke(view, 88, 88, 88, 62);
		// The face takes the colour; the mane above it at y 45 stays white.
		assertEquals(GREEN, pixel(view, 88, 70));
		assertEquals(WHITE, pixel(view, 88, 45));
	}

	/** Pin mode keeps the touched region chosen until Done or a down-touch outside it. */
	@Test
	public void pinModeKeepsRegionUntilDoneOrTouchOutside() throws Exception {
		ActivityController<PaintActivity> paint = Screens.openPainting(R.id.category_animal, 0);
		PaintView view = Screens.paintView(paint.get());
		View mode = paint.get().findViewById(R.id.mode);
		View done = paint.get().findViewById(R.id.buttonRegionDone);
		// button_unlock marks pin mode as off; the click turns it on.
		assertEquals("button_unlock", background(mode));
		mode.performClick();
		assertEquals("button_lock", background(mode));

		stroke(view, 212, 212, 220, 212);
		// Done shows while a region is pinned.
		assertEquals(View.VISIBLE, done.getVisibility());
		// on the mane, but within the tail's padded bounds: the tail stays chosen
		stroke(view, 140, 140, 141, 140);
		assertEquals(View.VISIBLE, done.getVisibility());
		// A down-touch at (30, 200), outside the tail, releases the pin.
		touch(view, MotionEvent.ACTION_DOWN, 30, 200);
		assertEquals(View.INVISIBLE, done.getVisibility());
		// The stroke on the mane painted nothing, because the tail was pinned.
		assertEquals(WHITE, pixel(view, 140, 140));

		stroke(view, 212, 212);
		// Done, after pinning the tail again, hides the button.
		done.performClick();
		Screens.idle();
		assertEquals(View.INVISIBLE, done.getVisibility());
		mode.performClick();
		Screens.idle();
		assertEquals("button_unlock", background(mode));

		back(paint);
		List<String> log = Screens.lines(paint.get(), LION_LOG);
		// The second line logs the mode change; the last two log Done and the mode change back.
		assertEquals("m@i", log.get(1));
		assertEquals("d", log.get(log.size() - 2));
		assertEquals("m@s", log.get(log.size() - 1));
	}

	/** Colour and brush drawers open one at a time and set the colour and brush size. */
	@Test
	public void drawersSetColourAndBrush() throws Exception {
		ActivityController<PaintActivity> paint = Screens.openPainting(R.id.category_animal, 0);
		Activity activity = paint.get();
		PaintView view = Screens.paintView(activity);
		View green = activity.findViewById(R.id.drawer_green);
		View red = activity.findViewById(R.id.drawer_red);
		View greenItems = activity.findViewById(R.id.drawer_green_items);
		ViewGroup redItems = (ViewGroup) activity.findViewById(R.id.drawer_red_items);

		green.performClick();
		assertEquals(View.VISIBLE, greenItems.getVisibility());
		red.performClick();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, redItems.getVisibility());
		assertEquals(View.GONE, greenItems.getVisibility());
		// Only one drawer is open at a time, and the view tracks which one.
		assertSame(red, view.getOpenedMenu());

		redItems.getChildAt(1).performClick();
		stroke(view, 212, 212);
		assertEquals(Color.parseColor("#ff6666"), pixel(view, 212, 212));

		activity.findViewById(R.id.drawer_brush).performClick();
		((ViewGroup) activity.findViewById(R.id.drawer_brush_items)).getChildAt(0).performClick();
		// The first brush item sets size 10.
		assertEquals(10, view.getPaintContext().getBrushSize());
		stroke(view, 88, 20);
		// With size 10 at y 20, y 23 is painted and y 28 is not.
		assertEquals(Color.parseColor("#ff6666"), pixel(view, 88, 23));
		assertEquals(WHITE, pixel(view, 88, 28));

		green.performClick();
		// A down-touch on the drawing closes the open drawer.
		touch(view, MotionEvent.ACTION_DOWN, 240, 40);
		assertNull(view.getOpenedMenu());

		back(paint);
		List<String> log = Screens.lines(activity, LION_LOG);
		// Colour and brush changes are logged as c@ and b@ followed by their values.
		assertTrue(log.contains("c@" + Color.parseColor("#ff6666")));
		assertTrue(log.contains("b@10"));
	}

	/** Back saves the regions; reopening restores them and the log goes on after its lines. */
	@Test
	public void backSavesAndReopenResumes() throws Exception {
		ActivityController<PaintActivity> paint = Screens.openPainting(R.id.category_animal, 0);
		stroke(Screens.paintView(paint.get()), 212, 212);
		back(paint);
		List<String> before = Screens.lines(paint.get(), LION_LOG);

		paint = Screens.openPainting(R.id.category_animal, 0);
		PaintView view = Screens.paintView(paint.get());
		assertEquals(GREEN, pixel(view, 212, 212));
		stroke(view, 88, 20);
		back(paint);
		List<String> after = Screens.lines(paint.get(), LION_LOG);
		// The reopened log keeps every earlier line as a prefix.
		assertEquals(before, after.subList(0, before.size()));
		// Reopening, one stroke and Back add more than two lines.
		assertTrue(after.size() > before.size() + 2);
	}

	/** Home writes the gallery thumbnail, drops the saved regions and returns to the grid. */
	@Test
	public void homeFinishesIntoGalleryAndGrid() throws Exception {
		ActivityController<PaintActivity> paint = Screens.openPainting(R.id.category_animal, 0);
		stroke(Screens.paintView(paint.get()), 212, 212);
		back(paint);
		File files = paint.get().getFilesDir();
		// Back saves each region as s__, then the folder and the category with double underscores,
		// then the region name and -saved.png.
		assertTrue(new File(files, "s__01_Lion_simple__animals__tail-saved.png").exists());

		paint = Screens.openPainting(R.id.category_animal, 0);
		paint.get().findViewById(R.id.home).performClick();
		assertTrue(new File(files, "g__01_Lion_simple__animals__.png").exists());
		// Home deletes every saved region file.
		assertEquals(0, files.list((dir, name) -> name.startsWith("s__")).length);
		Activity grid = Screens.next(paint.get()).get();
		assertTrue(grid instanceof GridActivity);
		assertEquals("animals", grid.getIntent().getStringExtra("category"));

		PaintView view = Screens.paintView(Screens.tapGrid(grid, R.id.animalGridview, 0).get());
		// Opening again after Home starts white, since the saved regions are gone.
		assertEquals(WHITE, pixel(view, 212, 212));
	}

	/** The rules strokes rest on: no region outside them, brushes clamped, edges kept to the mask. */
	@Test
	public void strokeRules() throws Exception {
		PaintView view = Screens.paintView(Screens.openPainting(R.id.category_animal, 0).get());
		// a stroke that starts outside every region paints nothing, even where it crosses one,
		// also right after a stroke on that region
		stroke(view, 230, 40, 150, 88);
		assertEquals(WHITE, pixel(view, 150, 88));
		stroke(view, 88, 20);
		// The same stroke right after a stroke on the mane also paints nothing: the last region is
		// not reused.
		stroke(view, 230, 40, 150, 88);
		assertEquals(WHITE, pixel(view, 150, 88));

		// a brush wider than the tail is clamped to it and fills its mask, nothing beyond
		view.getPaintContext().setBrushSize(200);
		stroke(view, 212, 212);
		// The tail's far points (244, 212) and (212, 180) turn green; the mane and (176, 180),
		// outside the mask, stay white.
		assertEquals(GREEN, pixel(view, 244, 212));
		assertEquals(GREEN, pixel(view, 212, 180));
		assertEquals(WHITE, pixel(view, 140, 140));
		assertEquals(WHITE, pixel(view, 176, 180));

		// at the mane's edge the square edge stamp stays inside the circular mask
		view.getPaintContext().setBrushSize(40);
		stroke(view, 20, 88);
		assertEquals(GREEN, pixel(view, 14, 88));
		// With size 40 at (20, 88), (9, 69) lies within the square stamp's reach but outside the
		// circular mask, so it stays white.
		assertEquals(WHITE, pixel(view, 9, 69));
	}

	/** A drawing that can't be read leaves a blank paint screen that draws and closes. */
	@Test
	public void unreadableDrawingLeavesTheScreenBlank() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaintActivity.class)
				.putExtra(MenuActivity.INTENT_KEY_DEFINITION_PATH, "category/animals/09_Gone_simple/definition.xml")
				.putExtra(MenuActivity.INTENT_KEY_CATEGORY, "animals");
		ActivityController<PaintActivity> paint = Robolectric.buildActivity(PaintActivity.class, intent).setup();
		PaintView view = Screens.paintView(paint.get());
		// Drawing must not throw on the blank screen; the view's own size is used because there is
		// no drawing.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		// Closing must not throw either.
		back(paint);
	}
}
