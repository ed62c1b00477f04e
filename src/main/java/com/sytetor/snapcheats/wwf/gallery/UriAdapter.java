/*
 * Binds MediaStore images to a RecyclerView grid. Each holder shows a downsampled thumbnail. A tap
 * opens AssistActivity with the image's URI string under screenshot_key, then finishes the host
 * activity. The list is used as passed in, so positions and getItemCount follow the caller's list.
 */
package com.sytetor.snapcheats.wwf.gallery;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sytetor.snapcheats.wwf.AssistActivity;
import com.sytetor.snapcheats.wwf.R;
import com.sytetor.snapcheats.wwf.screenshot.ScreenshotTools;

import java.util.List;

/**
 * Shows each image as a square thumbnail. A tap hands the image to the assist screen, the same
 * way a screenshot is handed over, and closes the picking activity.
 */
public class UriAdapter extends RecyclerView.Adapter<UriAdapter.ViewHolder> {
    /**
     * Thumbnails are decoded at about this size in pixels, enough for a grid cell.
     */
    private static final int THUMBNAIL_SIZE = 300;

    private final List<MediaStoreImage> mImages;
    private final Activity mActivity;

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ViewHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }

    public UriAdapter(List<MediaStoreImage> images, Activity activity) {
        mImages = images;
        mActivity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView = (ImageView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_gallery_item, parent, false);
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final MediaStoreImage image = mImages.get(position);
        // The thumbnail is decoded during binding, once for every bind, including each time a cell
        // scrolls back into view.
        holder.imageView.setImageBitmap(ScreenshotTools.decodeSampledBitmapFromPath(
                mActivity, image.getUri(), THUMBNAIL_SIZE, THUMBNAIL_SIZE));
        // The listener is set again on every bind because holders are reused for other positions;
        // image is final, so the click uses this position's image.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, AssistActivity.class);
                intent.putExtra("screenshot_key", image.getUri().toString());
                mActivity.startActivity(intent);
                // Finishing the picker means Back from the assist screen does not return to the
                // gallery.
                mActivity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mImages.size();
    }
}
