/*
 * Runs a non-cancelable dialog that shows each unrecognised tile image in turn and lets the user
 * name it with a generated keyboard of 26 letters, a blank key and a remove key. The game and tile
 * list come from the arguments written by newInstance; mCounter, the index of the tile on screen,
 * survives recreation through the saved state. onCreateView builds the keyboard around one shared
 * TileClickListener and shows the first tile. Each click resolves the current tile and fades out;
 * NextLetterAnimationListener then calls setNextUnknownLetter, which fades the next tile in or,
 * past the end, calls onResolvedComplete.
 */
package com.sytetor.snapcheats.wwf.screenshot;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.sytetor.snapcheats.common.ui.SquareButton;
import com.sytetor.snapcheats.common.util.AnalyticsManager;
import com.sytetor.snapcheats.wwf.R;
import com.sytetor.snapcheats.wwf.solver.Game;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

public class UnknownTileDialogFragment extends DialogFragment {

    private static final String ANALYTICS_NAME = "UnknownTileDialogFragment";

    private static final String SELECTED_GAME_KEY = "selected_game_key";
    private static final String UNKNOWN_TILES_KEY = "unknown_tiles_key";
    private static final String COUNTER_KEY = "counter_key";

    /**
     * Selects the image-processing branch in TileClickListener; read from the arguments on every
     * onCreate.
     */
    Game mGame;
    /**
     * Tiles to resolve, in order; taken from the arguments, so the list is unchanged after
     * recreation while mCounter records progress.
     */
    ArrayList<UnknownTile> mUnknownTiles;
    /**
     * Index of the tile currently shown. TileClickListener reads and advances it; it is never
     * reset, and it is kept across recreation.
     */
    int mCounter = 0;

    ResolvedTileListener mListener;

    /**
     * An instance field, so a recreated fragment gets a new id and gives it to the blank key it
     * builds; setNextUnknownLetter finds that key by this id.
     */
    private final int BLANK_TILE_BUTTON_ID = ViewCompat.generateViewId();

