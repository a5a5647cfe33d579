package com.vc.utils.file;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

/**
 * Picks the crash report files left in the cache folder (attachments of a crash report): names starting
 * with "crash".
 */
public class CrashFileNameFilter implements FilenameFilter {

    @Override
    public boolean accept(File dir, String name) {
        return name.toLowerCase(Locale.US).startsWith("crash");
    }
}
