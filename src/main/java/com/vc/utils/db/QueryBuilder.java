/*
 * Builds an SQL IN clause with one bound placeholder per value: createInStatement("id", 3) gives
 * "id IN (?,?,?)" and a count of 0 gives "id IN ()".
 */
package com.vc.utils.db;

public class QueryBuilder {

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
