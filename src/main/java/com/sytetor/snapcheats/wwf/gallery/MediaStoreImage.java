/*
 * Immutable holder for the content URI of one MediaStore image, as built by MediaStoreImageHolder.
 */
package com.sytetor.snapcheats.wwf.gallery;

import android.net.Uri;

/**
 * One image row of the MediaStore, by its content URI.
 */
public class MediaStoreImage {
    private final Uri mUri;

    public MediaStoreImage(Uri uri) {
        mUri = uri;
    }

    public Uri getUri() {
        return mUri;
    }
}
