package com.melnemex.paint;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;

import com.melnemex.common.Coord;
import com.melnemex.painting.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Drives the app's screens as a user does: clicks, touches and the intents they start. */
class Screens {

	/**
	 * Opaque ARGB values, so they compare equal to what pixel returns for a drawn colour.
	 */
	static final int GREEN = 0xFF009F00;
	static final int WHITE = 0xFFFFFFFF;

	static void idle() {
		// Runs the tasks queued on the main looper, so clicks, redraws and started activities
		// settle before a check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity that from started last, as Android would. */
	static ActivityController<? extends Activity> next(Activity from) throws Exception {
		// Takes the intent off Robolectric's queue; null when nothing was started, which throws
		// here.
		Intent intent = shadowOf(from).getNextStartedActivity();
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		idle();
		return controller;
	}

	static Activity menu() {
		return Robolectric.buildActivity(MenuActivity.class).setup().get();
	}

	/** Menu, then the category button, then the painting at position in its grid. */
	@SuppressWarnings("unchecked")
	static ActivityController<PaintActivity> openPainting(int categoryButton, int position) throws Exception {
		Activity menu = menu();
		menu.findViewById(categoryButton).performClick();
		// Every category screen is searched for animalGridview; the cast holds only if the tapped
		// item starts PaintActivity.
		return (ActivityController<PaintActivity>) tapGrid(next(menu).get(), R.id.animalGridview, position);
	}

	static ActivityController<? extends Activity> tapGrid(Activity grid, int gridId, int position) throws Exception {
		GridView view = (GridView) grid.findViewById(gridId);
		view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
		return next(grid);
	}

	static PaintView paintView(Activity activity) {
		return (PaintView) activity.findViewById(R.id.paint);
	}

	static Coord screen(PaintView view, float imageX, float imageY) {
		return view.getPaintContext().getViewLayout().getScreenCoordForImage(new Coord(imageX, imageY));
	}

	static void touch(PaintView view, int action, float imageX, float imageY) {
		Coord at = screen(view, imageX, imageY);
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at.getX(), at.getY(), 0));
		idle();
	}

	/** A down-touch at the first point, a move to each of the others, and an up at the last. */
	static void stroke(PaintView view, float... imagePoints) {
		touch(view, MotionEvent.ACTION_DOWN, imagePoints[0], imagePoints[1]);
		// Starting at 0 repeats the down point as the first move. Points are x,y pairs, at least
		// one: 10,20,30,40 gives down 10,20, moves 10,20 and 30,40, up 30,40.
		for (int i = 0; i < imagePoints.length; i += 2) {
			touch(view, MotionEvent.ACTION_MOVE, imagePoints[i], imagePoints[i + 1]);
		}
		touch(view, MotionEvent.ACTION_UP, imagePoints[imagePoints.length - 2], imagePoints[imagePoints.length - 1]);
	}

	/** What the paint view shows at an image point. */
	static int pixel(PaintView view, float imageX, float imageY) {
		// A view not yet laid out has zero size, and createBitmap then throws.
		Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shown));
		Coord at = screen(view, imageX, imageY);
		// The point must land inside the view, or getPixel throws.
		return shown.getPixel((int) at.getX(), (int) at.getY());
	}

	static List<String> lines(Context context, String file) throws Exception {
		return Files.readAllLines(new File(context.getFilesDir(), file).toPath());
	}
}
