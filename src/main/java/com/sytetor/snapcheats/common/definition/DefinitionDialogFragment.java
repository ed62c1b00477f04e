package com.sytetor.snapcheats.common.definition;

import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sytetor.snapcheats.common.R;
import com.sytetor.snapcheats.common.ui.GenericDialogFragment;
import com.sytetor.snapcheats.common.ui.PauseHandler;
import com.sytetor.snapcheats.common.util.AnalyticsManager;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The dialog that displays a word's definition.
 *
 * Definitions are grouped by part of speech, each followed by its attribution.
 */
public class DefinitionDialogFragment extends DialogFragment implements
        LoaderManager.LoaderCallbacks<ArrayList<WordDefinition>> {
    private String                      mWord;
    private DisableWordListener         mListener;
    private DefinitionHandler           mAsyncHandler = new DefinitionHandler();

    private static final int            DEFINITION_LOADER_ID    = 10;
    private static final int            DEFINITION_ID           = 11;
    private static final String         WORD_KEY                = "word_key";
    private static final String         DEFINITION_KEY          = "definition_key";
    private static final String         ANALYTICS_NAME          = "DefinitionDialogFragment";

    private static final String PROGRESS_DIALOG_KEY             = "progress_dialog_key";
    private static final String ERROR_DIALOG_KEY                = "error_dialog_key";

    /**
     * Delivers loaded definitions to the fragment, holding messages while it is paused.
     */
    private static class DefinitionHandler extends PauseHandler {
        /**
         * This is a static nested class, so the handler holds no implicit reference to the
         * fragment. The fragment is attached in onResume and cleared in onDestroy.
         */
        protected DefinitionDialogFragment        fragment;

        @Override
        final protected boolean storeMessage(Message msg) {
            return true;
        }

        final void setFragment(DefinitionDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        final protected void processMessage(Message msg) {
            // Once onDestroy has cleared the fragment, results that arrive late are dropped.
            if (msg.what == DEFINITION_ID && fragment != null) {
                Bundle bundle = msg.getData();
                ArrayList<WordDefinition> definitions = bundle.getParcelableArrayList(DEFINITION_KEY);
                fragment.setDefinition(definitions);
            }
        }
    }

    /**
     * Lookup and display the definition for the given word.
     *
     * @param word The word to lookup.
     */
    private void lookupDefinition(String word) {
        GenericDialogFragment.Builder builder = new GenericDialogFragment.Builder(getActivity());
        builder.setMessage(getActivity().getString(R.string.retrieving_definition));
        builder.setProgressBarVisible(true, true);
        // The dialog is shown under a fixed tag so that setDefinition can find and dismiss it. One
        // restored along with this dialog after recreation is kept rather than joined by a second.
        if (getFragmentManager().findFragmentByTag(PROGRESS_DIALOG_KEY) == null) {
            builder.create().show(getFragmentManager(), PROGRESS_DIALOG_KEY);
        }

        // The word is lowercased with the default locale. From here on mWord names the word on
        // display, which changes when a cross reference is followed.
        mWord = word.toLowerCase(Locale.getDefault());
        Bundle bundle = new Bundle();
        bundle.putString(WORD_KEY, mWord);

        // restartLoader replaces any earlier load under the same id, so following a cross
        // reference takes over from an unfinished lookup.
        getLoaderManager().restartLoader(DEFINITION_LOADER_ID, bundle, this).forceLoad();
    }

    /**
     * Creates a new instance of this dialog.
     *
     * @param word The word to lookup and display.
     *
     * @return A new definition dialog fragment.
     */
    public static DefinitionDialogFragment newInstance(String word) {
        DefinitionDialogFragment fragment = new DefinitionDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString(WORD_KEY, word);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Initialize the dialog class
     *
     * @param savedInstanceState If the fragment is being re-created from a previous saved state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppDialogTheme);

        AnalyticsManager.sendScreenView(getActivity(), ANALYTICS_NAME);
    }

    /**
     * Creates the dictionary lookup loader.
     *
     * @param id The identifier for the loader to be created.
     * @param args Any parameters defined for the loader.
     *
     * @return The created loader.
     */
    @Override
    public Loader<ArrayList<WordDefinition>> onCreateLoader(int id, Bundle args) {
        String word = args.getString(WORD_KEY);
        return new LookupDefinitionLoader(getActivity(), word);
    }

    /**
     * Creates the dialog view.
     *
     * @param inflater The inflater associated with this dialog.
     * @param container The container this dialog is inside.
     * @param savedInstanceState If the fragment is being re-created from a previous saved state.
     *
     * @return The inflated layout view this Fragment uses for its UI.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_definition, container, false);

        view.findViewById(R.id.imagebutton_wordnik).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.wordnik.com"));
                startActivity(intent);
            }
        });

        view.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });

        TextView textView = view.findViewById(R.id.disable_tv);
        SpannableString spanString = new SpannableString(textView.getText());
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        textView.setText(spanString);

        textView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // mListener is optional. Without one, tapping the disable text does nothing.
                if (mListener != null) {
                    mListener.disableWord(mWord);
                }
            }
        });

        // The lookup runs every time the view is created, including when the dialog is recreated.
        lookupDefinition(getArguments().getString(WORD_KEY));

        return view;
    }

    /**
     * Cleans up resources for the dialog.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching here means a message handled after destruction does not reach this fragment.
        mAsyncHandler.setFragment(null);
    }

    /**
     * Pauses all messages for this dialog.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Results that arrive while the fragment is paused are held by the handler and do not
        // touch the views.
        mAsyncHandler.pause();
    }

    /**
     * Processes all pending messages for this dialog.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The fragment must be attached before resume so that queued results are delivered to this
        // instance.
        mAsyncHandler.setFragment(this);
        mAsyncHandler.resume();
    }

    /**
     * Sets the definition of the associated word tied to this dialog.
     *
     * @param definitions The definitions as found by the lookup.
     */
    public void setDefinition(ArrayList<WordDefinition> definitions) {
        View view = getView();

        // The progress dialog is a separate fragment shown in lookupDefinition, so it is looked up
        // by its tag.
        DialogFragment progress = (DialogFragment) getFragmentManager().findFragmentByTag(PROGRESS_DIALOG_KEY);
        if (progress != null) {
            progress.dismiss();
        }

        TextView wordTextView = view.findViewById(R.id.textview_word);
        SpannableString spanString = new SpannableString(mWord);
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        wordTextView.setText(spanString);

        wordTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // mWord is read at click time, so the link opens the word currently shown.
                if (mWord != null) {
                    Uri uri = Uri.parse(String.format("https://www.wordnik.com/words/%s", mWord));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        });

        TextView textViewDef = view.findViewById(R.id.textview_definition);

        // A null list means the lookup timed out. An empty list means the word has no definition.
        if (definitions == null) {
            GenericDialogFragment.showErrorDialog(getActivity(), getString(R.string.error_definition_timeout_msg))
                    .show(getFragmentManager(), ERROR_DIALOG_KEY);

            AnalyticsManager.sendEvent(getActivity(), "definition", "timeout", mWord);
        } else if (definitions.size() > 0) {

            AnalyticsManager.sendEvent(getActivity(), "definition", "found", mWord);

            ArrayList<String> partsOfSpeech = new ArrayList<>();

            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

            // Definitions are grouped by part of speech in order of first appearance. The inner
            // loop emits every definition of that part, numbered from 1 within each group. For
            // example, noun, verb, noun gives noun 1 and 2, then verb 1.
            for (WordDefinition def : definitions) {
                if (def.mPartOfSpeech == null) {
                    // Null parts of speech are replaced in place in both loops, because the inner
                    // loop can reach entries the outer loop has not visited yet.
                    def.mPartOfSpeech = getString(R.string.unknown);
                }

                if (!partsOfSpeech.contains(def.mPartOfSpeech)) {
                    String partOfSpeech = String.format("%s-\n\n", def.mPartOfSpeech);
                    spannableStringBuilder.append(partOfSpeech);
                    // The italics cover the header except its last newline. For "noun-\n\n", 7
                    // characters, the span runs from length - 7 to length - 1.
                    spannableStringBuilder.setSpan(new StyleSpan(Typeface.ITALIC),
                            spannableStringBuilder.length() - partOfSpeech.length(),
                            spannableStringBuilder.length() - 1,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                    int count = 1;
                    for (WordDefinition insideDef : definitions) {
                        if (insideDef.mPartOfSpeech == null) {
                            insideDef.mPartOfSpeech = getString(R.string.unknown);
                        }

                        if (insideDef.mPartOfSpeech.equals(def.mPartOfSpeech)) {
                            String text = insideDef.mText;
                            String word = null;

                            if (insideDef.mCrossReference != null && !insideDef.mCrossReference.isEmpty()) {
                                word = insideDef.mCrossReference;
                                // The cross reference is quoted so it matches literally, and word
                                // boundaries keep it from matching inside longer words.
                                String regex = "\\b" + Pattern.quote(word) + "\\b";

                                Matcher m = Pattern.compile(regex).matcher(text);
                                spannableStringBuilder.append(String.format(Locale.getDefault(), "%d. %s\n", count, text));

                                // The anonymous ClickableSpan needs a separate final copy, because
                                // word is reassigned and so cannot be captured.
                                final String crossRef = word;
                                // Make every occurrence of the cross reference in the text a link to its definition
                                while (m.find()) {
                                    // The offsets are relative to text, which ends one character
                                    // before the end of the builder because of the trailing
                                    // newline. For the text "see foo" (7 characters), the text
                                    // starts at length - 8, so "foo" at m.start() 4 spans length -
                                    // 4 to length - 1.
                                    spannableStringBuilder.setSpan(new ClickableSpan() {
                                                                       @Override
                                                                       public void onClick(View view) {
                                                                           lookupDefinition(crossRef);
                                                                       }
                                                                   },
                                            spannableStringBuilder.length() - text.length() + m.start() - 1,
                                            spannableStringBuilder.length() - text.length() + m.end() - 1,
                                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                }
                            } else {
                                spannableStringBuilder.append(String.format(Locale.getDefault(), "%d. %s\n", count, text));
                            }

                            String sources = AttributionsHelper.getAttributionsString(insideDef.mAttribution, getActivity());
                            spannableStringBuilder.append(String.format(Locale.getDefault(), "%s\n\n", sources));
                            // Sources plus two newlines were just appended. length -
                            // sources.length() - 2 is the first source character, and length - 1
                            // leaves the last newline out. For "wordnik" (7 characters) the span
                            // is length - 9 to length - 1.
                            spannableStringBuilder.setSpan(new StyleSpan(Typeface.ITALIC),
                                    spannableStringBuilder.length() - sources.length() - 2,
                                    spannableStringBuilder.length() - 1,
                                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            // This uses the same range as the italic span and draws it at three
                            // quarters of the text size.
                            spannableStringBuilder.setSpan(new RelativeSizeSpan(0.75f),
                                    spannableStringBuilder.length() - sources.length() - 2,
                                    spannableStringBuilder.length() - 1,
                                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            count++;
                        }
                    }

                    spannableStringBuilder.append("\n");
                    partsOfSpeech.add(def.mPartOfSpeech);
                }
            }

            textViewDef.setText(spannableStringBuilder);
            textViewDef.setLinksClickable(true);
            // LinkMovementMethod is needed for the ClickableSpan cross-reference links to respond
            // to taps.
            textViewDef.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            textViewDef.setText(getString(R.string.word_not_found_msg));

            AnalyticsManager.sendEvent(getActivity(), "definition", "not_found", mWord);
        }

        ScrollView scrollView = view.findViewById(R.id.scrollview_definition);
        // Scrolling back to the top means a newly loaded definition, such as one reached through a
        // cross reference, is read from the start.
        scrollView.fullScroll(View.FOCUS_UP);
    }

    /**
     * Sets the listener for the DefinitionDialogFragment.
     *
     * @param listener The DisableWordListener for the DefinitionDialogFragment.
     */
    public void setListener(DisableWordListener listener) {
        mListener = listener;
    }

    /**
     * Called on callback for loader reset.
     *
     * @param loader The loader to be reset.
     */
    @Override
    public void onLoaderReset(Loader<ArrayList<WordDefinition>> loader) {
    }

    /**
     * Called on callback for loader finish.
     *
     * @param loader The loader that has finished.
     * @param data The definitions found by the loader.
     */
    @Override
    public void onLoadFinished(Loader<ArrayList<WordDefinition>> loader, ArrayList<WordDefinition> data) {
        // The result goes through the handler rather than straight to setDefinition, so it waits
        // while the fragment is paused. Null data is passed on and shown as a timeout.
        Message message = new Message();
        message.what = DEFINITION_ID;
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(DEFINITION_KEY, data);
        message.setData(bundle);
        mAsyncHandler.sendMessage(message);
    }
}
