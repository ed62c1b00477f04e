/*
 * Screen for viewing and editing the user's custom dictionary. When the entry box is empty it
 * lists added and removed words. When text is entered it shows the solver's prefix matches and,
 * for non-words of two or more letters, an add-word button. Taps open GenericDialogFragment
 * confirmations, and every answer arrives in onButtonPress, routed by dialog tag. Changes go
 * through the CustomDictionaryManager singleton, after which updateModifiedWords or
 * textViewChanged rebuilds what is shown. mWordToBeModified carries the word from the tap that
 * opens a confirmation to the button press that acts on it.
 */
package com.sytetor.snapcheats.wwf;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.sytetor.snapcheats.common.definition.DefinitionDialogFragment;
import com.sytetor.snapcheats.common.definition.DisableWordListener;
import com.sytetor.snapcheats.common.solver.CustomDictionaryManager;
import com.sytetor.snapcheats.common.ui.GenericDialogFragment;
import com.sytetor.snapcheats.common.util.AnalyticsManager;
import com.sytetor.snapcheats.wwf.solver.WwfWordScore;
import com.sytetor.snapcheats.wwf.ui.DictionaryManagementModifiedWordsListAdapter;
import com.sytetor.snapcheats.wwf.ui.DictionaryManagementSearchListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * onButtonPress tells dialogs apart only by the tag passed to show, so each tag constant must stay
 * distinct.
 */
public class DictionaryManagementActivity extends OrientationAwareActivity implements DisableWordListener, GenericDialogFragment.GenericDialogFragmentListener{
    /**
     * Each dialog is shown under one of these tags and matched in onButtonPress. WORD_ADDED and
     * WORD_MODIFIED have no branch there, so their buttons trigger nothing further.
     */
    private static final String DISABLE_WORD_CONFIRMATION_DIALOG_KEY = "disable_word_confirmation_dialog";
    private static final String MODIFY_WORD_CONFIRMATION_DIALOG_KEY = "modify_word_confirmation_dialog";
    private static final String WORD_DISABLED_DIALOG_TAG = "word_disabled_dialog";
    private static final String WORD_MODIFIED_DIALOG_KEY = "word_modified_dialog";
    private static final String WORD_ADDED_DIALOG_KEY = "word_added_dialog";


    private static final String DEFINITION_DIALOG_KEY = "definition_dialog_key";

