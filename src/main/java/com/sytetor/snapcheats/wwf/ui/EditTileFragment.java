/*
 * Dialog that collects one tile edit and reports it to an EditTileListener. newInstance stores the
 * board/rack flag, the custom-board flag and the current bonus as arguments. onCreateView reads
 * them to show either the blank checkbox or the blank button, to show or hide the bonus spinner,
 * and to build 26 letter buttons. Every choice goes through answer, which reads the spinner at tap
 * time.
 */
package com.sytetor.snapcheats.wwf.ui;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.Spinner;

import com.sytetor.snapcheats.common.solver.BonusValue;
import com.sytetor.snapcheats.wwf.R;

/**
 * Lets the user pick the letter of a board or rack tile: A-Z, a blank, or clear (' '). A bonus
 * can be picked only for custom boards. Any close other than a choice reports onEditCancel.
 */
public class EditTileFragment extends DialogFragment {
    private static final String IS_BOARD_TILE_KEY = "is_board_tile";
    private static final String IS_CUSTOM_BOARD_KEY = "is_custom_board";
    private static final String BONUS_KEY = "bonus";

    /**
     * Set by setEditTileListener; while it is null, choices and cancels are dropped without
     * effect.
     */
    private EditTileListener mListener;

    public static EditTileFragment newInstance(boolean isBoardTile, boolean isCustomBoard, BonusValue bonus) {
        EditTileFragment fragment = new EditTileFragment();
        Bundle args = new Bundle();
        args.putBoolean(IS_BOARD_TILE_KEY, isBoardTile);
        args.putBoolean(IS_CUSTOM_BOARD_KEY, isCustomBoard);
        args.putSerializable(BONUS_KEY, bonus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_edit_tile, container, false);
        final boolean isBoardTile = getArguments().getBoolean(IS_BOARD_TILE_KEY);
        final boolean isCustomBoard = getArguments().getBoolean(IS_CUSTOM_BOARD_KEY);
        // bonus must not be null, since its ordinal selects the spinner item below.
        final BonusValue bonus = (BonusValue) getArguments().getSerializable(BONUS_KEY);

        // On the board a blank is a letter with the blank flag; in the rack it is the letter '.'.
        final CheckBox blankCheckBox = view.findViewById(R.id.edit_tile_blank_cb);
        blankCheckBox.setVisibility(isBoardTile ? View.VISIBLE : View.GONE);
        Button blankButton = view.findViewById(R.id.edit_tile_blank_button);
        blankButton.setVisibility(isBoardTile ? View.GONE : View.VISIBLE);

        final Spinner bonusSpinner = view.findViewById(R.id.edit_tile_bonus_spinner);
        bonusSpinner.setVisibility(isCustomBoard ? View.VISIBLE : View.GONE);
        bonusSpinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, BonusValue.values()));
        // The adapter lists BonusValue.values() in declaration order, so the ordinal is also the
        // item's position.
        bonusSpinner.setSelection(bonus.ordinal());

        GridLayout letters = view.findViewById(R.id.edit_tile_letters);
        for (char c = 'A'; c <= 'Z'; c++) {
            final char letter = c;
            Button button = new Button(getActivity());
            button.setText(String.valueOf(letter));
            // Both minimum widths are cleared so the 26 buttons can shrink to fit the grid's
            // columns.
            button.setMinWidth(0);
            button.setMinimumWidth(0);
            // The blank flag is read when the letter is tapped, so checking the box after the
            // dialog opens still counts; for rack tiles the box is hidden and stays unchecked.
            button.setOnClickListener(v -> answer(letter, blankCheckBox.isChecked(), bonusSpinner));
            letters.addView(button);
        }
        // A rack blank is reported as '.' with isBlank true, whatever letter the rack later gives
        // it.
        blankButton.setOnClickListener(v -> answer('.', true, bonusSpinner));
        // A space with isBlank false empties the tile.
        view.findViewById(R.id.edit_tile_clear_button).setOnClickListener(v -> answer(' ', false, bonusSpinner));
        // The cancel button reports through onCancel, so it sends onEditCancel just as a back
        // press or an outside tap does.
        view.findViewById(R.id.edit_tile_cancel_button).setOnClickListener(v -> onCancel(getDialog()));

        return view;
    }

    private void answer(char letter, boolean isBlank, Spinner bonusSpinner) {
        if (mListener != null) {
            // A hidden spinner still holds the bonus passed in, so on a non-custom board the
            // original bonus is reported back unchanged.
            mListener.onEditTile(letter, isBlank, (BonusValue) bonusSpinner.getSelectedItem());
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mListener != null) {
            mListener.onEditCancel();
        }
    }

    public void setEditTileListener(EditTileListener listener) {
        mListener = listener;
    }
}
