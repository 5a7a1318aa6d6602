/*
 * Static helpers that read one column of the cursor's current row by name, and close a cursor that
 * may be null.
 */
package com.dorvania.minsk2014.utils;

import android.database.Cursor;

/**
 * Reads the current row's values by column name. A column that the cursor lacks, or a NULL value,
 * gives null, 0 or the given fallback.
 */
public class CursorUtils {

    public static String getString(Cursor cursor, String column) {
        // getColumnIndex returns -1 for a missing column, and the check turns that into null
        // before any read.
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    public static int getInt(Cursor cursor, String column) {
        // A missing or NULL column reads as 0; use the three-argument form when 0 is a real value.
        return getInt(cursor, column, 0);
    }

    public static int getInt(Cursor cursor, String column, int fallback) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? fallback : cursor.getInt(index);
    }

    public static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getLong(index);
    }

    public static double getDouble(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getDouble(index);
    }

    public static void close(Cursor cursor) {
        // Callers may pass the result of a query that returned null.
        if (cursor != null) {
            cursor.close();
        }
    }
}
