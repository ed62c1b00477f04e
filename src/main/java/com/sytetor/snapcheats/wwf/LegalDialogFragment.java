package com.sytetor.snapcheats.wwf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sytetor.snapcheats.common.util.AnalyticsManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LegalDialogFragment extends DialogFragment {

    private static String ANALYTICS_NAME = "Legal Dialog";

    /**
     * Get legal notices from file
     *
     * @param activity The current Activity, used to get resources
     * @return The string to be appended to wherever
     */
    private static String getLegalNotices(Activity activity) {
        // Each line read gets a trailing newline. If reading fails partway, the lines already read
        // are kept and the error text is appended after them.
        InputStream inputStream = activity.getResources().openRawResource(R.raw.legal);
        InputStreamReader inputReader = new InputStreamReader(inputStream);
        BufferedReader bufReader = new BufferedReader(inputReader);
        String line;
        StringBuilder text = new StringBuilder();

        try {
            while ((line = bufReader.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
        } catch (IOException ex) {
            text.append("Error reading EULA File");
        } finally {
            try {
                bufReader.close();
            } catch (IOException ignored) {
            }
        }
        return text.toString();
    }

    public static LegalDialogFragment newInstance() {
        return new LegalDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.AppDialogTheme);
        // With cancel disabled, back presses and outside taps do not close the dialog; only the OK
        // button dismisses it.
        setCancelable(false);
        AnalyticsManager.sendScreenView(getActivity(), ANALYTICS_NAME);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_legal, container, false);

        //Configure various UI components, setting the default values, specifically, the link
        // text color to be what the theme uses for the default text color of links, and to configure
        // the privacy link to go to the correct site.
        TextView privacyLink = v.findViewById(R.id.tv_privacy_link);
        // The text is given the theme's default link colour so it looks like a link, even though
        // the click is handled by a listener.
        privacyLink.setTextColor(privacyLink.getLinkTextColors().getDefaultColor());
        privacyLink.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String privacyPolicyLink = "https://www.appmaker.example/privacy/apps";
            intent.setData(Uri.parse(privacyPolicyLink));
            getActivity().startActivity(intent);
        });

        TextView thirdPartyLegal = v.findViewById(R.id.tv_legal_notices);
        thirdPartyLegal.setText(getLegalNotices(getActivity()));

        //Finally, configure the button.
        Button okButton = v.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(view -> {
            dismiss();
        });
        return v;
    }
}
