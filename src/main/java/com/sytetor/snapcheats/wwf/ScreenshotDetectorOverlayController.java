package com.sytetor.snapcheats.wwf;

import android.app.Service;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.sytetor.snapcheats.common.util.ScreenshotType;
import com.sytetor.snapcheats.wwf.util.QuickSwitch;

/**
 * This class loads and manages the overlay.
 */
public class ScreenshotDetectorOverlayController
{
    /** The overlay's layout. */
    protected View mView = null;

    /** The calling service. */
    protected Service mService;

    /** Animation that slides the overlay into view from the top of the screen. */
    private Animation mSlideTopIn;

    /** Animation that slides the overlay out of view to the top of the screen. */
    private Animation mSlideTopOut;

    /** Is the overlay open? */
    private Boolean mOverlayOpen = true;

    /** The number of times the user clicked the {@code didnt_work_button}, indicating he/she is having
     * trouble triggering a screenshot.
     */
    private int mDidntWorkClicks = 0;


    /** This listener is called when the slide out animation ends. It converts the panel into either
     * the top bar or a "show panel" button depending on whether the panel is being hidden. */
    private final Animation.AnimationListener mSlideOutAnimationListener =
            new Animation.AnimationListener()
            {
                @Override
                public void onAnimationEnd(Animation animation)
                {
                    ViewGroup levelLayout = mView.findViewById(R.id.overlay_level_layout);
                    ViewGroup hiddenLayout = mView.findViewById(R.id.overlay_hidden_layout);
                    FrameLayout instructionsLayout = mView.findViewById(R.id.layout_screenshot_instructions);

                    WindowManager wm = (WindowManager) mService.getSystemService(Service.WINDOW_SERVICE);
                    WindowManager.LayoutParams wmParams;

                    // Both states use the same vertical offset, so the collapsed button stays at
                    // the height the panel occupied.
                    int yOffset = QuickSwitch.getOverlayYOffset(mService);
                    // From Android O on, TYPE_APPLICATION_OVERLAY is the window type allowed for
                    // app overlays; TYPE_PHONE is used before that.
                    int overlayType = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ?
                            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                            WindowManager.LayoutParams.TYPE_PHONE;

                    // True while the full panel is shown. Hide and show both start the same
                    // slide-out animation, and this flag alone decides which state comes next.
                    if (mOverlayOpen)
                    {
                        levelLayout.setVisibility(View.GONE);
                        hiddenLayout.setVisibility(View.VISIBLE);
                        instructionsLayout.setVisibility(View.GONE);

                        // The width comes from the last layout pass; the other branch leaves this
                        // layout INVISIBLE rather than GONE so it keeps a measured width.
                        int hiddenWidth = hiddenLayout.getWidth();

                        // NOT_TOUCH_MODAL passes touches outside the window to whatever lies
                        // behind, and NOT_FOCUSABLE leaves key input with the underlying app.
                        wmParams = new WindowManager.LayoutParams(hiddenWidth,
                                FrameLayout.LayoutParams.WRAP_CONTENT, 0, yOffset, overlayType,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

                        // Collapsed, the button is pinned to the top-right corner at x 0.
                        wmParams.gravity = Gravity.TOP | Gravity.RIGHT;

                        hiddenLayout.startAnimation(mSlideTopIn);
                    }
                    else
                    {
                        wmParams = new WindowManager.LayoutParams(
                                WindowManager.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                                0, yOffset, overlayType,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

                        // INVISIBLE keeps the hidden layout in the layout pass, so getWidth() has
                        // a value on the next collapse.
                        hiddenLayout.setVisibility(View.INVISIBLE);
                        levelLayout.setVisibility(View.VISIBLE);

                        // Expanded, FILL_HORIZONTAL stretches the panel across the screen width.
                        wmParams.gravity = Gravity.TOP | Gravity.FILL_HORIZONTAL;

                        levelLayout.startAnimation(mSlideTopIn);
                    }

                    // mView must already be added to the window manager; this only replaces its
                    // params.
                    wm.updateViewLayout(mView, wmParams);

                    // Toggled last, after both branches have read the old value.
                    mOverlayOpen = !mOverlayOpen;
                }


                @Override
                public void onAnimationRepeat(Animation animation)
                {}


                @Override
                public void onAnimationStart(Animation animation)
                {}
    };


    /**
     * Constructor.
     * @param service The calling service.
     */
    public ScreenshotDetectorOverlayController(Service service)
    {
        mService = service;

        //Load the animations
        mSlideTopIn = AnimationUtils.loadAnimation(service, R.anim.slide_top_in);

        mSlideTopOut = AnimationUtils.loadAnimation(mService, R.anim.slide_top_out);
        // This listener runs for both hideOverlay and showOverlay, since both start mSlideTopOut.
        mSlideTopOut.setAnimationListener(mSlideOutAnimationListener);
    }


    /**
     * Returns the overlay's view to the calling method. If the view is not loaded, it loads the view first.
     * @return The overlay's view.
     */
    public View getView()
    {
        //Initialize the mView if it hasn't been done yet
        if(mView == null)
        {
            FrameLayout layout = new FrameLayout(mService);
            LayoutInflater inflater = (LayoutInflater)mService.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.layout_screenshot_detector, layout);
            // The FrameLayout wrapper becomes mView, and the listeners below are registered only
            // on this first call.
            mView = layout;

            final Button howButton = layout.findViewById(R.id.button_how);
            final Button didntWorkButton = mView.findViewById(R.id.button_didnt_work);

            //Register on click listeners with various elements
            howButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    FrameLayout instructionsLayout = mView.findViewById(R.id.layout_screenshot_instructions);

                    //Don't do anything if the instructions are already visible
                    if(instructionsLayout.getVisibility() == View.VISIBLE)
                    {
                        // After hiding, the layout is GONE, so VISIBLE means the instructions are
                        // open; a repeat tap neither restarts the fade nor resets the counter.
                        return;
                    }

                    //Reset the didn't work clicks to 0
                    mDidntWorkClicks = 0;

                    //Initialize the handset image view
                    ImageView handsetImage = mView.findViewById(R.id.imageview_screenshot_instructions);

                    // POWER_VOLUME_DOWN starts on take_a_screenshot_01 and POWER_HOME on
                    // take_a_screenshot_02; any other type keeps the current image.
                    ScreenshotType type = ScreenshotType.getScreenshotType();

                    if(type == ScreenshotType.POWER_VOLUME_DOWN)
                    {
                        handsetImage.setImageResource(R.drawable.take_a_screenshot_01);
                    }
                    else if(type == ScreenshotType.POWER_HOME)
                    {
                        handsetImage.setImageResource(R.drawable.take_a_screenshot_02);
                    }

                    Animation fadeIn = AnimationUtils.loadAnimation(mService, R.anim.fade_in);

                    //Show the instructions
                    instructionsLayout.setVisibility(View.VISIBLE);
                    instructionsLayout.startAnimation(fadeIn);

                    didntWorkButton.setVisibility(View.VISIBLE);
                }

            });

