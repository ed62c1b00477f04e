/*
 * Turns a game screenshot into a board grid, a seven-slot rack and a list of tiles it could not
 * read. Letter templates come from a bundled ratio file followed by the user's own entries. The
 * board and rack parsers classify tiles with one shared TileParser. The layout mode is detected
 * before the board is parsed. Board tiles flagged as red-dot that carry a candidate letter are
 * then settled by a dictionary check, and the rack is parsed last.
 */
package com.sytetor.snapcheats.wwf.screenshot.wwf2;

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

public class NewWwfScreenParser extends ScreenParser {

    private static final String RATIO_FILE_NAME = "new_wwf_ratios.txt";

    protected TileParser mTileParser = null;
    protected BoardParser mBoardParser = null;
    protected RackParser mRackParser = null;

    public NewWwfScreenParser(Context context) {
        super(context);
        mTileParser = new TileParser();
        mBoardParser = new BoardParser(context, mTileParser);
        mRackParser = new RackParser(context, mTileParser);
    }

    @Override
    public Bitmap getBoardBitmap(Bitmap bitmap, StatusBarMetrics statusBarMetrics, float density) throws Exception {
        // Layout detection runs here on its own instead of reading mIsFastPlayBoard, so this works
        // without a prior parseScreenshot call.
        boolean isFastPlayBoard = mBoardParser.isFastPlayBoard(bitmap, statusBarMetrics, density);
        return mBoardParser.getBoardBitmap(bitmap, statusBarMetrics, isFastPlayBoard, density);
    }

    @Override
    public void parseScreenshot(Bitmap bitmap, StatusBarMetrics statusBarMetrics, float density) throws Exception {
        List<LetterRatio> ratios = ScreenshotTools.parseRatioFile(mContext, RATIO_FILE_NAME);
        // User entries go after the bundled ones, and TileParser.classify keeps the first of
        // equally close ratios, so a bundled letter wins a tie.
        ratios.addAll(ScreenshotTools.parseUserRatioFile(mContext));

        mIsFastPlayBoard = mBoardParser.isFastPlayBoard(bitmap, statusBarMetrics, density);
        mBoard = mBoardParser.parseBoard(bitmap, statusBarMetrics, ratios, mIsFastPlayBoard, density);

        for (UnknownTile unknownTile : mBoardParser.getUnknownTiles()) {
            if (unknownTile.mIsRedDotTile) {
                char possibleLetter = mBoard[unknownTile.mColumn][unknownTile.mRow].mPossibleLetter;
                BoardSquare resolvedSquare = null;
                Solver solver = ((SnapAssistWwfApplication) mContext.getApplicationContext()).getSolver();
                switch (possibleLetter) {
                    case 'C':
                        resolvedSquare = DictionaryResolver.resolveTile(solver, unknownTile, 'C', 'O', mBoard, mIsFastPlayBoard);
                        break;

                    case 'F':
                    case 'E':
                        resolvedSquare = DictionaryResolver.resolveTile(solver, unknownTile, 'E', 'F', mBoard, mIsFastPlayBoard);
                        break;

                    case 'I':
                    case 'L':
                        resolvedSquare = DictionaryResolver.resolveTile(solver, unknownTile, 'I', 'L', mBoard, mIsFastPlayBoard);
                        break;

                    case 'O':
                        resolvedSquare = DictionaryResolver.resolveTile(solver, unknownTile, 'C', 'O', mBoard, mIsFastPlayBoard);
                        break;

                    case 'P':
                    case 'R':
                        resolvedSquare = DictionaryResolver.resolveTile(solver, unknownTile, 'R', 'P', mBoard, mIsFastPlayBoard);
                        break;
                }

                // A resolved square replaces the whole grid cell, while a failed resolution is
                // reported as unknown like any other unread tile.
                if (resolvedSquare != null) {
                    mBoard[unknownTile.mColumn][unknownTile.mRow] = resolvedSquare;
                } else {
                    mUnknownTiles.add(unknownTile);
                }
            } else {
                mUnknownTiles.add(unknownTile);
            }
        }

        mRack = mRackParser.parseRack(bitmap, statusBarMetrics, ratios, density);
        // Rack unknowns are appended after the board ones, so the list holds board tiles first.
        mUnknownTiles.addAll(mRackParser.getUnknownTiles());

        mBoardX = mBoardParser.mBoardStartX;
        mBoardY = mBoardParser.mBoardStartY;
        mBoardSize = mBoardParser.mBoardSize;

        // A null board or rack rejects the screenshot as unrecognized.
        if (mBoard == null || mRack == null)
            throw new UnrecognizedScreenshotException();
    }

}
