/*
 * Serves files like FileProvider, but passes each query result cursor through
 * LegacyCompatCursorWrapper before handing it to the client.
 */
package com.solvotor.pitchgauge;

import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.commonsware.cwac.provider.LegacyCompatCursorWrapper;

public class LegacyCompatFileProvider extends FileProvider {
  @Override
  public Cursor query(Uri uri, String[] projection, String selection,
                      String[] selectionArgs, String sortOrder) {
    return(new LegacyCompatCursorWrapper(super.query(uri, projection,
      selection, selectionArgs, sortOrder)));
  }
}
