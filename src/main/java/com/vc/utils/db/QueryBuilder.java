package com.vc.utils.db;

/**
 * Builds SQL selections.
 */
public class QueryBuilder {

    /** {@code "column IN (?,?,...)"} with count placeholders, for a selection with count arguments. */
    public static String createInStatement(String column, int count) {
        final StringBuilder sb = new StringBuilder(column).append(" IN (");
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append('?');
        }
        return sb.append(')').toString();
    }
}
