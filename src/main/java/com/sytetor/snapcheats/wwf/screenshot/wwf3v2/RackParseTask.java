package com.sytetor.snapcheats.wwf.screenshot.wwf3v2;

import android.graphics.Bitmap;

import com.sytetor.snapcheats.common.board.BoardSquare;
import com.sytetor.snapcheats.wwf.screenshot.StatusBarMetrics;

import java.util.List;

/**
 * Wraps a single rack-tile parse so it can run as a Runnable. The constructor stores the array and
 * list arguments by reference, so results land in the caller's arrays.
 */
public final class RackParseTask implements Runnable {
    public final RackParser rackParser;

    public final Bitmap bitmap;
    public final int squareCount;
    public final StatusBarMetrics metrics;
    public final float scale;
    public final int rackSize;
    public final Bitmap[] tileBitmaps;
    public final List letterRatios;
    public final List[] unknownTileLists;
    public final BoardSquare[] rackSquares;

    public RackParseTask(RackParser rackParser, Bitmap bitmap, int squareCount, StatusBarMetrics metrics, float scale, int rackSize, Bitmap[] tileBitmaps, List letterRatios, List[] unknownTileLists, BoardSquare[] rackSquares) {
        this.rackParser = rackParser;
        this.bitmap = bitmap;
        this.squareCount = squareCount;
        this.metrics = metrics;
        this.scale = scale;
        this.rackSize = rackSize;
        this.tileBitmaps = tileBitmaps;
        this.letterRatios = letterRatios;
        this.unknownTileLists = unknownTileLists;
        this.rackSquares = rackSquares;
    }

    @Override
    public final void run() {
        RackParser.runParseRackTile(rackParser, bitmap, squareCount, metrics, scale, rackSize, tileBitmaps, letterRatios, unknownTileLists, rackSquares);
    }
}
