/*
 * Robolectric tests of library classes, each on its own: PaintingManager walking a category with
 * its position kept in SharedPreferences, SpriteTile playing frame sequences and calling its
 * listener, SoundPoolManager playing and stopping, DrawView erasing under a touch, and
 * BitmapMetadataCache building bitmaps from assets and resources. Pixel asserts compare exact ARGB
 * ints, so 0 is a fully transparent pixel.
 */
package com.melnemex.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.melnemex.common.bitmap.BitmapCache;
import com.melnemex.common.bitmap.BitmapMetadataCache;
import com.melnemex.common.bitmap.ResourceIdExtractorImpl;
import com.melnemex.common.sound.SoundPoolManager;
import com.melnemex.common.sprite.ScreenSize;
import com.melnemex.common.sprite.SpriteListener;
import com.melnemex.common.sprite.SpriteTile;
import com.melnemex.paint.common.PaintingManager;
import com.melnemex.painting.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	/**
	 * The Robolectric application supplies the assets, resources and preferences that the tests
	 * read.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** Current, next and previous painting of a category, kept in the preferences. */
	@Test
	public void paintingManagerWalksACategoryAndKeepsThePosition() {
		// Preferences opened by name, so the second manager below reads the position the first one
		// saved.
		SharedPreferences preferences = context.getSharedPreferences(PaintingManager.SHARED_PREF_PICASO, 0);
		PaintingManager manager = new PaintingManager(preferences, context);
		manager.init();
		String lion = "category/animals/01_Lion_simple/definition.xml";
		String fish = "category/animals/02_Fish_simple/definition.xml";
		assertEquals(lion, manager.getPainting("animals").getDefinition());
		assertEquals(fish, manager.getNextPainting("animals").getDefinition());
		// Next from the fish, the last animal, stays on the fish instead of wrapping.
		assertEquals(fish, manager.getNextPainting("animals").getDefinition());

		// A new manager on the same preferences resumes at the fish.
		manager = new PaintingManager(preferences, context);
		manager.init();
		assertEquals(fish, manager.getPainting("animals").getDefinition());
		assertEquals(lion, manager.getPreviousPainting("animals").getDefinition());
		// Previous from the lion, the first animal, stays on the lion.
		assertEquals(lion, manager.getPreviousPainting("animals").getDefinition());
		manager.getNextPainting("animals");
		// Reset after moving to the fish puts the category back on the lion.
		manager.resetPaintingPreferences("animals");
		assertEquals(lion, manager.getPainting("animals").getDefinition());
	}

	private static Bitmap solid(int color) {
		// An 8 by 8 bitmap filled with one colour, used as a sprite frame.
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	/** Draws the tile once on a fresh canvas. */
	private static Bitmap draw(SpriteTile tile) {
		// Each call draws on a new transparent 32 by 32 bitmap, so a 0 pixel means this draw left
		// nothing there.
		Bitmap shown = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
		tile.draw(new Canvas(shown));
		return shown;
	}

	/** Frame sequences from XML, from separate bitmaps or a sheet, looping or once. */
	@Test
	public void spriteTilePlaysItsSequences() throws Exception {
		BitmapCache cache = new BitmapCache();
		cache.put("red8.0w8.0h", solid(Color.RED));
		cache.put("blue8.0w8.0h", solid(Color.BLUE));
		ScreenSize screen = new ScreenSize(64, 48);
		SpriteTile tile = new SpriteTile("sprites/walker.xml", context, cache, screen, new ResourceIdExtractorImpl());
		StringBuilder heard = new StringBuilder();
		tile.setListener(new SpriteListener() {
			public void onSpriteLoopComplete(SpriteTile sprite) {
				heard.append("loop ");
			}

			public void onSpriteSequenceDone(SpriteTile sprite) {
				heard.append("done ");
			}
		});
		tile.setAnimate(true);
		tile.setPosition(10, 10);
		tile.setCurrentSequence("walk");
		// From position (10, 10), walk draws red at (12, 12) twice, then blue at (16, 12) with
		// (12, 12) empty and one loop reported, then red again.
		assertEquals(Color.RED, draw(tile).getPixel(12, 12));
		assertEquals(Color.RED, draw(tile).getPixel(12, 12));
		Bitmap moved = draw(tile);
		assertEquals(Color.BLUE, moved.getPixel(16, 12));
		assertEquals(0, moved.getPixel(12, 12));
		assertEquals("loop ", heard.toString());
		assertEquals(Color.RED, draw(tile).getPixel(12, 12));

		// jump draws red once, reports done after walk's loop, and its next draw is empty.
		tile.setCurrentSequence("jump");
		assertEquals(Color.RED, draw(tile).getPixel(12, 12));
		assertEquals("loop done ", heard.toString());
		assertEquals(0, draw(tile).getPixel(12, 12));

		// No setPosition is called for the sheet, and it is sampled at (4, 4).
		SpriteTile sheet = new SpriteTile("sprites/sheet.xml", context, cache, screen, new ResourceIdExtractorImpl());
		sheet.setAnimate(true);
		sheet.setCurrentSequence("blink");
		assertEquals(Color.RED, draw(sheet).getPixel(4, 4));
		Bitmap second = draw(sheet);
		assertEquals(Color.BLUE, second.getPixel(4, 4));
		// (12, 4) must stay empty, so a single frame is drawn rather than more of the sheet.
		assertEquals(0, second.getPixel(12, 4));
	}

	/** A loaded sound plays, and stops. */
	@Test
	public void soundPoolManagerPlaysAndStops() throws Exception {
		// Robolectric's SoundPool keeps the resource id it was loaded with; it reads no file.
		int sound = R.drawable.splash_menu;
		SoundPoolManager sounds = new SoundPoolManager(context);
		sounds.loadSound(sound);
		sounds.playSound(sound, 2);
		// soundPool is private, so reflection reads it to reach its shadow's record of playbacks.
		Field pool = SoundPoolManager.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		// playSound's second argument, 2, must arrive as the loop value of the first playback.
		assertEquals(2, shadowOf((SoundPool) pool.get(sounds)).getResourcePlaybacks(sound).get(0).loop);
		sounds.stopSound(sound);
	}

	/** A touch erases a circle of the splash image where it lands. */
	@Test
	public void drawViewErasesWhereTouched() {
		DrawView view = new DrawView(context);
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
		view.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
		// The erase is read from view.bitmap after a draw: transparent at the touch and 25 px
		// away.
		assertEquals(0, Color.alpha(view.bitmap.getPixel(100, 200)));
		assertEquals(0, Color.alpha(view.bitmap.getPixel(125, 200)));
		// 35 px from the touch the splash colour is back, so the erased radius lies between 25 and
		// 35 px.
		assertEquals(Color.parseColor("#f0a030"), view.bitmap.getPixel(135, 200));
		// (300, 20), far from the touch, keeps the splash colour.
		assertEquals(Color.parseColor("#f0a030"), view.bitmap.getPixel(300, 20));
	}

	/** Bitmaps kept by asset path or resource id come back at their size, drawn afresh. */
	@Test
	public void bitmapMetadataCacheDrawsEachBitmapAfresh() {
		BitmapMetadataCache cache = new BitmapMetadataCache();
		cache.setAssetManager(context.getAssets());
		cache.setResources(context.getResources());
		// The lion's tail PNG from the assets, kept under "tail" at 128 by 128.
		cache.loadBitmapMetadata("tail", 128, 128, "category/animals/01_Lion_simple/lion_tail_gs.png");
		// splash_menu is looked up as a drawable by name and kept at 20 by 30.
		cache.loadBitmapMetadata(new ResourceIdExtractorImpl(), "splash_menu", 20, 30);

		Bitmap tail = cache.get("tail");
		assertEquals(128, tail.getWidth());
		assertEquals(Color.WHITE, tail.getPixel(106, 106));
		// (10, 10) lies outside the tail's shape and must be transparent.
		assertEquals(0, tail.getPixel(10, 10));
		// Each get must return a new bitmap, never the same object twice.
		assertNotSame(tail, cache.get("tail"));
		Bitmap splash = cache.get("splash_menu");
		assertEquals(30, splash.getHeight());
		assertEquals(Color.parseColor("#f0a030"), splash.getPixel(10, 15));
	}
}
