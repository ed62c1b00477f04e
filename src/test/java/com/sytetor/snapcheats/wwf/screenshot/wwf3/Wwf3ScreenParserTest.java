/*
 * Draws a synthetic screenshot in the third game's layout and checks this package's BoardParser
 * and tablet check against it. Only the five orange squares in row 7, columns 5 to 9, carry
 * letters, so the failing tile parser must give exactly five unknown tiles while empty squares
 * read ' '. A second test compares the board position that isFastPlayBoard finds, both before any
 * parse and after a fast play parse, with the one a standard parse finds. It does this through the
 * parser's mBoardStartX, mBoardStartY and mBoardSize fields.
 */
package com.sytetor.snapcheats.wwf.screenshot.wwf3;

import static com.sytetor.snapcheats.wwf.screenshot.ScreenshotTestInput.SHORT_RATIOS;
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

import java.util.ArrayList;

/**
 * A 520x800 mdpi screenshot in the third game's form: a 15x15 board of light grey squares split by
 * white lines, with five letter tiles across its middle row, on a white screen that a bright line
 * edges on the left; under it a near-white line and a white line, then the brown rack.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Wwf3ScreenParserTest {
    /**
     * The board starts at x 20 and y 100, with 15 cells of 32 px each; the rack starts at y 700.
     */
    private static final int WIDTH = 520, HEIGHT = 800, MARGIN = 20, CELL = 32, BOARD_TOP = 100, RACK_TOP = 700;

    private final Context mContext = RuntimeEnvironment.getApplication();

    private static Bitmap screenshot() {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        canvas.drawColor(Color.WHITE);
        paint.setColor(Color.rgb(200, 100, 100));
        // A 5 px reddish strip, then a 1 px bright line at x 5; both stop at y 698, where the
        // near-white line is drawn.
        canvas.drawRect(0, 0, 5, RACK_TOP - 2, paint);
        paint.setColor(Color.rgb(255, 200, 0));
        canvas.drawRect(5, 0, 6, RACK_TOP - 2, paint);
        for (int row = 0; row < 15; row++) {
            for (int col = 0; col < 15; col++) {
                int x = MARGIN + col * CELL, y = BOARD_TOP + row * CELL;
                // Orange only in row 7, columns 5 to 9, which makes five squares; every other
                // square is light grey.
                paint.setColor(row == 7 && col >= 5 && col < 10 ? Color.rgb(255, 180, 0) : Color.rgb(235, 235, 235));
                // Each square is 31 px, leaving a 1 px white gap between neighbours that forms the
                // board's white lines.
                canvas.drawRect(x, y, x + CELL - 1, y + CELL - 1, paint);
                // The paint still holds the square's fill colour here, so only the orange squares
                // get a letter stroke.
                if (paint.getColor() != Color.rgb(235, 235, 235)) {
                    paint.setColor(Color.BLACK);
                    // The stroke runs x + 12 to x + 20 and y + 8 to y + 24, the same place
                    // drawTile uses for a 32 px tile.
                    canvas.drawRect(x + 12, y + 8, x + 20, y + 24, paint);
                }
            }
        }
        paint.setColor(Color.rgb(235, 233, 230));
        // The near-white line is y 698, y 699 stays white, and the brown rack starts at 700.
        canvas.drawRect(0, RACK_TOP - 2, WIDTH, RACK_TOP - 1, paint);
        paint.setColor(Color.rgb(100, 60, 40));
        canvas.drawRect(0, RACK_TOP, WIDTH, HEIGHT, paint);
        return bitmap;
    }

    @Test
    public void boardTilesTheTileParserFailsOnAreReadAsUnknown() {
        BoardParser parser = new BoardParser(mContext, new TileParser());
        BoardSquare[][] board = parser.parseBoard(screenshot(), metrics(WIDTH, HEIGHT), SHORT_RATIOS, false, 1f);
        assertEquals('?', board[7][5].mLetter);
        // A grey square with no tile reads ' ', not '?', and adds no unknown tile.
        assertEquals(' ', board[0][0].mLetter);
        assertEquals(5, parser.getUnknownTiles().size());
    }

    @Test
    public void fastPlayCheckFindsTheBoardWhereTheParseDoes() throws Exception {
        BoardParser parsed = new BoardParser(mContext, new TileParser());
        // An empty ratio list; this parse only serves to fill the position fields used for
        // comparison.
        parsed.parseBoard(screenshot(), metrics(WIDTH, HEIGHT), new ArrayList<>(), false, 1f);

        // Before any parse: the density given is the one the scans use.
        BoardParser checked = new BoardParser(mContext, new TileParser());
        // The screenshot holds a standard board, so the check answers false, yet it must still
        // find the same start X and board size as a full parse.
        assertFalse(checked.isFastPlayBoard(screenshot(), metrics(WIDTH, HEIGHT), 1f));
        assertEquals(parsed.mBoardStartX, checked.mBoardStartX);
        assertEquals(parsed.mBoardSize, checked.mBoardSize);

        // After a fast play parse: the standard board's tile count is used again.
        checked.parseBoard(screenshot(), metrics(WIDTH, HEIGHT), new ArrayList<>(), true, 1f);
        assertFalse(checked.isFastPlayBoard(screenshot(), metrics(WIDTH, HEIGHT), 1f));
        assertEquals(parsed.mBoardStartY, checked.mBoardStartY);
    }

    @Test
    public void tabletCheckOfAScreenshotWithAnAllBlackLeftEdgeReadsPhone() {
        Bitmap black = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        black.eraseColor(Color.BLACK);
        assertFalse(Wwf3ScreenshotTools.useTabletMetrics(black, metrics(WIDTH, HEIGHT)));
    }
}
