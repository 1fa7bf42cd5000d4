package com.melnemex.paint.region.core;

import android.content.Context;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Names timestamped files with a given prefix in the app's files directory and trims old ones down
 * to size.
 */
public class FixedSizeFileManager {

    public static final String BIT_MAP_PREFIX = "bitmap";

    public static final String LOG_PREFIX = "log";

    private Context context;

    private int size;

    /**
     * Deletes every file before the last size entries of the sorted array. With ascending order,
     * the highest suffixes, the newest files, are kept.
     */
    private void ceil(File[] files) {
        for (int i = 0; i < files.length - size; i++) {
            File f = files[i];
            context.deleteFile(f.getName());
        }
    }

    /**
     * Sorting expects every name after the prefix to be an integer. Any other matching file makes
     * parseLong throw.
     */
    public File[] getFiles(final String prefix) {
        File[] tempFiles = context.getFilesDir().listFiles(new FileFilter() {

            @Override
            public boolean accept(File pathname) {
                return pathname.getName().startsWith(prefix);
            }

        });
        Arrays.sort(tempFiles, new Comparator<File>() {

            @Override
            public int compare(File o1, File o2) {
                long i1 = Long.parseLong(o1.getName().substring(prefix.length()));
                long i2 = Long.parseLong(o2.getName().substring(prefix.length()));

                return Long.compare(i1, i2);
            }
        });
        return tempFiles;
    }

    /**
     * Returns a name made from the prefix and the current millisecond time, for example
     * "log1700000000000". The file itself is not created here, and the result of the second
     * listing is discarded.
     */
    public String openNewFile(String prefix) {
        File[] files = getFiles(prefix);

        if (files.length > size) {
            ceil(files);
            getFiles(prefix);
        }

        return new StringBuilder(prefix).append(System.currentTimeMillis()).toString();
    }
}
