/*
 * Renders a directory tree as indented text. The public method prints the root path, then a
 * recursive walk writes one line per entry, two more spaces deep per level. Folders end in "/" and
 * are entered unless they are links, and files show their size in bytes and last-modified time.
 */
package com.vc.utils.file;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class ListFilesUtils {
    private static final String TAG = "ListFilesUtils";

    private static final String INDENT = "  ";

    public static String listFiles(File dir) {
        final StringBuilder sb = new StringBuilder();
        if (dir == null || !dir.isDirectory()) {
            sb.append(dir).append(" is not a folder\n");
            return sb.toString();
        }
        sb.append(dir.getAbsolutePath()).append("/\n");
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        listFiles(sb, dir, INDENT, format);
        return sb.toString();
    }

    private static void listFiles(StringBuilder sb, File dir, String indent, SimpleDateFormat format) {
        final File[] files = dir.listFiles();
        // Null means the folder cannot be listed; the walk notes it and goes on with its siblings.
        if (files == null) {
            sb.append(indent).append("(not readable)\n");
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            sb.append(indent).append(file.getName());
            if (file.isDirectory()) {
                sb.append('/');
                // Links are marked but not followed, so a link pointing up the tree cannot recurse
                // without end.
                if (isLink(file)) {
                    sb.append(" -> link\n");
                } else {
                    sb.append('\n');
                    listFiles(sb, file, indent + INDENT, format);
                }
            } else {
                sb.append(' ').append(file.length()).append(" B ")
                        .append(format.format(new Date(file.lastModified()))).append('\n');
            }
        }
    }

    private static boolean isLink(File file) {
        try {
            final File parent = file.getParentFile();
            // With the parent already resolved, the entry's canonical form differs from its plain
            // path when the entry is itself a link; an IOException counts as a link too.
            final File canonicalInParent = new File(parent.getCanonicalFile(), file.getName());
            return !canonicalInParent.getCanonicalFile().equals(canonicalInParent.getAbsoluteFile());
        } catch (IOException e) {
            return true;
        }
    }
}
