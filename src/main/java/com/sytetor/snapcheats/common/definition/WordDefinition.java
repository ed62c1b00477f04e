/*
 * A plain holder of five strings describing one definition, flattened to a Parcel and rebuilt from
 * it. The fields are package-private, so classes in the definition package read and change them
 * directly. Parceling writes the strings in a fixed order, and the private Parcel constructor
 * reads them back in that same order.
 */
package com.sytetor.snapcheats.common.definition;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One definition of a word as the lookup service returns it. It travels to the dialog inside a
 * message bundle, so it is Parcelable.
 */
public class WordDefinition implements Parcelable {
    String mWord;
    String mText;
    /**
     * Replaced by the dialog when null, so not final.
     */
    String mPartOfSpeech;
    String mAttribution;
    String mCrossReference;

    public WordDefinition(String word, String text, String partOfSpeech, String attribution, String crossReference) {
        mWord = word;
        mText = text;
        mPartOfSpeech = partOfSpeech;
        mAttribution = attribution;
        mCrossReference = crossReference;
    }

    /**
     * Must read in exactly the order that writeToParcel writes; since all five fields are strings,
     * swapping two lines would silently swap their values.
     */
    private WordDefinition(Parcel in) {
        mWord = in.readString();
        mText = in.readString();
        mPartOfSpeech = in.readString();
        mAttribution = in.readString();
        mCrossReference = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString returns it as null, so a missing field such as a
        // null part of speech survives the round trip.
        dest.writeString(mWord);
        dest.writeString(mText);
        dest.writeString(mPartOfSpeech);
        dest.writeString(mAttribution);
        dest.writeString(mCrossReference);
    }

    @Override
    public int describeContents() {
        // Zero because no field is a file descriptor.
        return 0;
    }

    /**
     * Parcelable requires this public static field named CREATOR; the system uses it to rebuild
     * single instances and arrays when unparceling.
     */
    public static final Parcelable.Creator<WordDefinition> CREATOR = new Parcelable.Creator<WordDefinition>() {
        @Override
        public WordDefinition createFromParcel(Parcel in) {
            return new WordDefinition(in);
        }

        @Override
        public WordDefinition[] newArray(int size) {
            return new WordDefinition[size];
        }
    };
}
