/*
 * Checks that an UnknownTile written to a Parcel and read back through its CREATOR keeps its bonus
 * value.
 */
package com.sytetor.snapcheats.wwf.screenshot;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.sytetor.snapcheats.common.solver.BonusValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnknownTileTest {
    @Test
    public void aParcelledTileKeepsItsBonus() {
        Parcel parcel = Parcel.obtain();
        new UnknownTile("0UBoardTile.png", 3, 4, true, false, false, BonusValue.TW_BONUS).writeToParcel(parcel, 0);
        // Rewinds the parcel so the read starts at the first written field instead of at the end
        // of the data.
        parcel.setDataPosition(0);
        assertEquals(BonusValue.TW_BONUS, UnknownTile.CREATOR.createFromParcel(parcel).mBonusValue);
        parcel.recycle();
    }
}
