/*
 * Draws a synthetic screenshot in the second game's layout and checks this package's board and
 * rack parsers on it, plus the tablet check on an all-black bitmap. Both parsers get SHORT_RATIOS
 * and a density of 1, so every tile they find fails in the tile parser. Each such tile must come
 * back as '?' and be listed as unknown: 225 on the board and seven in the rack. The tablet test
 * draws nothing; it only needs a bitmap whose left edge is black.
 */
package com.sytetor.snapcheats.wwf.screenshot.wwf2;

import static com.sytetor.snapcheats.wwf.screenshot.ScreenshotTestInput.SHORT_RATIOS;
import static com.sytetor.snapcheats.wwf.screenshot.ScreenshotTestInput.drawTile;
import static com.sytetor.snapcheats.wwf.screenshot.ScreenshotTestInput.metrics;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.sytetor.snapcheats.common.board.BoardSquare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * A 520x1000 mdpi screenshot in the second game's form: a 15x15 board of 32 px letter tiles on a
 * white screen, and seven letter tiles on a brown rack at the bottom. The short letter ratios make
 * the tile parser throw on every letter tile.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewWwfScreenParserTest {
    /**
     * The board spans x 20 to 500 and y 100 to 580; the brown rack starts at y 701 and runs to the
     * bottom edge at 1000.
     */
    private static final int WIDTH = 520, HEIGHT = 1000, MARGIN = 20, CELL = 32, BOARD_TOP = 100, RACK_TOP = 701;

    private final Context mContext = RuntimeEnvironment.getApplication();

    private static Bitmap screenshot() {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // A white screen, unlike the first game's dark one, with the same board drawing placed on
        // it.
        canvas.drawColor(Color.WHITE);
        for (int row = 0; row < 15; row++) {
            for (int col = 0; col < 15; col++) {
                drawTile(canvas, paint, MARGIN + col * CELL, BOARD_TOP + row * CELL, CELL);
            }
        }
        paint.setColor(Color.rgb(100, 60, 40));
        canvas.drawRect(0, RACK_TOP, WIDTH, HEIGHT, paint);
        // Seven tiles of (520 - 14) / 7 px, each after a 2 px divider.
        for (int i = 0; i < 7; i++) {
            // For i = 6 the start is (int) (433.74 + 12 + 1) = 446, and its 74 px tile ends at
            // 520, the right edge; all tiles sit 3 px below the rack top, y 704 to 778.
            drawTile(canvas, paint, (int) (i * 72.29f + 2 * i + 1), RACK_TOP + 3, 74);
        }
        return bitmap;
    }

    @Test
    public void boardTilesTheTileParserFailsOnAreReadAsUnknown() {
        BoardParser parser = new BoardParser(mContext, new TileParser());
        // Density 1 matches the mdpi sizes the bitmap was drawn at.
        BoardSquare[][] board = parser.parseBoard(screenshot(), metrics(WIDTH, HEIGHT), SHORT_RATIOS, false, 1f);
        assertEquals('?', board[0][0].mLetter);
        assertEquals('?', board[14][14].mLetter);
        assertEquals(15 * 15, parser.getUnknownTiles().size());
    }

    @Test
    public void rackTilesTheTileParserFailsOnAreReadAsUnknown() throws Exception {
        RackParser parser = new RackParser(mContext, new TileParser());
        BoardSquare[] rack = parser.parseRack(screenshot(), metrics(WIDTH, HEIGHT), SHORT_RATIOS, 1f);
        for (BoardSquare square : rack) {
            assertEquals('?', square.mLetter);
        }
        assertEquals(7, parser.getUnknownTiles().size());
    }

    @Test
    public void tabletCheckOfAScreenshotWithAnAllBlackLeftEdgeReadsPhone() {
        Bitmap black = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        black.eraseColor(Color.BLACK);
        // A black left edge must give false, the phone answer.
        assertFalse(NewWwfScreenshotTools.useTabletMetrics(black, metrics(WIDTH, HEIGHT)));
    }
}
