/*
 * Draws a synthetic 11x11-board screenshot and checks this package's BoardParser and RackParser
 * against it. The two board tiles sit in row 5, columns 5 and 6, and the rack holds seven tiles.
 * With SHORT_RATIOS the tile parser fails on each of them. So the board must show '?' at those two
 * squares with two unknown tiles, and the rack seven '?' squares with seven unknown tiles. This
 * file draws its own tile shape instead of the shared one.
 */
package com.sytetor.snapcheats.wwf.screenshot.wwffbm;

import static com.sytetor.snapcheats.wwf.screenshot.ScreenshotTestInput.SHORT_RATIOS;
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
 * A 360x640 mdpi screenshot in the Messenger game's form: an 11x11 board with two letter tiles in
 * its middle row, and a rack of seven letter tiles. The letter ratios hold one entry shorter than a
 * tile's ratios (as a cut-off line of the user's ratio file reads), so the tile parser throws on
 * every letter tile.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WwfFbmScreenParserTest {
    /**
     * The board spans x 15 to 345 and y 200 to 530 in 11 cells of 30 px; the rack starts at y 580
     * with seven 51 px slots, 357 px in all.
     */
    private static final int WIDTH = 360, HEIGHT = 640, MARGIN = 15, CELL = 30, BOARD_TOP = 200, RACK_TOP = 580, SLOT = 51;

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Draws a tile inset by size / 15 on each side, a letter stroke, and a small mark near the top
     * right corner.
     */
    private static void drawTile(Canvas canvas, Paint paint, int x, int y, int size) {
        paint.setColor(Color.rgb(240, 200, 100));
        // For a 30 px cell the inset is 2 px, so the tile covers x + 2 to x + 28.
        canvas.drawRect(x + size / 15f, y + size / 15f, x + size * 14 / 15f, y + size * 14 / 15f, paint);
        paint.setColor(Color.BLACK);
        // For 30 px the stroke spans x + 8.1 to x + 16.2 and y + 9 to y + 24.
        canvas.drawRect(x + size * 0.27f, y + size * 0.3f, x + size * 0.54f, y + size * 0.8f, paint);
        canvas.drawRect(x + size * 0.63f, y + size * 0.1f, x + size * 0.84f, y + size * 0.2f, paint);
    }

    private static Bitmap screenshot() {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        canvas.drawColor(Color.rgb(210, 230, 240));
        paint.setColor(Color.rgb(120, 140, 160));
        // A grey-blue board area exactly 11 cells wide and tall, drawn behind the squares.
        canvas.drawRect(MARGIN, BOARD_TOP, WIDTH - MARGIN, BOARD_TOP + 11 * CELL, paint);
        drawTile(canvas, paint, MARGIN + 5 * CELL, BOARD_TOP + 5 * CELL, CELL);
        drawTile(canvas, paint, MARGIN + 6 * CELL, BOARD_TOP + 5 * CELL, CELL);
        paint.setColor(Color.rgb(150, 100, 60));
        canvas.drawRect(0, RACK_TOP, WIDTH, HEIGHT, paint);
        for (int i = 0; i < 7; i++) {
            // Slots touch with no gap: slot i spans 51i to 51i + 51 and y 583 to 634, with the
            // tile itself inset inside it.
            drawTile(canvas, paint, i * SLOT, RACK_TOP + 3, SLOT);
        }
        return bitmap;
    }

    @Test
    public void boardTilesTheTileParserFailsOnAreReadAsUnknown() {
        BoardParser parser = new BoardParser(mContext, new TileParser());
        BoardSquare[][] board = parser.parseBoard(screenshot(), metrics(WIDTH, HEIGHT), SHORT_RATIOS, true, 1f);
        assertEquals('?', board[5][5].mLetter);
        assertEquals('?', board[5][6].mLetter);
        // Only the two drawn tiles count; the bare board area adds no unknown tiles.
        assertEquals(2, parser.getUnknownTiles().size());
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
}
