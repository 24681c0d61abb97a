/*
 * Turns a picture Uri into a filesystem path according to its kind. A file Uri gives its own path.
 * A storage-document Uri on the primary volume is mapped under external storage. A media-document
 * Uri or a plain content Uri is resolved through the media store's data column. All other cases
 * return null.
 */
package com.calvitra.funnycamera.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 由图片的Uri(file://、content://及文档Uri)得到文件的绝对路径
 */
public class ImageAbsolutePath {

    /**
     * 找不到路径时返回null
     */
    public static String getImageAbsolutePath(Context context, Uri imageUri) {
        if (context == null || imageUri == null)
            return null;
        if ("file".equalsIgnoreCase(imageUri.getScheme())) {
            return imageUri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, imageUri)) {
            String docId = DocumentsContract.getDocumentId(imageUri);
            // Document ids have the form type:rest, for example "primary:DCIM/a.jpg" or
            // "image:42". split[0] is the volume or media type, and split[1] is the relative path
            // or row id.
            String[] split = docId.split(":");
            String authority = imageUri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                if ("primary".equalsIgnoreCase(split[0])) {
                    // For example, "primary:DCIM/a.jpg" gives the external storage directory plus
                    // "/DCIM/a.jpg". Other volumes fall through to null.
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                // Looks up the row whose _ID is split[1] in the images table, whatever media type
                // split[0] names.
                return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
            }
            return null;
        }
        if ("content".equalsIgnoreCase(imageUri.getScheme())) {
            return getDataColumn(context, imageUri, null, null);
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String column = MediaStore.Images.Media.DATA;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first row is read. A provider without this column makes
                // getColumnIndexOrThrow throw IllegalArgumentException, and the finally block
                // still closes the cursor.
                return cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }
}
