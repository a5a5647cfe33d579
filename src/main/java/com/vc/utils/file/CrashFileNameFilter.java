/*
 * Accepts file names starting with "crash" in any letter case, for example "CRASH.log".
 */
package com.vc.utils.file;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

public class CrashFileNameFilter implements FilenameFilter {

    @Override
    public boolean accept(File dir, String name) {
        return name.toLowerCase(Locale.US).startsWith("crash");
    }
}
