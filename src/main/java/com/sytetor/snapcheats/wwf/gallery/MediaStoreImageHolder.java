/*
 * Reads image IDs from the external MediaStore, newest first, and turns each ID into a content
 * URI. setImages refreshes a shared static list that getImages hands out.
 * getMostRecentMediaStoreImage runs the same query but keeps only the first row.
 */
package com.sytetor.snapcheats.wwf.gallery;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the device's images as the MediaStore lists them, newest first.
 */
public class MediaStoreImageHolder {
    private static final String[] PROJECTION = {MediaStore.Images.Media._ID};
    /**
     * Rows with the same DATE_ADDED fall back to the larger _ID first, so the order stays fixed
     * between queries.
     */
    private static final String SORT_ORDER = MediaStore.Images.Media.DATE_ADDED + " DESC, " + MediaStore.Images.Media._ID + " DESC";

    private static List<MediaStoreImage> sImages = new ArrayList<>();

    /**
     * Reloads the image list from the MediaStore. The list is empty when nothing can be read.
     */
    public static void setImages(Context context) {
        List<MediaStoreImage> images = new ArrayList<>();
        Cursor cursor = query(context);
        // ContentResolver.query may return null, and then the list is left empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                images.add(toImage(cursor));
            }
            cursor.close();
        }
        // The new list replaces the old one only once it is complete, so a list already returned
        // by getImages is never changed by a reload.
        sImages = images;
    }

    public static List<MediaStoreImage> getImages() {
        return sImages;
    }

    /**
     * @return the newest image in the MediaStore, or null when there is none.
     */
    public static MediaStoreImage getMostRecentMediaStoreImage(Context context) {
        MediaStoreImage image = null;
        Cursor cursor = query(context);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                image = toImage(cursor);
            }
            cursor.close();
        }
        return image;
    }

    private static Cursor query(Context context) {
        return context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, null, null, SORT_ORDER);
    }

    private static MediaStoreImage toImage(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
        return new MediaStoreImage(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
    }
}
