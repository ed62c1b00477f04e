/*
 * Holds one consent item: its texts and key from construction, then the views that bindView looks
 * up. bindView must run before any other method, because they all touch those views. Expansion
 * lives in isCollapsed and updateView draws it on the views, while the answer lives only in the
 * buttons' selected flags. accept and decline change those flags without calling updateView, so
 * the dimming of the unchosen button appears only at the next updateView, for example when
 * showAnswered collapses the card.
 */
package com.sytetor.gdprmanager;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

/**
 * One permission of the GdprDialog: a heading that expands to the descriptions and the accept and
 * decline buttons. The answer is kept as the buttons' selected state, so both unselected means
 * unanswered.
 */
class ConsentCard {
    String permissionKey;
    CardView cardView;
    View headerView;
    ImageView expandView;
    Button acceptButton;
    Button declineButton;
    boolean isDone = false;
    boolean isCollapsed;

    private String heading;
    private String description;
    private String furtherDescription;
    private View bodyView;

    /**
     * @param first Only the first card of a dialog starts expanded.
     */
    ConsentCard(String heading, String permissionKey, String description, String furtherDescription, boolean first) {
        this.heading = heading;
        this.permissionKey = permissionKey;
        this.description = description;
        this.furtherDescription = furtherDescription;
        // isCollapsed is set here but is drawn only when bindView calls updateView.
        this.isCollapsed = !first;
    }

    /**
     * Looks up the views of gdpr_consent_card, which must already be inflated into the card.
     */
    void bindView(CardView c) {
        cardView = c;
        headerView = c.findViewById(R.id.gdpr_card_header);
        expandView = c.findViewById(R.id.gdpr_card_expand);
        bodyView = c.findViewById(R.id.gdpr_card_body);
        acceptButton = c.findViewById(R.id.gdpr_card_accept);
        declineButton = c.findViewById(R.id.gdpr_card_decline);
        ((TextView) c.findViewById(R.id.gdpr_card_heading)).setText(heading);
        ((TextView) c.findViewById(R.id.gdpr_card_description)).setText(description);
        ((TextView) c.findViewById(R.id.gdpr_card_further_description)).setText(furtherDescription);
        // Draws the starting expansion state; nothing is selected yet, so both buttons get full
        // opacity.
        updateView();
    }

    void setExpanded(boolean expanded) {
        isCollapsed = !expanded;
        updateView();
    }

    void toggleExpanded() {
        // Passes the current collapsed flag as the new expanded flag: a collapsed card (true)
        // expands, and an expanded one collapses.
        setExpanded(isCollapsed);
    }

    void collapse() {
        setExpanded(false);
    }

    void accept() {
        // Only the selected flags change here; call updateView or showAnswered to redraw.
        acceptButton.setSelected(true);
        declineButton.setSelected(false);
    }

    void decline() {
        acceptButton.setSelected(false);
        declineButton.setSelected(true);
    }

    /**
     * An answered card folds away, leaving room for the next one.
     */
    void showAnswered() {
        collapse();
    }

    /**
     * Shows or hides the body for the collapsed state and dims the button that was not chosen.
     */
    void updateView() {
        // GONE rather than INVISIBLE, so a collapsed card gives up the body's space in the layout.
        bodyView.setVisibility(isCollapsed ? View.GONE : View.VISIBLE);
        expandView.setImageResource(isCollapsed
                ? android.R.drawable.arrow_down_float : android.R.drawable.arrow_up_float);
        // Example: with accept selected and decline not, answered is true, so accept stays at
        // alpha 1 and decline drops to 0.5; with neither selected, both stay at 1.
        boolean answered = acceptButton.isSelected() || declineButton.isSelected();
        acceptButton.setAlpha(answered && !acceptButton.isSelected() ? 0.5f : 1f);
        declineButton.setAlpha(answered && !declineButton.isSelected() ? 0.5f : 1f);
    }
}
