/*
 * Callbacks from the import dialog: either the chosen image's URI as a string, or a cancel.
 */
package com.sytetor.snapcheats.wwf.ui;

public interface ImportScreenshotDialogListener {
    void onImageSelected(String imageUri);
    void onImportCancel();
}
