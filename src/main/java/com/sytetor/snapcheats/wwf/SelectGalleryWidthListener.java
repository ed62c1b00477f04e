/*
 * Callback interface with one method that receives a selected GalleryWidth.
 */
package com.sytetor.snapcheats.wwf;

import com.sytetor.snapcheats.common.solver.GalleryWidth;

public interface SelectGalleryWidthListener {
    void onGalleryWidthSelected(GalleryWidth galleryWidth);
}
