/*
 * Replays a saved paint log onto a PaintView as a Runnable. It turns off event logging and opens
 * the log named by the view's gallery prefix plus ".log". Each line goes to HandleLine, which
 * parses it and calls the matching view or context method. The view and context are held weakly.
 * At the end, the log is closed, the line handler is released, the view is asked to refresh, and
 * both references are cleared, so an instance can run only once. stop() flags the open log to stop
 * from another thread.
 */
package com.melnemex.paint;

import android.content.Context;

import com.melnemex.paint.region.core.PaintLog;
import com.melnemex.paint.region.core.PaintLogFactory;

import java.lang.ref.WeakReference;

public class ReplayPainting implements Runnable {

	public static class HandleLine implements PaintLog.LogCallback {

		/**
		 * Held weakly, so a view discarded during replay makes each further line a no-op.
		 */
		private WeakReference<PaintView> paintViewRef;

		public HandleLine(PaintView pView) {
			this.paintViewRef = new WeakReference<PaintView>(pView);
		}

		public void cleanUp() {
			paintViewRef.clear();
			paintViewRef = null;
		}

		@Override
		public void handle(String line) {
			PaintView pView = paintViewRef.get();

			if (pView != null) {
				// Lines are '@'-separated and begin with a type: p@action@x@y@pressure paints,
				// c@color, b@size, m@mode, d completes a region. Unknown types are ignored; a
				// short or non-numeric line throws and ends the replay.
				String components[] = line.split(PaintLog.DELIMITER);

				if (components[0].equals(PaintLog.PAINT)) {
					int action = Integer.valueOf(components[1]);
					int x = Integer.valueOf(components[2]);
					int y = Integer.valueOf(components[3]);
					float pressure = Float.valueOf(components[4]);

					pView.handleModeAndPaint(action, x, y, pressure, false);

					// Asks the refresh handler to sleep(1) after every paint point; color, brush,
					// mode and done lines do not call it.
					pView.getRefreshHandler().sleep(1);
				} else if (components[0].equals(PaintLog.COLOR)) {
					int color = Integer.valueOf(components[1]);

					pView.setColor(color);

				} else if (components[0].equals(PaintLog.BRUSH)) {
					int brushSize = Integer.valueOf(components[1]);

					pView.getPaintContext().setBrushSize(brushSize);
				} else if (components[0].equals(PaintLog.MODE)) {
					// Any mode value other than SEAMLESS selects pin mode.
					boolean seamless = false;

					if (PaintLog.SEAMLESS.equals(components[1])) {
						seamless = true;
					}

					pView.getPaintContext().setSeamlessMode(seamless);

				}
				else if (components[0].equals(PaintLog.DONE_REGION)) {

					pView.completePaintRegion(false);
				}
			}
		}

	}

	private WeakReference<PaintView> paintViewRef;
	private WeakReference<Context> contextRef;
	/**
	 * volatile so that a stop() on another thread sees the log this run opened.
	 */
	private volatile PaintLog readLog;

	public ReplayPainting(Context context, PaintView paintView) {
		this.paintViewRef = new WeakReference<PaintView>(paintView);
		this.contextRef = new WeakReference<Context>(context);
	}

	@Override
	public void run() {
		readLog = null;
		HandleLine handleLine = null;

		try {
			PaintView pView = paintViewRef.get();
			Context cRef = contextRef.get();


			if (pView == null || cRef == null) {

				return;
			}

			// Logging is switched off before any line is applied, because setBrushSize and
			// setSeamlessMode would otherwise append replayed lines to the log; it is not switched
			// back on here.
			pView.getPaintContext().setLogPaintEvents(false);


			readLog = PaintLogFactory.createForRead(cRef, pView.getGalleryPrefix() + ".log");

			handleLine = new HandleLine(pView);

			readLog.forEachLine(handleLine);

			readLog.close();

		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (readLog != null) {
				readLog.close();
			}

			if (handleLine != null) {
				handleLine.cleanUp();
			}

			// Runs on success, failure and early return alike, as long as the view still exists.
			PaintView pView = paintViewRef.get();
			if (pView != null) {
				// ask the view to refresh once the replay is over
				pView.getRefreshHandler().sendEmptyMessage(1);
			}

			// Clearing and nulling the references means a second run() throws from this finally
			// block.
			paintViewRef.clear();
			paintViewRef = null;
			contextRef.clear();
			contextRef = null;
		}

	}

	/**
	 * Works only while run() has assigned readLog; called before that, readLog is null and this
	 * throws.
	 */
	public void stop() {
		readLog.setStop(true);

	}
}
