/*
 * Controls a floating overlay that shows one solved Word on top of the game: a touchable window
 * with the word, its score, a pro button and control buttons, plus a separate trace view that
 * draws the word on a half-transparent BoardView placed over the board. Both views are built
 * lazily by getTouchableView and getTraceView. hideOverlay and showOverlay need both views to
 * exist and the touchable view to be attached to the WindowManager, because the toggle resizes its
 * window. Hide and show share one slide-out animation whose end listener flips mOverlayOpen and
 * switches the window between its full and collapsed layouts; onDestroy releases the fade-out
 * timer and board view if they were created.
 */
package com.sytetor.snapcheats.wwf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytetor.snapcheats.common.solver.BoardType;
import com.sytetor.snapcheats.common.solver.Word;
import com.sytetor.snapcheats.wwf.billing.BillingState;
import com.sytetor.snapcheats.wwf.ui.BoardView;
import com.sytetor.snapcheats.wwf.util.QuickSwitch;

import java.util.concurrent.TimeUnit;

/**
 * Handles user interaction with Trace Overlay
 */
public class TraceOverlayController
{
    // Maintain a reference to parent service, used for context
    // when inflating views.
    private OverlayService mService;

    // The view with the clickable buttons (e.g. Close, Minimize)
    private View mTouchableView;
    // The view that draws the traces
    private View mTraceView;

    // Windows positioning variables
    private int mBoardX;
    /**
     * mBoardX and mBoardY become the trace board's left and top margins and mBoardSize its width
     * and height, so the trace is drawn over the board at those pixel coordinates.
     */
    private int mBoardY;
    private int mBoardSize;

    // The trace that is being shown
    private Word mWord;

    // Keep track if the overlay is shown or hidden
    private Boolean mOverlayOpen = true;

    //For animations
    private Animation mSlideTopIn;
    /**
     * mSlideTopOut carries mSlideOutAnimationListener, so every run of it toggles the overlay;
     * mSlideTopIn has no listener and is reused for each slide-in.
     */
    private Animation mSlideTopOut;

    // True if the game is Fast Play
    private boolean mIsFastPlay;
    /**
     * Passed to BoardView together with mIsFastPlay when the trace board is built.
     */
    private boolean mIsFacebookMessenger;
    private BoardType mBoardType;

    // Trace overlay fade out timer
    private static final int FADE_OUT_TIMER = 5;
    /**
     * Created only when the board view exists and the fade-out preference is on; otherwise it
     * stays null.
     */
    private CountDownTimer mFadeOutTimer;

    /**
     * Null unless the app is upgraded or the pro counter is above zero when getTraceView first
     * runs.
     */
    BoardView mBoardView;

    /**
     * Only stores the arguments and loads the animations; no views exist until the getters are
     * called.
     */
    public TraceOverlayController(OverlayService service, Word word, int boardX, int boardY, int boardSize, boolean isFastPlay, boolean isFacebookMessenger, BoardType boardType) {
        mService = service;
        mWord = word;
        mBoardX = boardX;
        mBoardY = boardY;
        mBoardSize = boardSize;
        mIsFastPlay = isFastPlay;
        mIsFacebookMessenger = isFacebookMessenger;

         /* Prepare the animation */
        mSlideTopIn = AnimationUtils.loadAnimation(service, R.anim.slide_top_in);
        mSlideTopOut = AnimationUtils.loadAnimation(mService, R.anim.slide_top_out);
        // The listener is set once here, so hideOverlay and showOverlay both end in the same
        // toggle.
        mSlideTopOut.setAnimationListener(mSlideOutAnimationListener);
    }

