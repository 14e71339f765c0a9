/* Stand-in for the maker's file utility (can't be had). */
package com.ti.util.File;

import java.io.File;

public class FileUtil {
    /** Deletes what the folder holds and keeps the folder. */
    public static void deleteChildren(String directory) {
        File[] children = new File(directory).listFiles();
        if (children == null)
            return;
        for (File child : children) {
            if (child.isDirectory())
                deleteChildren(child.getPath());
            child.delete();
        }
    }
}
