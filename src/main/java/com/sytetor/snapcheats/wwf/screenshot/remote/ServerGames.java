/*
 * Lists the game ids the recognition server uses, exchanged as constant ordinals, and maps the
 * app's Game values onto them.
 */
package com.sytetor.snapcheats.wwf.screenshot.remote;

import com.sytetor.snapcheats.wwf.solver.Game;

public enum ServerGames {
    WWF2,
    WWF_FACEBOOK,
    WWF_CLASSIC,
    WWF;

    /**
     * WWF3Game and any unlisted Game map to WWF2, ordinal 0; reordering the constants changes
     * every wire value.
     */
    public static int localWwfEnumToServerEnum(Game gameType) {
        switch (gameType) {
            case WWF2Game:
                return WWF.ordinal();
            case WWF1Game:
                return WWF_CLASSIC.ordinal();
            case WWFFBGame:
                return WWF_FACEBOOK.ordinal();
            case WWF3Game:
            default:
                return WWF2.ordinal();
        }
    }
}
