/*
 * Checks that the gallery lists MediaStore images newest first, and that tapping a thumbnail opens
 * the assist screen with that image's content URI and closes the gallery. FakeMediaStore is
 * registered under the MediaStore authority and keeps rows in an in-memory SQLite table, so the
 * gallery's own query and sort order really run. Rows are inserted through the content resolver
 * before the activity is built. The listed order is read back from MediaStoreImageHolder, and the
 * grid is laid out so its first view holder exists to tap.
 */
package com.sytetor.snapcheats.wwf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sytetor.snapcheats.wwf.gallery.MediaStoreImage;
import com.sytetor.snapcheats.wwf.gallery.MediaStoreImageHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    /** A MediaStore holding image rows in SQLite, so the app's own sort order is applied. */
    public static class FakeMediaStore extends ContentProvider {
        private SQLiteDatabase mDatabase;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database that lives only as long as this provider
            // instance.
            mDatabase = SQLiteDatabase.create(null);
            // Only these two columns exist, so SQLite rejects any query naming another column.
            mDatabase.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, date_added INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The URI is ignored: every query reads the one table, with the caller's sortOrder
            // passed straight through.
            return mDatabase.query("images", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The returned row id is the explicit _id given, so image 2 comes back as a URI ending
            // in /2. A failed insert returns -1, which gives a URI ending in /-1.
            return ContentUris.withAppendedId(uri, mDatabase.insert("images", null, values));
        }

        @Override
        public String getType(Uri uri) {
            // A fixed type is returned for every URI.
            return "image/png";
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Deletes change nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Updates change nothing and report zero rows.
            return 0;
        }
    }

    /**
     * The row goes to whichever provider is registered for the MediaStore authority, so call this
     * only after the fake provider is built.
     */
    private static void addImage(long id, long dateAdded) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media._ID, id);
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * The content URI expected for an id; for example, id 2 gives the external images URI ending
     * in /2.
     */
    private static String imageUri(long id) {
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id).toString();
    }

    @Test
    public void galleryListsNewestFirstAndATapOpensTheAssistScreenWithThatImage() {
        // Replaces the MediaStore authority for this test.
        Robolectric.buildContentProvider(FakeMediaStore.class).create(MediaStore.AUTHORITY);
        addImage(1, 100);
        addImage(2, 300);
        // Dates of 100, 300 and 200 for ids 1, 2 and 3 give a newest-first order of 2, 3, 1. That
        // differs from both insertion order and id order.
        addImage(3, 200);

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();

        List<String> listed = new ArrayList<>();
        for (MediaStoreImage image : MediaStoreImageHolder.getImages()) {
            listed.add(image.getUri().toString());
        }
        assertEquals(List.of(imageUri(2), imageUri(3), imageUri(1)), listed);

        RecyclerView grid = gallery.findViewById(R.id.gallery_recycler_view);
        assertEquals(3, grid.getAdapter().getItemCount());
        // A RecyclerView creates view holders only during layout, so
        // findViewHolderForAdapterPosition would return null without this pass.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(AssistActivity.class.getName(), started.getComponent().getClassName());
        // Position 0 is the newest image, id 2, and its URI is passed under screenshot_key.
        assertEquals(imageUri(2), started.getStringExtra("screenshot_key"));
        assertTrue(gallery.isFinishing());
    }
}
