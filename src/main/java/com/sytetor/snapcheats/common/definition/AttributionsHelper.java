package com.sytetor.snapcheats.common.definition;

import android.content.Context;

import com.sytetor.snapcheats.common.R;

/**
 * Helper methods for retrieving attributions correlated to each source
 * used in the definition dialog.
 */
public class AttributionsHelper {

    /**
     * Returns the attributions string.
     *
     * @param attributionId The attribution source.
     * @param context       The application context.
     *
     * @return The attribution string to display in the dialog, or the source itself if it is not known.
     */
    public static String getAttributionsString(String attributionId, Context context) {
        String attributions;

        // attributionId must not be null, since a switch on a null String throws
        // NullPointerException. Unknown ids fall through to the default and are shown as given, so
        // a new source still gets some attribution text.
        switch (attributionId) {
            case "gcide":
                attributions = context.getResources().getString(R.string.gcide_attribution);
                break;
            case "wiktionary":
                attributions = context.getResources().getString(R.string.wiktionary_attribution);
                break;
            case "wordnik":
                attributions = context.getResources().getString(R.string.wordnik_attribution);
                break;
            case "wordnet":
                attributions = context.getResources().getString(R.string.wordnet_attribution);
                break;
            case "century":
                attributions = context.getResources().getString(R.string.century_attribution);
                break;
            case "wikipedia":
                attributions = context.getResources().getString(R.string.wikipedia_attribution);
                break;
            default:
                attributions = attributionId;
                break;
        }

        return attributions;
    }
}
