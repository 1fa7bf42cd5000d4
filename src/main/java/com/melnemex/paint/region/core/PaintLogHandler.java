/*
 * Writes the toString of each message's obj as one line to its PaintLog, on the thread of the
 * handler's looper; messages with a null obj are skipped.
 */
package com.melnemex.paint.region.core;

import android.os.Handler;
import android.os.Message;

public class PaintLogHandler extends Handler {

    private PaintLog paintLog;

    public PaintLogHandler(PaintLog paintLog) {
        this.paintLog = paintLog;
    }

    /**
     * Closes the log and nulls it, so later messages are ignored instead of written.
     */
    public void cleanUp() {
        paintLog.close();
        paintLog = null;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.obj != null && paintLog != null) {
            String log = msg.obj.toString();
            paintLog.write(log);
        }
    }

}
