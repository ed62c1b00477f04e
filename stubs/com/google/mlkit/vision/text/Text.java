// Stand-in for ML Kit's Text (the recognized text).
package com.google.mlkit.vision.text;

public class Text {
    private final String mText;

    Text(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