    /**
     * Bundle key under which mWordToBeModified is saved and restored across recreation.
     */
    private static final String CURRENT_WORD_TO_BE_MODIFIED_STRING = "current_word_to_be_modified";
    private Group mAddWordGroup;
    private Group mSearchGroup;
    private EditText mEditTextView;
    private TextView mModificationsTextView;
    private TextView mNoModificationsTextView;
    private ListView mModifiedWordsListView;
    private ListView mSearchListView;
    private DictionaryManagementModifiedWordsListAdapter mModifiedAdapter;
    private DictionaryManagementSearchListAdapter mSearchAdapter;
    private Button mAddWordButton;
    private TextView mWordTextView;
    /**
     * Current prefix matches. This list is replaced by a new one each time a search completes, and
     * search-list taps index into it.
     */
    private List<String> mSearchResults = new ArrayList<String>();
    /**
     * Added and removed words shown when the entry box is empty. The same instance is handed to
     * the adapter and is refilled in place rather than replaced.
     */
    private List<String> mModifiedWords = new ArrayList<String>();
    /**
     * Word awaiting a confirmation answer. It is set before a confirmation dialog is shown and
     * read when onButtonPress handles the answer.
     */
    private String mWordToBeModified;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dictionary_management);
        mAddWordGroup = findViewById(R.id.add_word_group);
        mSearchGroup = findViewById(R.id.search_group);

        mEditTextView = findViewById(R.id.word_entry_et);
        // Keeps the input to upper-case letters only: lower-case letters are replaced with their
        // upper-case form, and every other character is deleted.
        mEditTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                //Only allow characters which match the tiles
                boolean changesMade = false;
                for (int i=0;i<s.length();i++) {
                    char charAt = s.charAt(i);
                    if (Character.isLetter(charAt) && !Character.isUpperCase(charAt)) {
                        changesMade = true;
                        // Editing the Editable inside afterTextChanged calls this watcher again on
                        // the new text, so each fix-up causes a nested pass.
                        s.replace(i, i+1, String.valueOf(Character.toUpperCase(charAt)));
                    } else if (!Character.isLetter(charAt)) {
                        changesMade = true;
                        s = s.delete(i, i+1);
                    }
                }

                // Only a pass that found nothing to change refreshes the screen, so the search
                // runs once, from the nested pass that sees the cleaned text. Example: typing "q"
                // is replaced by "Q"; the nested pass sees "Q" unchanged and calls
                // textViewChanged, while the outer pass skips it.
                if (!changesMade) {
                    textViewChanged();
                }
            }
        });

        mModificationsTextView = findViewById(R.id.modifications_tv);
        mNoModificationsTextView = findViewById(R.id.no_modifications_tv);
        mModifiedAdapter = new DictionaryManagementModifiedWordsListAdapter(this, mModifiedWords);
        mModifiedWordsListView = findViewById(R.id.managed_words_lv);
        mModifiedWordsListView.setAdapter(mModifiedAdapter);
        mModifiedWordsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Records the tapped word so the confirmation answer, which arrives later in
                // onButtonPress, knows which word to toggle.
                mWordToBeModified = mModifiedWords.get(position);

                //Analytics
                AnalyticsManager.sendEvent(DictionaryManagementActivity.this, "user_interaction","modified_word_pressed", mWordToBeModified);

                boolean isWordRemoved = CustomDictionaryManager.getInstance(DictionaryManagementActivity.this).isWordRemoved(mWordToBeModified);

                // A listed word that is not removed is offered for disabling, and a removed one
                // for re-enabling. Example: a word in the removed set gives isWordRemoved true and
                // willDisable false, so the enable title and message are used.
                boolean willDisable = !isWordRemoved;

                String title =  DictionaryManagementActivity.this.getString((willDisable) ? R.string.disable_word_confirm : R.string.enable_word_confirm);
                String message =  String.format((willDisable) ? DictionaryManagementActivity.this.getString(R.string.disable_word_confirm_msg) : DictionaryManagementActivity.this.getString(R.string.enable_word_confirm_msg),mWordToBeModified.toUpperCase());
                GenericDialogFragment.Builder builder = new GenericDialogFragment.Builder(DictionaryManagementActivity.this);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setPositiveButton(DictionaryManagementActivity.this.getString(R.string.yes));
                builder.setNegativeButton(DictionaryManagementActivity.this.getString(R.string.no));
                // The answer comes back to onButtonPress under
                // MODIFY_WORD_CONFIRMATION_DIALOG_KEY.
                builder.create().show(DictionaryManagementActivity.this.getFragmentManager(), MODIFY_WORD_CONFIRMATION_DIALOG_KEY);
            }
        });
        mWordTextView = findViewById(R.id.word_tv);
        mAddWordButton = findViewById(R.id.add_word_btn);
        mAddWordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Add the word to the custom dictionary
                String wordToAdd = mEditTextView.getText().toString();
                // The text has already been upper-cased and stripped to letters by the watcher
                // above.
                CustomDictionaryManager.getInstance(DictionaryManagementActivity.this).addWord(wordToAdd, DictionaryManagementActivity.this);
                // Re-checks whether the entered text is a word and re-runs the search, now that
                // the dictionary has changed.
                textViewChanged(); //This should refresh the textview

                GenericDialogFragment.Builder builder = new GenericDialogFragment.Builder(DictionaryManagementActivity.this);
                builder.setTitle(DictionaryManagementActivity.this.getString(R.string.word_added));
                builder.setMessage(String.format(DictionaryManagementActivity.this.getString(R.string.word_added_msg),wordToAdd.toUpperCase()));
                builder.setDismissButton(DictionaryManagementActivity.this.getString(R.string.ok));
                // Shown with only a dismiss button; its tag has no branch in onButtonPress.
                builder.create().show(DictionaryManagementActivity.this.getFragmentManager(), WORD_ADDED_DIALOG_KEY);
            }
        });

        mSearchAdapter = new DictionaryManagementSearchListAdapter(this, mSearchResults);
        mSearchListView = findViewById(R.id.search_results_lv);
        mSearchListView.setAdapter(mSearchAdapter);
        mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String word = mSearchResults.get(position);

                // The definition dialog reports a disable request back through this activity's
                // disableWord.
                DefinitionDialogFragment frag = DefinitionDialogFragment.newInstance(word);
                frag.setListener(DictionaryManagementActivity.this);
                frag.show(DictionaryManagementActivity.this.getFragmentManager(), DEFINITION_DIALOG_KEY);
            }
        });

        // Fills the modified-words list for the initial state, in which the entry box is empty.
        updateModifiedWords();
    }

    @Override
    protected void onRestoreInstanceState(@androidx.annotation.NonNull Bundle savedInstanceState) {
        // Restores the word a still-open confirmation refers to after the activity is recreated;
        // without it, onButtonPress would act on null.
        mWordToBeModified = savedInstanceState.getString(CURRENT_WORD_TO_BE_MODIFIED_STRING);

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@androidx.annotation.NonNull Bundle outState) {
        outState.putString(CURRENT_WORD_TO_BE_MODIFIED_STRING, mWordToBeModified);

        super.onSaveInstanceState(outState);
    }

    /**
     * Shows or hides the heading, the empty label and the list together. A caller that shows the
     * group must then call updateModifiedWords so the empty label is hidden again when there are
     * words.
     */
    private void setVisibilityOfModifiedGroup(int visibility) {
        mModificationsTextView.setVisibility(visibility);
        mNoModificationsTextView.setVisibility(visibility);
        mModifiedWordsListView.setVisibility(visibility);
    }

    /**
     * Switches between search mode for non-empty text and modified-words mode for empty text.
     */
    private void textViewChanged() {
        final String enteredText = mEditTextView.getText().toString();
        if (enteredText.length() > 0) {
            // Search mode hides the modified-words group and shows the search group before any
            // results arrive.
            setVisibilityOfModifiedGroup(View.GONE);
            mSearchGroup.setVisibility(View.VISIBLE);
            mWordTextView.setText(enteredText);
            SnapAssistWwfApplication app = (SnapAssistWwfApplication) getApplicationContext();
            boolean isWord = app.getSolver().isWord(enteredText);
            // The add button appears only for text of at least two letters that the solver does
            // not accept as a word. Example: two rejected letters show it, but a single letter
            // never does.
            if (!isWord && enteredText.length() >= 2) {
                mAddWordGroup.setVisibility(View.VISIBLE);
            } else {
                mAddWordGroup.setVisibility(View.GONE);
            }

            //update the contents of the search list view
            Thread thread = new Thread() {
                @Override
                public void run() {
                    // Runs on a new background thread so the solver's prefix search does not block
                    // the UI thread; each refresh starts its own thread.
                    SnapAssistWwfApplication app = (SnapAssistWwfApplication) getApplicationContext();
                    final List<String> searchResults = app.getSolver().findWordsBeginningWith(enteredText, new WwfWordScore(false));

                    // Views and list fields are touched only on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A search that ends after the text has changed again is dropped.
                            if (!enteredText.equals(mEditTextView.getText().toString())) {
                                return;
                            }
                            mSearchResults = searchResults;
                            // An empty result hides the search group and leaves the adapter
                            // holding its previous results.
                            if (mSearchResults.size() == 0) {
                                mSearchGroup.setVisibility(View.GONE);
                            } else {
                                mSearchGroup.setVisibility(View.VISIBLE);
                                mSearchAdapter.setResults(mSearchResults);
                                mSearchAdapter.notifyDataSetChanged();
                                // Scrolls the list back to the top for the new results.
                                mSearchListView.setSelectionAfterHeaderView();
                            }
                        }
                    });
                }
            };
            thread.start();
        } else {
            // Empty text returns to modified-words mode. updateModifiedWords runs after the group
            // is made visible, so it can hide the no-modifications label again when words exist.
            setVisibilityOfModifiedGroup(View.VISIBLE);
            mAddWordGroup.setVisibility(View.GONE);
            mSearchGroup.setVisibility(View.GONE);

            //update the contents of the list view of modified words
            updateModifiedWords();
        }
    }


    private void updateModifiedWords() {
        // Clears and refills the shared list instead of replacing it, so the adapter and the click
        // listener keep reading the same instance.
        mModifiedWords.clear();
        mModifiedWords.addAll(CustomDictionaryManager.getInstance(this).getAddedWords());
        mModifiedWords.addAll(CustomDictionaryManager.getInstance(this).getRemovedWords());
        // Added and removed words are merged into one list in natural String order.
        Collections.sort(mModifiedWords);
        // The no-modifications label is visible only when both sets are empty.
        mNoModificationsTextView.setVisibility((mModifiedWords.size() == 0) ? View.VISIBLE : View.GONE);
        mModifiedAdapter.setResults(mModifiedWords);
        mModifiedAdapter.notifyDataSetChanged();
        mModifiedWordsListView.setSelectionAfterHeaderView();
    }

    @Override
    public void disableWord(final String word) {
        // Stored for the answer to the disable confirmation, which onButtonPress handles under
        // DISABLE_WORD_CONFIRMATION_DIALOG_KEY.
        mWordToBeModified = word;

        GenericDialogFragment.Builder builder = new GenericDialogFragment.Builder(this);
        builder.setTitle(getString(R.string.disable_word_confirm));
        builder.setMessage(String.format(getString(R.string.disable_word_confirm_msg),word));
        builder.setPositiveButton(getString(R.string.yes));
        builder.setNegativeButton(getString(R.string.no));
        builder.create().show(getFragmentManager(), DISABLE_WORD_CONFIRMATION_DIALOG_KEY);
    }

    @Override
    public void onButtonPress(String dialogTag, GenericDialogFragment.GenericDialogFragmentButton buttonId) {
        // Negative answers fall through every branch and change nothing.
        if (dialogTag.equals(DISABLE_WORD_CONFIRMATION_DIALOG_KEY)) {
            if (buttonId == GenericDialogFragment.GenericDialogFragmentButton.POSITIVE_BUTTON) {
                //Analytics
                AnalyticsManager.sendEvent(this, "user_interaction","disable_button_confirmed", mWordToBeModified);

                //Remove word
                CustomDictionaryManager.getInstance(this).removeWord(mWordToBeModified, this);

                //Show disabled word dialog
                GenericDialogFragment.Builder builder = new GenericDialogFragment.Builder(this);
                // The result dialog reuses the disable title; pressing its button reaches the
                // WORD_DISABLED_DIALOG_TAG branch below.
                builder.setTitle(getString(R.string.disable_word_confirm));
                builder.setMessage(String.format(getString(R.string.disable_word_confirmed_msg), mWordToBeModified));
                builder.setNeutralButton(getString(R.string.ok));
                builder.create().show(getFragmentManager(), WORD_DISABLED_DIALOG_TAG);
            }
        } else if (dialogTag.equals(WORD_DISABLED_DIALOG_TAG)) {
            //Dismiss the definition dialog if it is showing
            DefinitionDialogFragment frag = (DefinitionDialogFragment) getFragmentManager().findFragmentByTag(DEFINITION_DIALOG_KEY);
            // Any button on the disabled-word dialog leads here. The definition dialog is closed
            // if it is still showing, since its word is now disabled, and the search is then
            // refreshed.
            if (frag != null) {
                frag.dismiss();
            }

            //Refresh the search list view
            textViewChanged();
        } else if (dialogTag.equals(MODIFY_WORD_CONFIRMATION_DIALOG_KEY)) {
            if (buttonId == GenericDialogFragment.GenericDialogFragmentButton.POSITIVE_BUTTON) {
                //Analytics
                AnalyticsManager.sendEvent(this, "user_interaction","modified_word_confirmed", mWordToBeModified);

                //First determine if this was a removed word as the user selected it to be added back or should be removed
                boolean isWordRemoved = CustomDictionaryManager.getInstance(this).isWordRemoved(mWordToBeModified);
                // Removed status is read again at confirm time instead of reusing the value from
                // the tap, so the action matches the dictionary's current state.
                if (isWordRemoved) {
                    CustomDictionaryManager.getInstance(this).addWord(mWordToBeModified, this);
                } else {
                    //An added or base word is being disabled
                    CustomDictionaryManager.getInstance(this).removeWord(mWordToBeModified, this);
                }

                //Update the modified list
                updateModifiedWords();

                // The list has just been rebuilt with the word's new state. The title and message
                // follow the action taken: isWordRemoved true means the word was re-enabled.
                String title =  DictionaryManagementActivity.this.getString((isWordRemoved) ? R.string.enable_word_confirm : R.string.disable_word_confirm);
                String message =  String.format((isWordRemoved) ? DictionaryManagementActivity.this.getString(R.string.enable_word_confirmed_msg) : DictionaryManagementActivity.this.getString(R.string.disable_word_confirmed_msg),mWordToBeModified.toUpperCase());
                GenericDialogFragment.Builder builder = new GenericDialogFragment.Builder(DictionaryManagementActivity.this);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setDismissButton(DictionaryManagementActivity.this.getString(R.string.ok));
                builder.create().show(DictionaryManagementActivity.this.getFragmentManager(), WORD_MODIFIED_DIALOG_KEY);
            }
        }
    }
}