    /**
     * Stores the game in its string form and the tiles as a parcelable list; onCreate reverses
     * both, so Game.valueOf must accept the stored string.
     */
    public static UnknownTileDialogFragment newInstance(Game game, ArrayList<UnknownTile> unknownTiles) {
        UnknownTileDialogFragment fragment = new UnknownTileDialogFragment();
        Bundle args = new Bundle();
        args.putString(SELECTED_GAME_KEY, game.toString());
        args.putParcelableArrayList(UNKNOWN_TILES_KEY, unknownTiles);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the tile at mCounter in the given root view, or ends the session once the index has
     * passed the last tile; called from onCreateView and after each fade-out.
     */
    void setNextUnknownLetter(View view) {
        // Check to see if we're done.
        if (mCounter >= mUnknownTiles.size()) {
            if (mListener != null) {
                mListener.onResolvedComplete();
            }
            return;
        }

        // Update the counter.
        final TextView textViewUnknownTileCounter = view.findViewById(R.id.textview_unknown_tile_counter);
        // One-based for display: with mCounter at 0 and four tiles, the label reads 1/4.
        textViewUnknownTileCounter.setText(String.format(Locale.getDefault(), "%d/%d", mCounter + 1, mUnknownTiles.size()));

        // Show the unknown tile.
        final ImageView imageViewUnknownTile = view.findViewById(R.id.imageview_unknown_tile);
        // On a read failure the error is only printed and the image view keeps whatever it showed
        // before.
        try {
            final InputStream tileStream = getActivity().openFileInput(mUnknownTiles.get(mCounter).mFilename);
            final Bitmap unknownTileBitmap = BitmapFactory.decodeStream(tileStream);
            tileStream.close();
            imageViewUnknownTile.setImageBitmap(unknownTileBitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Hide (or show) the "Blank tile" button.
        final View blankButton = view.findViewById(BLANK_TILE_BUTTON_ID);
        if (blankButton != null) {
            // Hidden for tiles that came from the board, so such a tile can only be named with a
            // letter or removed.
            blankButton.setVisibility(mUnknownTiles.get(mCounter).mIsBoardTile ? View.GONE : View.VISIBLE);
        }

        // Animate.
        final RelativeLayout animatedLayout = view.findViewById(R.id.layout_unknown_animated);
        final Animation animFadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        animatedLayout.startAnimation(animFadeIn);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppDialogTheme);
        // Back presses and outside touches do not dismiss the dialog.
        setCancelable(false);

        // Arguments survive recreation, so the game and tiles always come from them; only the
        // counter comes from the saved state, which keeps already resolved and deleted tiles from
        // showing again.
        mGame = Game.valueOf(getArguments().getString(SELECTED_GAME_KEY));
        mUnknownTiles = getArguments().getParcelableArrayList(UNKNOWN_TILES_KEY);
        if (savedInstanceState != null) {
            mCounter = savedInstanceState.getInt(COUNTER_KEY);
        }

        AnalyticsManager.sendScreenView(getActivity(), ANALYTICS_NAME);
        // The total tile count is sent as the event label.
        AnalyticsManager.sendEvent(getActivity(), "unknown_tile", "total",
                String.format(Locale.getDefault(), "%d", mUnknownTiles.size()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.dialog_unknown_tile, parent, false);

        // Build game keyboard.
        final TableLayout tableLayout = rootView.findViewById(R.id.layout_unknown_tile_keyboard);

        final char[] letters = new char[] {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
                'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};
        int letterIndex = 0;
        TableRow tableRow = null;
        TileClickListener tileClickListener = new TileClickListener(this, rootView);

        // Letters go six to a row: 26 letters give rows of 6, 6, 6, 6 and 2, and tableRow ends up
        // pointing at that last, short row.
        while (letterIndex < letters.length) {

            tableRow = new TableRow(getActivity());
            tableRow.setGravity(Gravity.CENTER);
            ViewGroup.LayoutParams tableRowParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            tableRow.setLayoutParams(tableRowParams);

            // Each tableRow can hold up to 6 letters.
            for (int j = 0; j < 6 && letterIndex < letters.length; ++j, ++letterIndex) {
                final SquareButton button = new SquareButton(getActivity());
                button.setBackgroundResource(R.drawable.button_generic);
                button.setText(String.valueOf(letters[letterIndex]));
                button.setTag(String.valueOf(letters[letterIndex]));
                button.setTextColor(Color.BLACK);
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimensionPixelSize(R.dimen.medium_font_size));
                button.setGravity(Gravity.CENTER);
                button.setOnClickListener(tileClickListener);
                TableRow.LayoutParams buttonLayoutParams = new TableRow.LayoutParams(
                        (int) getActivity().getResources().getDimension(R.dimen.unknown_tile_size),
                        (int) getActivity().getResources().getDimension(R.dimen.unknown_tile_size));
                int margin = (int) getActivity().getResources().getDimension(R.dimen.touch_of_margin);
                buttonLayoutParams.setMargins(margin, margin, margin, margin);
                tableRow.addView(button, buttonLayoutParams);
            }

            tableLayout.addView(tableRow);
        }

        // Add action buttons
        if (tableRow != null) {
            // Blank
            final SquareButton blankButton = new SquareButton(getActivity());
            // The blank and remove keys join the last letter row, filling it to four keys.
            blankButton.setId(BLANK_TILE_BUTTON_ID);
            blankButton.setBackgroundResource(R.drawable.button_generic);
            blankButton.setText("");
            // An empty label with the tag "." makes this the key that reports a blank tile.
            blankButton.setTag(String.valueOf('.'));
            blankButton.setTextColor(Color.BLACK);
            blankButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimensionPixelSize(R.dimen.medium_font_size));
            blankButton.setGravity(Gravity.CENTER);
            blankButton.setOnClickListener(tileClickListener);
            TableRow.LayoutParams actionButtonLayoutParams = new TableRow.LayoutParams(
                    (int) getActivity().getResources().getDimension(R.dimen.unknown_tile_size),
                    (int) getActivity().getResources().getDimension(R.dimen.unknown_tile_size));
            int margin = (int) getActivity().getResources().getDimension(R.dimen.touch_of_margin);
            actionButtonLayoutParams.setMargins(margin, margin, margin, margin);
            tableRow.addView(blankButton, actionButtonLayoutParams);

            // Remove
            final SquareButton removeButton = new SquareButton(getActivity());
            removeButton.setBackgroundResource(R.drawable.board_unknown_dialog_remove_tile);
            removeButton.setText(String.valueOf(' '));
            removeButton.setTag(String.valueOf(' '));
            removeButton.setTextColor(Color.BLACK);
            removeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimensionPixelSize(R.dimen.medium_font_size));
            removeButton.setGravity(Gravity.CENTER);
            removeButton.setOnClickListener(tileClickListener);
            // Reuses the blank key's layout params, so both action keys match the letter keys'
            // size and margins.
            tableRow.addView(removeButton, actionButtonLayoutParams);
        }

        // Let's roll!
        setNextUnknownLetter(rootView);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Needed because each resolved tile's file is deleted; restarting at 0 would try to open
        // files that no longer exist.
        outState.putInt(COUNTER_KEY, mCounter);
    }

    public void setResolvedTileListener(ResolvedTileListener listener) {
        // Not kept in the saved state, so a recreated fragment has no listener until this is
        // called again.
        this.mListener = listener;
    }
}
