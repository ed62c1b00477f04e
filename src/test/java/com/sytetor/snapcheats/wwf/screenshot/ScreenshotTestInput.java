/*
 * Shared input for the screenshot parser tests: a letter-ratio list that is one entry too short, a
 * StatusBarMetrics covering the whole screenshot, and a routine that draws a plain letter tile.
 * The parser tests draw synthetic screenshots with drawTile and pass metrics and SHORT_RATIOS, so
 * every tile a parser finds ends up unknown.
 */
package com.sytetor.snapcheats.wwf.screenshot;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Collections;
import java.util.List;

/** Input the screenshot parsers' tests share. */
public class ScreenshotTestInput {
    /**
     * One ratio entry shorter than a tile's ratios, as a cut-off line of the user's ratio file
     * reads, so the tile parser throws on every letter tile.
     */
    public static final List<LetterRatio> SHORT_RATIOS = Collections.singletonList(new LetterRatio('A', new int[] {0}));

    /** The screen's frame for a screenshot of the given size, with no status bar. */
    public static StatusBarMetrics metrics(int width, int height) {
        StatusBarMetrics metrics = new StatusBarMetrics();
        metrics.setRight(width);
        metrics.setBottom(height);
        return metrics;
    }

    /** An orange letter tile with a dark letter stroke down its middle. */
    public static void drawTile(Canvas canvas, Paint paint, int x, int y, int size) {
        paint.setColor(Color.rgb(255, 180, 0));
        canvas.drawRect(x, y, x + size, y + size, paint);
        paint.setColor(Color.BLACK);
        // For size 32 the stroke spans x + 12 to x + 20 and y + 8 to y + 24; size * 3 is an int
        // before the float division.
        canvas.drawRect(x + size * 3 / 8f, y + size / 4f, x + size * 5 / 8f, y + size * 3 / 4f, paint);
    }
}
