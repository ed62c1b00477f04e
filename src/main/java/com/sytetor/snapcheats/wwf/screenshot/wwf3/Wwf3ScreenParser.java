/*
 * Builds one TileParser, shares it between a BoardParser and a RackParser, and runs a full
 * screenshot parse with them. Ratio data is loaded first, then the fast-play check runs so its
 * flag can feed parseBoard. Red-dot board tiles are passed to a dictionary lookup, and the rack is
 * parsed next. Unknown tiles from both stages are gathered into one list, and the board position
 * and size are copied from the board parser.
 */
package com.sytetor.snapcheats.wwf.screenshot.wwf3;

import android.content.Context;
import android.graphics.Bitmap;

import com.sytetor.snapcheats.common.board.BoardSquare;
import com.sytetor.snapcheats.common.solver.Solver;
import com.sytetor.snapcheats.wwf.SnapAssistWwfApplication;
import com.sytetor.snapcheats.wwf.screenshot.DictionaryResolver;
import com.sytetor.snapcheats.wwf.screenshot.LetterRatio;
import com.sytetor.snapcheats.wwf.screenshot.ScreenParser;
import com.sytetor.snapcheats.wwf.screenshot.ScreenshotTools;
import com.sytetor.snapcheats.wwf.screenshot.StatusBarMetrics;
import com.sytetor.snapcheats.wwf.screenshot.UnknownTile;

import java.util.List;

public class Wwf3ScreenParser extends ScreenParser {

    private static final String RATIO_FILE_NAME = "wwf3_ratios.txt";

    protected TileParser mTileParser = null;
    protected BoardParser mBoardParser = null;
    protected RackParser mRackParser = null;

    public Wwf3ScreenParser(Context context) {
        super(context);
        mTileParser = new TileParser();
        mBoardParser = new BoardParser(context, mTileParser);
        mRackParser = new RackParser(context, mTileParser);
    }

    @Override
    public Bitmap getBoardBitmap(Bitmap screenshot, StatusBarMetrics statusBarMetrics, float density) throws Exception {
        // Works out the fast-play flag again on its own and leaves mIsFastPlayBoard unchanged.
        boolean isFastPlayBoard = mBoardParser.isFastPlayBoard(screenshot, statusBarMetrics, density);
        return mBoardParser.getBoardBitmap(screenshot, statusBarMetrics, isFastPlayBoard, density);
    }

    @Override
    public void parseScreenshot(Bitmap screenshot, StatusBarMetrics statusBarMetrics, float density) throws Exception {

        List<LetterRatio> ratioFile = ScreenshotTools.parseRatioFile(mContext, RATIO_FILE_NAME);
        // User ratios go after the bundled ones. TileParser.classify only replaces its best match
        // on a strictly smaller distance, so on a tie the bundled letter wins.
        ratioFile.addAll(ScreenshotTools.parseUserRatioFile(mContext));

        mIsFastPlayBoard = mBoardParser.isFastPlayBoard(screenshot, statusBarMetrics, density);

        mBoard = mBoardParser.parseBoard(screenshot, statusBarMetrics, ratioFile, mIsFastPlayBoard, density);

        for (UnknownTile unknownTile : mBoardParser.getUnknownTiles()) {
            // Red-dot tiles are ones TileParser changed to '?' while keeping the letter it guessed
            // in mPossibleLetter. Every other unknown tile goes straight to the list.
            if (unknownTile.mIsRedDotTile) {
                char charLetter = mBoard[unknownTile.mColumn][unknownTile.mRow].mPossibleLetter;
                BoardSquare boardSquare = null;

                // The cast needs the application context to be a SnapAssistWwfApplication.
                Solver solver = ((SnapAssistWwfApplication)mContext.getApplicationContext()).getSolver();

                // Letters are grouped into look-alike pairs, C/O, E/F, I/L and R/P, and either
                // letter of a pair asks about the same pair. Any other letter leaves boardSquare
                // null.
                switch (charLetter) {
                    case 'C':
                        boardSquare = DictionaryResolver.resolveTile(solver, unknownTile, 'C', 'O', mBoard, mIsFastPlayBoard);
                        break;
                    case 'E':
                    case 'F':
                        boardSquare = DictionaryResolver.resolveTile(solver, unknownTile, 'E', 'F', mBoard, mIsFastPlayBoard);
                        break;
                    case 'I':
                    case 'L':
                        boardSquare = DictionaryResolver.resolveTile(solver, unknownTile, 'I', 'L', mBoard, mIsFastPlayBoard);
                        break;
                    case 'O':
                        boardSquare = DictionaryResolver.resolveTile(solver, unknownTile, 'C', 'O', mBoard, mIsFastPlayBoard);
                        break;
                    case 'P':
                    case 'R':
                        boardSquare = DictionaryResolver.resolveTile(solver, unknownTile, 'R', 'P', mBoard, mIsFastPlayBoard);
                        break;
                }

                // A null result means the dictionary could not choose, so the tile stays unknown.
                if (boardSquare == null) {
                    mUnknownTiles.add(unknownTile);
                } else {
                    mBoard[unknownTile.mColumn][unknownTile.mRow] = boardSquare;
                }
            } else {
                mUnknownTiles.add(unknownTile);
            }
        }

        mRack = mRackParser.parseRack(screenshot, statusBarMetrics, ratioFile, density);
        // Rack unknowns come after board unknowns in the list. RackParser clears its own list on
        // each call, so nothing is carried over from an earlier parse.
        mUnknownTiles.addAll(mRackParser.getUnknownTiles());

        mBoardX = mBoardParser.mBoardStartX;
        mBoardY = mBoardParser.mBoardStartY;
        mBoardSize = mBoardParser.mBoardSize;

        if (mBoard == null || mRack == null) {
            throw new UnrecognizedScreenshotException();
        }
    }
}
