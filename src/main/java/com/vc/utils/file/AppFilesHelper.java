/*
 * Resolves the app's folders and moves its files. It gives paths for data, files, logs and engine
 * storage, clears a file in the external files folder, zips logs and files into the cache, and
 * copies cache files out to external storage. Failures are logged and reported by returning null
 * or false.
 */
package com.vc.utils.file;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.vc.app.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AppFilesHelper {
    private static final String TAG = "AppFilesHelper";

    private static final String LOGS_DIR_NAME = "logs";
    private static final int BUFFER_SIZE = 8192;

    private static Context getContext() {
        return App.getAppContext();
    }

    public static File getAppDir() {
        return new File(getContext().getApplicationInfo().dataDir);
    }

    public static String getAppFilesDirPath() {
        // The trailing separator lets callers append a file name directly.
        return getContext().getFilesDir().getPath() + File.separator;
    }

    public static String getJniExternalStorageDirPath() {
        final String path = App.getJniExternalStorageDirPath();
        // With no engine storage path set, the internal files folder is used instead.
        return TextUtils.isEmpty(path) ? getAppFilesDirPath() : path;
    }

    public static String getLogsDirPath() {
        final File dir = new File(getContext().getFilesDir(), LOGS_DIR_NAME);
        // The folder is created on demand; if that fails the path is still returned, and later
        // writes there fail instead.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.e(TAG, "can't create " + dir);
        }
        return dir.getPath() + File.separator;
    }

    /** Deletes the file so that it can be written anew; returns its path, null when there is no external files folder. */
    public static String deleteExternalAppFile(String name) {
        // getExternalFilesDir returns null when shared storage is not available.
        final File dir = getContext().getExternalFilesDir(null);
        if (dir == null) {
            Log.e(TAG, "no external files folder for " + name);
            return null;
        }
        final File file = new File(dir, name);
        // A failed delete is only logged; the path is returned anyway, and the caller writes over
        // the old file.
        if (file.exists() && !file.delete()) {
            Log.e(TAG, "can't delete " + file);
        }
        return file.getPath();
    }

    /**
     * Zips the files the filter picks in the logs and files folders (not in sub-folders) into cacheDir/zipName,
     * entries named by their path under the files folder, and the files of extraFilePaths (absolute paths, or null),
     * entries named by their file name. Returns the zip's path, null when nothing was zipped.
     */
    public static String collectFiles(String zipName, FilenameFilter filter, String[] extraFilePaths) {
        final Context context = getContext();
        // Keys are zip entry names, kept in insertion order: logs under logs/, then the files
        // folder, then extras. An extra whose name is already a key is skipped, e.g. /x/app.txt
        // when the files folder holds app.txt; it does not clash with logs/app.txt.
        final Map<String, File> entries = new LinkedHashMap<>();
        addFiles(entries, new File(getLogsDirPath()), LOGS_DIR_NAME + "/", filter);
        // The logs folder lies inside this one but is skipped as a directory, so its files are
        // zipped only under logs/.
        addFiles(entries, context.getFilesDir(), "", filter);
        if (extraFilePaths != null) {
            for (String path : extraFilePaths) {
                final File file = new File(path);
                if (file.isFile() && !entries.containsKey(file.getName())) {
                    entries.put(file.getName(), file);
                }
            }
        }

        final File zipFile = new File(context.getCacheDir(), zipName);
        // The old zip is removed before the empty check, so a run with nothing to zip leaves no
        // stale archive.
        if (zipFile.exists() && !zipFile.delete()) {
            Log.e(TAG, "can't delete the old " + zipFile);
        }
        if (entries.isEmpty()) {
            Log.w(TAG, "no files to put into " + zipName);
            return null;
        }

        final byte[] buffer = new byte[BUFFER_SIZE];
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (Map.Entry<String, File> entry : entries.entrySet()) {
                final ZipEntry zipEntry = new ZipEntry(entry.getKey());
                zipEntry.setTime(entry.getValue().lastModified());
                zip.putNextEntry(zipEntry);
                try (InputStream in = new FileInputStream(entry.getValue())) {
                    copy(in, zip, buffer);
                }
                zip.closeEntry();
            }
        } catch (IOException e) {
            Log.e(TAG, "can't write " + zipFile, e);
            // A partly written archive is deleted so that no broken zip stays in the cache.
            zipFile.delete();
            return null;
        }
        Log.i(TAG, "collected " + entries.size() + " files into " + zipFile);
        return zipFile.getPath();
    }

    private static void addFiles(Map<String, File> entries, File dir, String entryPrefix, FilenameFilter filter) {
        // listFiles returns null for a missing folder or an I/O error, and then nothing is added.
        final File[] files = dir.listFiles(filter);
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                entries.put(entryPrefix + file.getName(), file);
            }
        }
    }

    /**
     * Names are cache file names, copied under the same name into the external files folder,
     * replacing any file there. One failure does not stop the rest; the result is true only when
     * every name was copied, and also for an empty array.
     */
    public static boolean copyToExternalStorageFromCache(String[] names) {
        final Context context = getContext();
        final File externalDir = context.getExternalFilesDir(null);
        if (externalDir == null) {
            Log.e(TAG, "no external files folder");
            return false;
        }
        boolean copiedAll = true;
        final byte[] buffer = new byte[BUFFER_SIZE];
        for (String name : names) {
            final File source = new File(context.getCacheDir(), name);
            if (!source.isFile()) {
                Log.e(TAG, "no " + source + " to copy");
                copiedAll = false;
                continue;
            }
            final File target = new File(externalDir, name);
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
                copy(in, out, buffer);
                Log.i(TAG, "copied " + source + " to " + target);
            } catch (IOException e) {
                Log.e(TAG, "can't copy " + source + " to " + target, e);
                copiedAll = false;
            }
        }
        return copiedAll;
    }

    /**
     * Copies until the end of the stream, reusing the caller's buffer; neither stream is closed
     * here, so the zip entry stays open for closeEntry.
     */
    private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
