/*
 * Handles a click on any key of the unknown-tile dialog, using the key's tag as the character for
 * the tile at the fragment's current index. When a listener is attached, the tile image is read
 * from app-private storage and reduced to black and white by a method chosen per game. Its ratios
 * are then stored as training data for that character unless it is a red-dot tile, and an
 * analytics event and the listener callback follow. In every case the tile's file is deleted, the
 * shared counter advances, and a fade-out whose end shows the next tile begins.
 */
package com.sytetor.snapcheats.wwf.screenshot;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.sytetor.snapcheats.common.util.AnalyticsManager;
import com.sytetor.snapcheats.wwf.R;
import com.sytetor.snapcheats.wwf.screenshot.wwf3.Wwf3ScreenshotTools;
import com.sytetor.snapcheats.wwf.screenshot.wwf3v2.Wwf3v2ScreenshotTools;

import java.io.IOException;
import java.io.InputStream;

class TileClickListener implements View.OnClickListener {

    /**
     * Root of the dialog's inflated layout; NextLetterAnimationListener hands it back to the
     * fragment so the next tile is drawn into the same views.
     */
    final View rootView;
    /**
     * Owning fragment, whose tile list, counter, game and listener this class reads and changes
     * directly.
     */
    final UnknownTileDialogFragment fragment;

    TileClickListener(UnknownTileDialogFragment fragment, View rootView) {
        this.rootView = rootView;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Guards against clicks after the last tile has been resolved, for example a second tap
        // while the final fade-out runs; without it get() would throw.
        if (fragment.mCounter >= fragment.mUnknownTiles.size()) {
            return;
        }

        UnknownTile unknownTile = fragment.mUnknownTiles.get(fragment.mCounter);
        // With no listener the choice is neither trained nor reported, yet the file is still
        // deleted and the counter still advances below.
        if (fragment.mListener != null) {
            // Letter keys are tagged "A" to "Z", the blank key "." and the remove key a single
            // space, so the first character is the value passed on.
            final char letter = ((String) view.getTag()).charAt(0);
            final boolean isScoreTile = unknownTile.mIsScoreTile;
            final boolean isRedDotTile = unknownTile.mIsRedDotTile;

            // Attempt to add it for future processing.
            try {
                final InputStream tileStream = fragment.getActivity().openFileInput(fragment.mUnknownTiles.get(fragment.mCounter).mFilename);
                final Bitmap unknownTileBitmap = BitmapFactory.decodeStream(tileStream);
                tileStream.close();
                switch (fragment.mGame) {
                    case WWF1Game:
                    case WWF2Game:
                        // 32x32
                        if (!isRedDotTile) { // Red dot tiles aren't trained.
                            // Older games scale every tile to 32 by 32 before cropping that full
                            // area, so their training samples share one size whatever the
                            // screenshot resolution.
                            final Bitmap scaledTileBitmap = ScreenshotTools.scaleBitmapWithBlur(unknownTileBitmap, 32, 32);
                            final Bitmap croppedBitmap = Wwf3ScreenshotTools.cropAndConvertToBlackAndWhite(scaledTileBitmap, 0, 0, 32, 32);
                            final int[] ratios = ScreenshotTools.getRatios(croppedBitmap, 5);
                            ScreenshotTools.addUserTrainingRatio(fragment.getActivity(), letter, ratios);
                            croppedBitmap.recycle();
                            scaledTileBitmap.recycle();
                        }
                        break;

                    case WWFFBGame:
                        if (!isRedDotTile) { // Red dot tiles aren't trained.
                            // Here the crop covers the whole bitmap at its decoded size, with no
                            // scaling.
                            final Bitmap croppedBitmap = Wwf3ScreenshotTools.cropAndConvertToBlackAndWhite(unknownTileBitmap, 0, 0, unknownTileBitmap.getWidth(), unknownTileBitmap.getHeight());
                            final int[] ratios = ScreenshotTools.getRatios(croppedBitmap, 5);
                            ScreenshotTools.addUserTrainingRatio(fragment.getActivity(), letter, ratios);
                            croppedBitmap.recycle();
                        }
                        break;

                    default:
                        if (!isRedDotTile) { // Red dot tiles aren't trained.
                            try {
                                final int width = unknownTileBitmap.getWidth();
                                final int height = unknownTileBitmap.getHeight();
                                final int[] argb = new int[width * height];
                                unknownTileBitmap.getPixels(argb, 0, width, 0, 0, width, height);
                                // The font colour is derived from the tile colour and the tile's
                                // bonus value, then used to split the pixels into black and white
                                // over the full width and height.
                                final int[] blackAndWhite = Wwf3v2ScreenshotTools.cropAndConvertToBlackAndWhite(argb, width, height, 0, 0, width, height,
                                        Wwf3v2ScreenshotTools.getFontColor(argb, width, height, Wwf3v2ScreenshotTools.getTileColor(argb, width, height), unknownTile.mBonusValue));
                                final int[] ratios = ScreenshotTools.getRatios(blackAndWhite, width, height, 5);
                                ScreenshotTools.addUserTrainingRatio(fragment.getActivity(), letter, ratios);
                            } catch (Exception e) {
                                // Training failures are ignored.
                            }
                        }

                        break;
                }
                // Recycled only after the chosen branch is done with it; each branch recycles its
                // own derived bitmaps.
                unknownTileBitmap.recycle();
            } catch (IOException e) {
                e.printStackTrace();
            }

            AnalyticsManager.sendEvent(fragment.getActivity(), "unknown_tile", "resolved",
                    String.format("%c", letter));

            // Called after training, so the sample is already stored when the caller reacts to the
            // resolved letter.
            fragment.mListener.onResolvedTile(unknownTile, letter, isScoreTile);
        }

        // Delete the current unknown tile's file.
        fragment.getActivity().deleteFile(unknownTile.mFilename);

        // Move the counter up
        fragment.mCounter++;

        // Animate.
        final Animation animFadeOut = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.fade_out);
        // The counter was advanced before the animation starts, so when the fade-out ends
        // setNextUnknownLetter reads the next index.
        animFadeOut.setAnimationListener(new NextLetterAnimationListener(this));
        final RelativeLayout animatedLayout = rootView.findViewById(R.id.layout_unknown_animated);
        animatedLayout.startAnimation(animFadeOut);
    }
}
