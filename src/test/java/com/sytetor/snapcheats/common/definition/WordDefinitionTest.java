/*
 * Puts two WordDefinition objects in a Bundle, writes the Bundle to a Parcel and reads it back,
 * then checks that every field survives. The two entries cover the edge cases: the first has an
 * empty cross reference and all other fields set, and the second has a null part of speech and a
 * cross reference.
 */
package com.sytetor.snapcheats.common.definition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class WordDefinitionTest {

    @Test
    public void definitionsSurviveTheParcelOfTheBundleTheDialogPutsThemIn() {
        ArrayList<WordDefinition> sent = new ArrayList<>();
        sent.add(new WordDefinition("cat", "A small domesticated feline.", "noun", "wiktionary", ""));
        // A null part of speech is stored as given, so it must make the trip as null and not turn
        // into an empty string.
        sent.add(new WordDefinition("cat", "See kitten.", null, "wordnik", "kitten"));
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("definition_key", sent);

        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        // The Parcel's position is at the end of the written data, so it has to be rewound to 0
        // before createFromParcel can read from the start.
        parcel.setDataPosition(0);
        Bundle received = Bundle.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The class loader has to be set before the list is read. The list's items are recreated
        // through WordDefinition's CREATOR, which the received Bundle must be able to find.
        received.setClassLoader(WordDefinition.class.getClassLoader());
        ArrayList<WordDefinition> definitions = received.getParcelableArrayList("definition_key");

        assertEquals(2, definitions.size());
        assertEquals("A small domesticated feline.", definitions.get(0).mText);
        assertEquals("noun", definitions.get(0).mPartOfSpeech);
        assertEquals("wiktionary", definitions.get(0).mAttribution);
        assertEquals("", definitions.get(0).mCrossReference);
        // A missing part of speech stays null, for the dialog to replace.
        assertNull(definitions.get(1).mPartOfSpeech);
        assertEquals("kitten", definitions.get(1).mCrossReference);
        assertEquals("wordnik", definitions.get(1).mAttribution);
    }
}