            didntWorkButton.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // The counter keeps rising, but only the first click acts; it returns to 0
                    // each time the instructions are reopened.
                    mDidntWorkClicks++;

                    //Handle the case when the "didnt_work_button" was only clicked once
                    if(mDidntWorkClicks == 1)
                    {
                        final ImageView handsetImage =
                                mView.findViewById(R.id.imageview_screenshot_instructions);
                        final ScreenshotType type = ScreenshotType.getScreenshotType();

                        //Set up a fadeout->fadein sequence to change the image source
                        Animation fadeOut = AnimationUtils.loadAnimation(mService, R.anim.fade_out);
                        // The image is swapped only when the fade-out ends, so the change happens
                        // while it is invisible.
                        fadeOut.setAnimationListener(new Animation.AnimationListener()
                        {

                            @Override
                            public void onAnimationEnd(Animation animation)
                            {
                                // Each type switches to the other type's image.
                                if(type == ScreenshotType.POWER_VOLUME_DOWN)
                                {
                                    handsetImage.setImageResource(R.drawable.take_a_screenshot_02);
                                }
                                else if(type == ScreenshotType.POWER_HOME)
                                {
                                    handsetImage.setImageResource(R.drawable.take_a_screenshot_01);
                                }

                                Animation fadeIn = AnimationUtils.loadAnimation(mService, R.anim.fade_in);
                                handsetImage.startAnimation(fadeIn);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation)
                            {}

                            @Override
                            public void onAnimationStart(Animation animation)
                            {}
                        });

                        //Start the fadeout->fadein sequence
                        handsetImage.startAnimation(fadeOut);

                        // The button is hidden after one use; "How" shows it again when the
                        // instructions reopen.
                        didntWorkButton.setVisibility(View.INVISIBLE);
                    }
                }

            });

            Button hideInstructionsButton = mView.findViewById(R.id.button_hide_instructions);
            hideInstructionsButton.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    final FrameLayout instructionsLayout =
                            mView.findViewById(R.id.layout_screenshot_instructions);

                    // GONE is set only at the end of the fade-out; until then the layout still
                    // counts as VISIBLE and "How" taps are ignored.
                    Animation fadeOut = AnimationUtils.loadAnimation(mService, R.anim.fade_out);
                    fadeOut.setAnimationListener(new Animation.AnimationListener()
                    {

                        @Override
                        public void onAnimationStart(Animation animation)
                        {}

                        @Override
                        public void onAnimationRepeat(Animation animation)
                        {}

                        @Override
                        public void onAnimationEnd(Animation animation)
                        {
                            //Hide the instructions layout
                            instructionsLayout.setVisibility(View.GONE);
                        }

                    });

                    instructionsLayout.startAnimation(fadeOut);
                }

            });

            ImageButton exitButton = mView.findViewById(R.id.button_exit);
            exitButton.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // Exits by stopping the whole service, not just hiding the overlay.
                    mService.stopSelf();
                }

            });

            ImageButton hideButton = mView.findViewById(R.id.button_hide);
            hideButton.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    hideOverlay();
                }

            });

            final ImageButton showButton = mView.findViewById(R.id.button_show);
            showButton.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View view)
                {
                    showOverlay();
                }

            });
        }


        return mView;
    }


    /** Called when the service is destroyed. */
    public void onDestroy()
    {
        //Nothing to do here
    }


    /**
     * Hides the overlay by starting a slide-out animation to the top.
     */
    protected void hideOverlay()
    {
        // mView is used directly, so getView must have run before hiding or showing.
        ViewGroup levelLayout = mView.findViewById(R.id.overlay_level_layout);
        levelLayout.startAnimation(mSlideTopOut);
    }


    /**
     * Shows the overlay by starting a slide-out animation to the top. The animation gets converted
     * to a slide-in animation when it ends.
     */
    protected void showOverlay()
    {
        ViewGroup buttonLayout = mView.findViewById(R.id.overlay_hidden_layout);
        buttonLayout.startAnimation(mSlideTopOut);
    }
}
