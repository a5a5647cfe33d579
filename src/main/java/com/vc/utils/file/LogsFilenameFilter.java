/*
 * Accepts file names ending in ".log" or ".txt" in any letter case; the directory argument is
 * ignored.
 */
package com.vc.utils.file;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

public class LogsFilenameFilter implements FilenameFilter {

    @Override
    public boolean accept(File dir, String name) {
        final String lowerName = name.toLowerCase(Locale.US);
        return lowerName.endsWith(".log") || lowerName.endsWith(".txt");
    }
}