    public View getTouchableView() {
        // The view is created lazily on first use

        if( mTouchableView == null ) {
            // Create view for touchables from layout
            FrameLayout wrapperView = new FrameLayout(mService);
            // The layout is inflated into a FrameLayout wrapper, and the wrapper, not the inflated
            // root, is kept as the touchable view.
            LayoutInflater inflater = (LayoutInflater) mService.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.layout_trace_touchable, wrapperView);

            mTouchableView = wrapperView;

            TextView wordText = mTouchableView.findViewById(R.id.textview_word);
            // For a word 'QUIZ' scoring 22 this shows 'QUIZ - 22'.
            wordText.setText(String.format("%s - %d", mWord.mWord, mWord.mScore));

            final ImageButton clickExpandLayout = mTouchableView.findViewById(R.id.button_ss_mode);
            clickExpandLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ViewGroup layout = mTouchableView.findViewById(R.id.overlay_level_layout);

                    // configure the animation for each view
                    final Animation tempSlideTopOut = AnimationUtils.loadAnimation(mService, R.anim.slide_top_out);
                    // A separate slide-out animation is loaded so mSlideOutAnimationListener
                    // doesn't run; this path hides both views and hands off to the service instead
                    // of collapsing to the hidden layout.
                    tempSlideTopOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mTouchableView.setVisibility(View.GONE);
                            // mTraceView must exist by now, since it is hidden here as well.
                            mTraceView.setVisibility(View.GONE);
                            mService.showOverlayView(false, null);
                        }
                    });
                    layout.startAnimation(tempSlideTopOut);
                }
            });

            final LinearLayout clickPro = mTouchableView.findViewById(R.id.layout_pro);

            clickPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // NEW_TASK is required because the activity is started from a Service context
                    // rather than an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClass(mService, TitleActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(TitleActivity.UPGRADE_INTENT_KEY, true);

                    intent.putExtras(bundle);
                    mService.startActivity(intent);
                }
            });

            TextView counterText = mTouchableView.findViewById(R.id.textview_pro_counter);
            // Upgraded users don't get the pro button; for others the counter is read once, when
            // the view is built, and is not refreshed afterwards.
            if( BillingState.isAppUpgraded() ) {
                clickPro.setVisibility(View.GONE);
            } else {
                counterText.setText(String.valueOf(Preferences.getProCounter(mService)));
            }

            final ImageButton clickExit = mTouchableView.findViewById(R.id.button_exit);
            clickExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit stops the whole OverlayService, not only this overlay.
                    mService.stopSelf();
                }
            });

            final ImageButton clickHide = mTouchableView.findViewById(R.id.button_hide);
            clickHide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideOverlay();
                }
            });

            final ImageButton clickShow = mTouchableView.findViewById(R.id.button_show);
            clickShow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOverlay();
                }
            });
        }
        return mTouchableView;
    }

    public View getTraceView() {
        // The view is created lazily on first use

        if( mTraceView == null ) {
            // Create a view for drawing from code
            RelativeLayout relativeLayout = new RelativeLayout(mService);
            // The board view gets a square mBoardSize by mBoardSize box, offset by mBoardX and
            // mBoardY inside the RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mBoardSize, mBoardSize);
            layoutParams.leftMargin = mBoardX;
            layoutParams.topMargin = mBoardY;

            // Without an upgrade or remaining pro uses, the trace view is an empty RelativeLayout,
            // so no word is drawn and mBoardView and mFadeOutTimer stay null.
            if(BillingState.isAppUpgraded() || Preferences.getProCounter(mService) > 0) {
                mBoardView = new BoardView(mService, mIsFastPlay, mIsFacebookMessenger);
                mBoardView.setOverlayMode(true);
                mBoardView.setPreviewWord(mWord);
                mBoardView.setBackgroundColor(Color.TRANSPARENT);
                // Half alpha over a transparent background lets the game board show through the
                // trace.
                mBoardView.setAlpha(.5f);

                relativeLayout.addView(mBoardView, layoutParams);
                if (Preferences.getFadeOutOverlay(mService)) {
                    // Both the total time and the interval are FADE_OUT_TIMER seconds, 5 x 1000 =
                    // 5000 ms, so onFinish fires once after five seconds; onTick does nothing.
                    mFadeOutTimer = new CountDownTimer(TimeUnit.SECONDS.toMillis(FADE_OUT_TIMER), TimeUnit.SECONDS.toMillis(FADE_OUT_TIMER)) {

                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            Animation fadeOutAnimation = AnimationUtils.loadAnimation(mService, R.anim.fade_out);
                            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // Setting GONE keeps the board hidden once the animation stops
                                    // affecting it.
                                    mBoardView.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            mBoardView.startAnimation(fadeOutAnimation);
                        }
                    }.start();
                }
            }

            // mTraceView is set whether or not a board was added, so later calls return the same
            // container.
            mTraceView = relativeLayout;
        }
        return mTraceView;
    }

    protected void hideOverlay() {
        // Needs getTouchableView to have run; the end listener of mSlideTopOut collapses the
        // overlay here, as long as mOverlayOpen is still true.
        final ViewGroup layout = mTouchableView.findViewById(R.id.overlay_level_layout);
        layout.startAnimation(mSlideTopOut);
    }

    private final Animation.AnimationListener mSlideOutAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            ViewGroup overlayLevelLayout = mTouchableView.findViewById(R.id.overlay_level_layout);
            ViewGroup overlayHiddenLayout = mTouchableView.findViewById(R.id.overlay_hidden_layout);
            WindowManager windowManager = (WindowManager) mService.getSystemService(Context.WINDOW_SERVICE);
            // Both window states use the same vertical offset from QuickSwitch, so the overlay
            // keeps its vertical position when toggled.
            int yOffset = QuickSwitch.getOverlayYOffset(mService);

            int alertType;

            // From API 26 apps must use TYPE_APPLICATION_OVERLAY for overlay windows; older
            // versions use TYPE_PHONE.
            if( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
                alertType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                alertType = WindowManager.LayoutParams.TYPE_PHONE;
            }

            // Toggle view
            if(mOverlayOpen) {
                // Collapsing: the full layout and the trace are hidden, and only the small hidden
                // layout is shown.
                overlayLevelLayout.setVisibility(View.GONE);
                overlayHiddenLayout.setVisibility(View.VISIBLE);
                mTraceView.setVisibility(View.GONE);

                // The collapsed window takes the hidden layout's current width and is anchored
                // top-right, so the window narrows to that layout at the right edge.
                int hiddenWidth = overlayHiddenLayout.getWidth();
                // Set the layout size and position
                WindowManager.LayoutParams overlayLayoutParams = new WindowManager.LayoutParams(
                        hiddenWidth, WindowManager.LayoutParams.WRAP_CONTENT, 0, yOffset,
                        alertType,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        PixelFormat.TRANSLUCENT);
                // FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCH_MODAL let key events and touches outside
                // the window reach the game underneath.
                overlayLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;

                windowManager.updateViewLayout(mTouchableView, overlayLayoutParams);

                // Start the new animation
                overlayHiddenLayout.startAnimation(mSlideTopIn);
            } else {
                // Setup the window parameters
                WindowManager.LayoutParams overlayLayoutParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, 0, yOffset,
                        alertType,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        PixelFormat.TRANSLUCENT);

                // Expanding: the hidden layout becomes INVISIBLE and the full layout and trace
                // come back; FILL_HORIZONTAL stretches the window across the screen width.
                overlayHiddenLayout.setVisibility(View.INVISIBLE);
                overlayLevelLayout.setVisibility(View.VISIBLE);
                mTraceView.setVisibility(View.VISIBLE);

                // Set the layout size and position
                overlayLayoutParams.gravity = Gravity.TOP | Gravity.FILL_HORIZONTAL;

                windowManager.updateViewLayout(mTouchableView, overlayLayoutParams);

                // Start the new animation
                overlayLevelLayout.startAnimation(mSlideTopIn);
                // The same mSlideTopIn instance runs on both views so they slide in together.
                mTraceView.startAnimation(mSlideTopIn);
            }

            // Toggle the state so next time we open/close we do the opposite thing
            mOverlayOpen = !mOverlayOpen;
        }
    };

    protected void showOverlay() {
        final ViewGroup layout = mTouchableView.findViewById(R.id.overlay_hidden_layout);
        // Meant for the collapsed state; if run while expanded, the listener sees mOverlayOpen
        // true and collapses instead, because it branches on the flag and not on which button
        // started the animation.
        layout.startAnimation(mSlideTopOut);
    }

    /**
     * The fade-out timer and the board view need releasing; neither exists without pro access.
     */
    public void onDestroy() {
        // Cancelling stops a pending fade from starting on mBoardView after the board has been
        // destroyed.
        if(mFadeOutTimer != null) {
            mFadeOutTimer.cancel();
        }
        if(mBoardView != null) {
            mBoardView.onDestroy();
        }
    }
}
