/*
 * Collects a user's consent for a list of permissions, each added through chained addCard calls
 * before the dialog is created. The dialog cannot be cancelled and opens in a basic view, where
 * two buttons set every permission at once. A text link switches to a detailed view with one
 * expandable card per permission. In that view each accept or decline marks its card done, and
 * once every card is done the answers are written through GdprManager, the dialog closes and the
 * queued tasks run. Card answers, collapse states and the view mode are saved to the Bundle and
 * replayed when the dialog is recreated.
 */
package com.sytetor.gdprmanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * A DialogFragment that prompts a user to give their consent to the various permissions in the app. Consent is requested in the form of cards, each representing a single permission.
 */
public class GdprDialog extends DialogFragment {

    /**
     * Array copy of cardBuilder made in onCreateDialog; it stays null until then, so the methods
     * that index it need the dialog to have been created.
     */
    private ConsentCard[] cards;
    private ArrayList<ConsentCard> cardBuilder = new ArrayList<>();
    /**
     * Keys of the answered cards, rebuilt empty on each creation; a set, so answering a card again
     * counts once, and cards sharing a key count once.
     */
    private HashSet<String> cardsConsented;
    /**
     * Counts addCard calls and equals cards.length once cards is filled.
     */
    private int numCards = 0;
    private TextView mSwitchModeTextView;
    /**
     * onDismiss ignores dismissals until this is set, which happens just before each dismiss that
     * the code itself requests.
     */
    private boolean canBeDismissed = false;
    /**
     * Starts true to match the initial layout, where the card container is hidden.
     */
    private boolean mInBasicMode = true;
    DialogInterface.OnDismissListener dismissListener;

