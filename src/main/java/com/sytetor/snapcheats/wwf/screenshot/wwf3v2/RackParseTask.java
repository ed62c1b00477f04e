/*
 * Wraps the parsing of one rack tile as a Runnable, so each tile can be handed to a thread or
 * executor. run forwards every captured argument unchanged to RackParser.runParseRackTile. The
 * arrays and the list are held by reference, so all tasks built over the same tileBitmaps, scores
 * and rackSquares share those objects rather than copies.
 */
package com.sytetor.snapcheats.wwf.screenshot.wwf3v2;

import android.graphics.Bitmap;

import com.sytetor.snapcheats.common.board.BoardSquare;
import com.sytetor.snapcheats.wwf.screenshot.StatusBarMetrics;

import java.util.List;

public final class RackParseTask implements Runnable {
    public final RackParser rackParser;

    public final Bitmap bitmap;
    /**
     * Position of the tile in the rack that this task handles.
     */
    public final int tileIndex;
    public final StatusBarMetrics metrics;
    public final float tileWH;
    public final int rackTop;
    public final Bitmap[] tileBitmaps;
    public final List letterRatios;
    public final List[] scores;
    public final BoardSquare[] rackSquares;

    public RackParseTask(RackParser rackParser, Bitmap bitmap, int tileIndex, StatusBarMetrics metrics, float tileWH, int rackTop, Bitmap[] tileBitmaps, List letterRatios, List[] scores, BoardSquare[] rackSquares) {
        this.rackParser = rackParser;
        this.bitmap = bitmap;
        this.tileIndex = tileIndex;
        this.metrics = metrics;
        this.tileWH = tileWH;
        this.rackTop = rackTop;
        this.tileBitmaps = tileBitmaps;
        this.letterRatios = letterRatios;
        this.scores = scores;
        this.rackSquares = rackSquares;
    }

    @Override
    public final void run() {
        // Static call with the parser passed explicitly, so the task holds no logic of its own.
        RackParser.runParseRackTile(rackParser, bitmap, tileIndex, metrics, tileWH, rackTop, tileBitmaps, letterRatios, scores, rackSquares);
    }
}
