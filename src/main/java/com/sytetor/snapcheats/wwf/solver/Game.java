/*
 * Four game-variant constants; no data or behaviour is attached here.
 */
package com.sytetor.snapcheats.wwf.solver;

public enum Game {
    WWF1Game,
    WWF2Game,
    WWF3Game,
    WWFFBGame,
}
