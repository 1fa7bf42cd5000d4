/*
 * Returns a PaintLog already opened for append, read or write, so callers get it in one step;
 * FileNotFoundException passes through, and a null context gives a log with no stream open.
 */
package com.melnemex.paint.region.core;

import android.content.Context;

import java.io.FileNotFoundException;

public class PaintLogFactory {

    public static PaintLog createForAppend(Context ctx, String fileName) throws FileNotFoundException {
        PaintLog paintLog = new PaintLog();
        paintLog.initForAppend(ctx, fileName);
        return paintLog;
    }

    public static PaintLog createForRead(Context ctx, String fileName) throws FileNotFoundException {
        PaintLog paintLog = new PaintLog();
        paintLog.initForRead(ctx, fileName);
        return paintLog;
    }

    public static PaintLog createForWrite(Context ctx, String fileName) throws FileNotFoundException {
        PaintLog paintLog = new PaintLog();
        paintLog.initForWrite(ctx, fileName);
        return paintLog;
    }
}