    /**
     * Captured in onAttach and used by the dialog, resources and sizing, so the fragment must be
     * attached before the dialog is created.
     */
    private Activity context;
    private Dialog mDialog;
    /**
     * Kept so that onDestroyView can remove this same listener instance.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

    /**
     * Changes interface state to indicate card has been handled
     * @param card The consent card to change interface
     * @param dialog The GDPR dialog
     */
    private void markCardAsDone(ConsentCard card, Dialog dialog){
        cardsConsented.add(card.permissionKey);
        // The answer that fills the set writes each card's consent from whether its accept button
        // is selected, so declined cards store false. Consent is saved before runQueuedTasks, so
        // the queued tasks see the new answers. For example, with three cards the third answer
        // makes the size 3 and triggers this.
        if (cardsConsented.size() == numCards) {
            for (ConsentCard c: cards) {
                GdprManager.setConsentGiven(c.permissionKey, c.acceptButton.isSelected());
            }
            GdprManager.setHasNotSeenDialog(false);
            canBeDismissed = true;
            dialog.dismiss();
            GdprManager.runQueuedTasks();
        }
        // Runs even when the dialog has just been dismissed above.
        card.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.very_light_green));
        card.isDone = true;
    }

    /**
     * Navigates from current position to the next permission card in the list
     */
    private void moveToNextCard(){
        // Expands the first unanswered card in list order, not the card after the one just
        // answered; it does nothing once every card is done.
        for (int i = 0; i < numCards; i++) {
            ConsentCard card = cards[i];
            if (!card.isDone) {
                card.setExpanded(true);
                break;
            }
        }
    }

    private void restoreInstanceState(Bundle savedInstanceState){
        // Replays the saved answers through accept or decline and markCardAsDone, so
        // cardsConsented and the done flags are rebuilt.
        boolean[] collapsed = safe(savedInstanceState.getBooleanArray("collapsed"));
        boolean[] accepted = safe(savedInstanceState.getBooleanArray("accepted"));
        boolean[] declined = safe(savedInstanceState.getBooleanArray("declined"));
        for (int i = 0; i < numCards; i++) {
            if (accepted[i]){
                cards[i].accept();
                markCardAsDone(cards[i], mDialog);
                cards[i].isDone = true;
            } else if (declined[i]){
                cards[i].decline();
                markCardAsDone(cards[i], mDialog);
                cards[i].isDone = true;
            }
            if (collapsed[i]){
                cards[i].updateView();
                cards[i].collapse();
            } else {
                cards[i].updateView();
            }
        }
        // The click handler flips the mode, so the mode is set to true first; one simulated click
        // then lands in the detailed view and updates the link text and both visibilities.
        if (!savedInstanceState.getBoolean("in_basic_mode")) {
            mInBasicMode = true;
            mSwitchModeTextView.callOnClick();
        }
    }

    private boolean[] safe(boolean[] array){
        if (array == null){
            // A missing array becomes numCards false values, so those cards restore as unanswered
            // and not collapsed.
            return new boolean[numCards];
        } else {
            return array;
        }
    }

    /**
     * Sets the width of the dialog based on the orientation. The dialog fills the screen width unless
     * that is wider than the maximum width for the current orientation
     * @param dialog The dialog in which to resize
     */
    private void setDialogSize(Dialog dialog){
        Window window = dialog.getWindow();
        // Before the activity's first layout the decor width can be 0, which gives MATCH_PARENT;
        // the layout listener resizes the dialog on later passes.
        int width = context.getWindow().getDecorView().getWidth();
        int maxWidth;
        // A decor wider than it is tall gets the 800 dp cap, otherwise the cap is 600 dp.
        if (width > context.getWindow().getDecorView().getHeight()){
            maxWidth = DisplayUtils.dpToPx(800);
        } else {
            maxWidth = DisplayUtils.dpToPx(600);
        }
        // The dialog fills the width up to the cap, and its height follows its content.
        window.setLayout((width > maxWidth) ? maxWidth : WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
    }

    /**
     * Adds a {@link ConsentCard} to the dialog.
     * @param params 4 String parameters is required (in this order):
     * <ol>
     *     <li>The card heading</li>
     *     <li>The permission key</li>
     *     <li>Permission description -- a brief description of the permission</li>
     *     <li>Further item description -- This can be customized to describe whatever it is your
     *     code is doing with the data collected by this permission</li>
     * </ol>
     */
    public GdprDialog addCard(String[] params){
        // Exactly four entries are required, and the array is read by position.
        if (params.length != 4){
            throw new ArrayIndexOutOfBoundsException("Card length must be 4");
        }
        String pname = params[0];
        String pkey = params[1];
        String desc1 = params[2];
        String desc2 = params[3];
        // The last argument is true only for the first card added. The card goes to cardBuilder,
        // which is copied only in onCreateDialog, so cards must be added before the dialog is
        // shown.
        cardBuilder.add(new ConsentCard(
                pname,
                pkey,
                desc1,
                desc2,
                cardBuilder.size() == 0
        ));
        numCards++;
        // Returns this so that calls can be chained.
        return this;
    }

    /**
     * Helper method to easily obtain the height of the nav bar for screen size calculations
     * @return the height of the navigation bar
     */
    public int getNavBarHeight(){
        // Returns 0 when the fragment is not attached or when the platform has no dimension with
        // that name.
        if (getActivity() == null) return 0;
        Resources resources = getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        } else {
            return 0;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @SuppressLint({"ClickableViewAccessibility", "StringFormatInvalid"})
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A retained instance keeps cardBuilder and numCards across configuration changes, so the
        // cards need not be added again. Not cancelable means that back and outside touches cannot
        // close the dialog.
        setRetainInstance(true);
        setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        cards = cardBuilder.toArray(new ConsentCard[cardBuilder.size()]);
        cardsConsented = new HashSet<>();
        final Dialog dialog = new Dialog(context, R.style.Dialog);
        mDialog = dialog;
        String appName = getString(context.getApplicationInfo().labelRes);
        dialog.setTitle(getString(R.string.gdpr_consent_title, appName));
        dialog.setContentView(R.layout.gdpr_dialog);
        dialog.setCancelable(false);
        // The title view is looked up by the platform id and may be absent, hence the null check.
        TextView titleText = dialog.findViewById(android.R.id.title);
        if (titleText != null) {
            titleText.setSingleLine(false);
            titleText.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        setDialogSize(dialog);
        // Resizes the dialog on every layout pass of the activity, so rotation applies the other
        // width cap. onDestroyView removes it with the dialog.
        mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                setDialogSize(dialog);
            }
        };
        // Added to the activity's decor observer, so rotation reapplies the width cap for the new
        // orientation.
        getActivity().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
        final TextView overviewTV = dialog.findViewById(R.id.textViewGDPR_explanation);
        overviewTV.setClickable(true);
        overviewTV.setMovementMethod(LinkMovementMethod.getInstance());
        overviewTV.setText(Html.fromHtml(context.getString(R.string.gdpr_consent_overview)));
        final LinearLayout cardContainer = dialog.findViewById(R.id.card_view);
        final LinearLayout basicView = dialog.findViewById(R.id.basic_view);
        mSwitchModeTextView = dialog.findViewById(R.id.switch_view_tv);
        mSwitchModeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInBasicMode = !mInBasicMode;
                if (mInBasicMode) {
                    mSwitchModeTextView.setText(R.string.permission_details);
                    basicView.setVisibility(View.VISIBLE);
                    cardContainer.setVisibility(View.GONE);
                } else {
                    mSwitchModeTextView.setText(R.string.use_basic);
                    basicView.setVisibility(View.GONE);
                    cardContainer.setVisibility(View.VISIBLE);
                }
                setDialogSize(dialog);
            }
        });
        Button useRecommendedButton = dialog.findViewById(R.id.use_recommended_button);
        useRecommendedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes true for every card without changing the state of any card view.
                for (ConsentCard c : cards) {
                    GdprManager.setConsentGiven(c.permissionKey, true);
                }
                GdprManager.setHasNotSeenDialog(false);
                canBeDismissed = true;
                dialog.dismiss();
                GdprManager.runQueuedTasks();
            }
        });
        Button useNecessaryButton = dialog.findViewById(R.id.use_necessary_button);
        useNecessaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes false for every card; otherwise the flow matches the recommended button.
                for (ConsentCard c : cards) {
                    GdprManager.setConsentGiven(c.permissionKey, false);
                }
                GdprManager.setHasNotSeenDialog(false);
                canBeDismissed = true;
                dialog.dismiss();
                GdprManager.runQueuedTasks();
            }
        });
        for (final ConsentCard card: cards) {
            CardView c = new CardView(context);
            c.setCardBackgroundColor(getResources().getColor(R.color.off_white));
            c.setCardElevation(9);
            c.setUseCompatPadding(true);
            inflater.inflate(R.layout.gdpr_consent_card, c);
            // The card's header, expand and button views are read only after bindView has run on
            // the new CardView.
            card.bindView(c);
            final View.OnClickListener cardClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    card.toggleExpanded();
                }
            };
            card.headerView.setOnClickListener(cardClick);
            card.expandView.setOnClickListener(cardClick);
            card.acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    card.accept();
                    card.showAnswered();
                    markCardAsDone(card, dialog);
                    moveToNextCard();
                }
            });
            card.declineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    card.decline();
                    card.showAnswered();
                    markCardAsDone(card, dialog);
                    moveToNextCard();
                }
            });
            cardContainer.addView(c);
        }
        // Hidden because the dialog opens in the basic view.
        cardContainer.setVisibility(View.GONE);
        // Adds a spacer of at least 10 px after the last card.
        Space s = new Space(context);
        s.setMinimumWidth(10);
        s.setMinimumHeight(10);
        cardContainer.addView(s);
        // Restoring runs last, because it needs the bound cards, the click handlers and the mode
        // link.
        if (savedInstanceState != null){
            restoreInstanceState(savedInstanceState);
        }
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dismissals before an answer is complete are ignored: the fragment is not told and the
        // listener is not called.
        if (canBeDismissed) {
            super.onDismiss(dialog);
            if (dismissListener != null) {
                dismissListener.onDismiss(dialog);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Removes the listener from the same activity decor that onCreateDialog added it to.
        context.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        boolean[] collapsed = new boolean[numCards];
        boolean[] accepted = new boolean[numCards];
        boolean[] declined = new boolean[numCards];
        for (int i = 0; i < numCards; i++) {
            ConsentCard card = cards[i];
            collapsed[i] = card.isCollapsed;
            // Answers are read from the button selection states rather than isDone, so a card with
            // neither button selected restores as unanswered.
            accepted[i] = card.acceptButton.isSelected();
            declined[i] = cards[i].declineButton.isSelected();
        }
        outState.putBooleanArray("collapsed", collapsed);
        outState.putBooleanArray("accepted", accepted);
        outState.putBooleanArray("declined", declined);
        outState.putBoolean("in_basic_mode", mInBasicMode);
        super.onSaveInstanceState(outState);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener){
        dismissListener = listener;
    }
}
