package com.sytetor.snapcheats.wwf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytetor.snapcheats.common.util.AnalyticsManager;
import com.sytetor.snapcheats.wwf.gallery.MediaStoreImage;
import com.sytetor.snapcheats.wwf.gallery.MediaStoreImageHolder;
import com.sytetor.snapcheats.wwf.gallery.UriAdapter;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;

import java.util.List;

/**
 * View the Gallery, given that the gallery is separate from this app,
 * this acts as more of a image picker.
 *
 */
public class GalleryActivity extends OrientationAwareActivity implements AppUpdateListener {

    private static final String ANALYTICS_NAME = "GalleryActivity";

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * App update has completed/something has gone wrong!
     *
     * @param updateCompleted True if successful, False if a failure
     */
    @Override
    public void onAppUpdateComplete(boolean updateCompleted) {
        Snackbar snackbar;
        if (updateCompleted) {
            // An indefinite snackbar stays up until its action is tapped; on success that action
            // hands the restart to the application.
            snackbar = Snackbar.make(findViewById(R.id.gallery_layout), R.string.update_complete, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(R.string.restart, view -> {
                //Restart app
                ((SnapAssistWwfApplication) getApplicationContext()).onUpdateComplete();
            });
        } else {
            snackbar = Snackbar.make(findViewById(R.id.gallery_layout), R.string.update_failed, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(R.string.ok, view -> {
                //no op
            });
        }
        snackbar.setActionTextColor(getResources().getColor(R.color.snap_red));
        snackbar.show();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        super.configActionBar();

        // set back button
        View backView = findViewById(R.id.toolbar_back);
        if (backView != null) {
            backView.setOnClickListener(view -> {
                //do the same as back button press
                AnalyticsManager.sendEvent(GalleryActivity.this,
                        "user_action",
                        "button_press",
                        "back_button");
                finish();
            });
        }

        //Initialize recycler view
        Context appContext = getApplicationContext();
        // The saved gallery width is used as the grid's column count, so each row holds that many
        // thumbnails.
        int width = Preferences.getSelectedGalleryWidthAsInt(appContext);
        mRecyclerView = findViewById(R.id.gallery_recycler_view);
        mLayoutManager = new GridLayoutManager(this, width);
        mRecyclerView.setLayoutManager(mLayoutManager);

        //Fetch data and set adapter to recycler view
        MediaStoreImageHolder.setImages(appContext);
        // The holder is refilled from appContext on every create before it is read, so the adapter
        // gets a freshly loaded image list.
        List<MediaStoreImage> images = MediaStoreImageHolder.getImages();
        mAdapter = new UriAdapter(images, GalleryActivity.this);
        mRecyclerView.setAdapter(mAdapter);
    }


    @Override
    protected void onPause() {
        // The update listener is cleared here and set again in onResume, so the application only
        // reports update results to this activity while it is in the foreground.
        super.onPause();
        //Stop listening to App updates
        ((SnapAssistWwfApplication) getApplicationContext()).setUpdateListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsManager.sendScreenView(this, ANALYTICS_NAME);

        // Stop foreground services if running
        stopService(new Intent(this, OverlayService.class));
        // Both overlay services are stopped whenever the gallery comes to the front, so no
        // screenshot watcher keeps running while the user picks an image here.
        stopService(new Intent(this, NiceOverlayService.class));

        //Listen to App updates
        ((SnapAssistWwfApplication) getApplicationContext()).setUpdateListener(this);
    }

    //Pass off the update call to the application
    @Override
    public void startAppUpdate(AppUpdateInfo appUpdateInfo, int updateType) {
        ((SnapAssistWwfApplication) getApplicationContext()).onStartAppUpdate(appUpdateInfo, updateType, GalleryActivity.this);
    }
}
