/*
 * Draws a synthetic screenshot in the first game's layout and checks that this package's
 * BoardParser and RackParser turn every tile the tile parser fails on into an unknown tile. The
 * board parser must give '?' for all 225 squares and list each one as unknown. The rack parser,
 * which also fails on every tile, must list seven. Each test builds the same bitmap from the
 * shared constants, so the board and rack geometry stay consistent.
 */
package com.sytetor.snapcheats.wwf.screenshot.wwf;

import static com.sytetor.snapcheats.wwf.screenshot.ScreenshotTestInput.SHORT_RATIOS;
import static com.sytetor.snapcheats.wwf.screenshot.ScreenshotTestInput.drawTile;
import static com.sytetor.snapcheats.wwf.screenshot.ScreenshotTestInput.metrics;
import static org.junit.Assert.assertEquals;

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
 * A 520x1100 mdpi screenshot in the first game's form: a 15x15 board of 32 px letter tiles on a
 * dark screen, a light mark on the right edge above the rack, and seven letter tiles on a blue rack.
 * The letter ratios hold one entry shorter than a tile's ratios (as a cut-off line of the user's
 * ratio file reads), so the tile parser throws on every letter tile.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WwfScreenParserTest {
    /**
     * The board spans x 20 to 500 and y 100 to 580 in 15 cells of 32 px; rack slots are 74 px
     * apart, with 71 px tiles starting at y 640.
     */
    private static final int WIDTH = 520, HEIGHT = 1100, MARGIN = 20, CELL = 32, BOARD_TOP = 100, RACK_TILE_TOP = 640, SLOT = 74, RACK_TILE = 70;

    private final Context mContext = RuntimeEnvironment.getApplication();

    private static Bitmap screenshot() {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // A dark grey background, unlike the tile orange and the rack blue.
        canvas.drawColor(Color.rgb(60, 60, 60));
        for (int row = 0; row < 15; row++) {
            for (int col = 0; col < 15; col++) {
                drawTile(canvas, paint, MARGIN + col * CELL, BOARD_TOP + row * CELL, CELL);
            }
        }
        paint.setColor(Color.rgb(200, 200, 200));
        // A 1 px wide, 10 px tall light mark at the right edge, y 600 to 610, between the board
        // bottom at 580 and the rack at 620.
        canvas.drawRect(WIDTH - 1, 600, WIDTH, 610, paint);
        paint.setColor(Color.rgb(40, 80, 200));
        // A blue rack band from y 620 to 780, with the tiles from 640 to 711 inside it.
        canvas.drawRect(0, 620, WIDTH, 780, paint);
        for (int i = 0; i < 7; i++) {
            // Tile i starts at x = 74i + 1, so the seventh starts at 445 and ends at 516, inside
            // the 520 px width.
            drawTile(canvas, paint, i * SLOT + 1, RACK_TILE_TOP, RACK_TILE + 1);
        }
        return bitmap;
    }

    @Test
    public void boardTilesTheTileParserFailsOnAreReadAsUnknown() {
        BoardParser parser = new BoardParser(mContext, new TileParser());
        BoardSquare[][] board = parser.parseBoard(screenshot(), metrics(WIDTH, HEIGHT), SHORT_RATIOS);
        assertEquals('?', board[0][0].mLetter);
        assertEquals('?', board[14][14].mLetter);
        // One unknown tile per board square: 15 * 15 = 225.
        assertEquals(15 * 15, parser.getUnknownTiles().size());
    }

    @Test
    public void rackTilesTheTileParserFailsOnAreReadAsUnknown() throws Exception {
        RackParser parser = new RackParser(mContext, new TileParser());
        BoardSquare[] rack = parser.parseRack(screenshot(), 0, metrics(WIDTH, HEIGHT), SHORT_RATIOS);
        for (BoardSquare square : rack) {
            assertEquals('?', square.mLetter);
        }
        assertEquals(7, parser.getUnknownTiles().size());
    }
}
