/*
 * Bridges a key click to the next tile: when the fade-out started by TileClickListener ends, it
 * asks the dialog fragment to show the next unknown tile, or to finish, in the same root view.
 */
package com.sytetor.snapcheats.wwf.screenshot;

import android.view.animation.Animation;

class NextLetterAnimationListener implements Animation.AnimationListener {

    final TileClickListener tileClickListener;

    NextLetterAnimationListener(TileClickListener tileClickListener) {
        this.tileClickListener = tileClickListener;
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
        tileClickListener.fragment.setNextUnknownLetter(tileClickListener.rootView);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}
}
