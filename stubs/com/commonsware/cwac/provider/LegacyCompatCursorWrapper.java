package com.commonsware.cwac.provider;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.MatrixCursor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.net.URLConnection;
import java.util.Arrays;

/**
 * Stand-in for CWAC-Provider's cursor wrapper: the rows of the wrapped cursor plus the columns
 * that legacy clients expect and FileProvider leaves out, the file path (_data, empty, as the
 * file is reached through the content URI) and the MIME type taken from the display name.
 */
public class LegacyCompatCursorWrapper extends CursorWrapper {
    private static final String[] LEGACY_COLUMNS = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE};

    public LegacyCompatCursorWrapper(Cursor cursor) {
        super(withLegacyColumns(cursor));
    }

    private static Cursor withLegacyColumns(Cursor cursor) {
        String[] names = cursor.getColumnNames();
        String[] columns = Arrays.copyOf(names, names.length + LEGACY_COLUMNS.length);
        System.arraycopy(LEGACY_COLUMNS, 0, columns, names.length, LEGACY_COLUMNS.length);
        MatrixCursor result = new MatrixCursor(columns, cursor.getCount());
        int nameColumn = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        while (cursor.moveToNext()) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < names.length; i++) {
                row[i] = cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER ? cursor.getLong(i) : cursor.getString(i);
            }
            if (nameColumn >= 0) {
                row[names.length + 1] = URLConnection.guessContentTypeFromName(cursor.getString(nameColumn));
            }
            result.addRow(row);
        }
        cursor.close();
        return result;
    }
}
