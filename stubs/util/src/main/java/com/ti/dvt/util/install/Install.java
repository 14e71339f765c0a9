/* Stand-in for the maker's install utility (can't be had): the DVT folder is the one the system property
 * dvt.dir names (set by start.sh and the test run to the folder stubs/dvt, with colors/ and icons/). */
package com.ti.dvt.util.install;

import java.io.File;

public class Install {
    public static String getDVTDirectory() {
        String dir = System.getProperty("dvt.dir", System.getProperty("user.dir"));
        return dir.endsWith(File.separator) ? dir : dir + File.separator;
    }

    public static String getInstallDirectory() {
        return new File(getDVTDirectory()).getParent();
    }
}
