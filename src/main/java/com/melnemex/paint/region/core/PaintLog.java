/*
 * Writes and replays a line-based log of painting actions in app-private files. The static helpers
 * build records: a one-letter type followed by fields joined with "@". An instance is opened by
 * initForWrite, initForAppend or initForRead. After that, write appends one record per line, or
 * forEachLine hands each line to a callback. close releases whichever streams were opened, and the
 * volatile stop flag lets another thread end a replay early.
 */
package com.melnemex.paint.region.core;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.LinkedList;

public class PaintLog {

    public static interface LogCallback {
        public void handle(String line);
    }

    public static final String BRUSH = "b";
    public static final String COLOR = "c";
    public static final String DELIMITER = "@";
    public static final String DONE_REGION = "d";
    public static final String MODE = "m";
    public static final String PAINT = "p";
    public static final String PIN = "i";

    public static final String SEAMLESS = "s";

    public static String toBrushLogString(int brushSize) {
        return new StringBuilder(BRUSH).append(DELIMITER).append(brushSize).toString();
    }

    public static String toColorLogString(int color) {
        return new StringBuilder(COLOR).append(DELIMITER).append(color).toString();
    }

    /**
     * A done-region record has no fields and is just the letter itself.
     */
    public static String toDoneRegionLogString() {
        return DONE_REGION;
    }

    public static String toModeLogString(String mode) {
        return new StringBuilder(MODE).append(DELIMITER).append(mode).toString();
    }

    public static String toPaintLogString(int action, int x, int y, float pressure) {
        return new StringBuilder(PAINT).append(DELIMITER).append(action).append(DELIMITER).append(x).append(DELIMITER).append(y).append(DELIMITER)
                .append(pressure).toString();
    }

    private BufferedReader bufferedReader;
    private BufferedWriter bufferedWriter;
    private FileInputStream fin;
    private FileOutputStream fos;
    /**
     * volatile so that a setStop call from another thread is seen by the loop in forEachLine.
     */
    private volatile boolean stop = false;

    /**
     * Each stream closes in its own try, so a failure on one does not skip the others; the writer
     * is flushed and closed before fos so buffered lines reach the file.
     */
    public void close() {
        if (fin != null) {
            try {
                fin.close();
            } catch (IOException e) {
            }
        }

        if (bufferedWriter != null) {
            try {
                bufferedWriter.flush();
                bufferedWriter.close();
            } catch (Exception e) {
            }
        }

        if (fos != null) {
            try {
                fos.close();
            } catch (IOException e) {
            }
        }
        if (bufferedReader != null) {
            try {
                bufferedReader.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Needs initForRead first. It reads one line ahead and stops at end of file, when readLine
     * returns null, or when stop is found set before the next callback. A read error ends the
     * replay silently, and the finally close means an instance can be replayed only once.
     */
    public void forEachLine(LogCallback callback) {
        try {
            LinkedList<String> lines = new LinkedList<String>();
            lines.add(bufferedReader.readLine());

            while (lines.peek() != null) {
                if (stop) {
                    break;
                }
                String line = lines.removeFirst();
                callback.handle(line);
                lines.add(bufferedReader.readLine());
            }

        } catch (IOException e) {
        } finally {
            close();
        }
    }

    public void initForAppend(Context ctx, String fileName) throws FileNotFoundException {
        // A null context opens nothing and leaves the streams null.
        if (ctx != null) {
            // MODE_APPEND keeps the existing lines, whereas initForWrite's MODE_PRIVATE replaces
            // the file.
            fos = ctx.openFileOutput(fileName, Context.MODE_APPEND);
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(fos));
        }
    }

    public void initForRead(Context ctx, String fileName) throws FileNotFoundException {
        if (ctx != null) {
            fin = ctx.openFileInput(fileName);
            bufferedReader = new BufferedReader(new InputStreamReader(fin));
        }
    }

    public void initForWrite(Context ctx, String fileName) throws FileNotFoundException {
        if (ctx != null) {
            fos = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(fos));
        }
    }

    public boolean isStop() {
        return stop;
    }

    public void setStop(boolean stop) {
        this.stop = stop;
    }

    /**
     * newLine ends each record so forEachLine reads it back as one line; output stays buffered
     * until close flushes it, and write errors are dropped.
     */
    public void write(String log) {
        try {
            bufferedWriter.append(log);
            bufferedWriter.newLine();
        } catch (IOException e) {
        }
    }
}
