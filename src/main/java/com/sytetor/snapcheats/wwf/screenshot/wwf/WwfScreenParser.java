/*
 * Turns a game screenshot into a board grid and a tile rack, and resolves board letters that are
 * easy to confuse by checking them against the word list. parseScreenshot handles one screen size
 * specially and loads letter ratios from the bundled file and the user's file. It then passes
 * those ratios first to the board parser and then to the rack parser, which share one tile parser.
 * Board tiles flagged with a red dot go through dictionary resolution. Every other board unknown
 * and every rack unknown is collected in mUnknownTiles. The board origin and size are copied from
 * the board parser so later steps can map pixels to squares.
 */
package com.sytetor.snapcheats.wwf.screenshot.wwf;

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

import java.util.ArrayList;
import java.util.List;

public class WwfScreenParser extends ScreenParser {

    private static final String RATIO_FILE_NAME = "wwf_ratios.txt";

    protected TileParser mTileParser = null;
    protected BoardParser mBoardParser = null;
    protected RackParser mRackParser = null;

    public WwfScreenParser(Context context) {
        super(context);

        // One TileParser instance is handed to both the board and the rack parser, so both
        // classify tiles through the same object.
        mTileParser = new TileParser();
        mBoardParser = new BoardParser(context, mTileParser);
        mRackParser = new RackParser(context, mTileParser);
    }

    @Override
    public Bitmap getBoardBitmap(Bitmap screenshot, StatusBarMetrics statusBarMetrics, float density)
            throws Exception {
        return mBoardParser.getBoardBitmap(screenshot, statusBarMetrics);
    }

    @Override
    public void parseScreenshot(Bitmap screenshot, StatusBarMetrics statusBarMetrics, float density) throws Exception {

        // Crop 544x960 screenshots down to 540x960
        if (screenshot.getWidth() == 544 && screenshot.getHeight() == 960) {
            // Keeps the left 540 columns and drops the 4 at the right edge. The incoming bitmap is
            // recycled, so the caller's reference is unusable afterwards.
            Bitmap cropped = Bitmap.createBitmap(screenshot, 0, 0, 540, 960);
            screenshot.recycle();
            screenshot = cropped;
        }

        List<LetterRatio> ratios = ScreenshotTools.parseRatioFile(mContext, RATIO_FILE_NAME);
        // User ratios are appended after the bundled ones, and the combined list feeds both board
        // and rack parsing.
        ratios.addAll(ScreenshotTools.parseUserRatioFile(mContext));
        mBoard = mBoardParser.parseBoard(screenshot, statusBarMetrics, ratios);

        // Unknown board tiles with a red dot are resolved against the dictionary
        ArrayList<UnknownTile> unknownBoardTiles = mBoardParser.getUnknownTiles();
        for (UnknownTile unknownTile : unknownBoardTiles) {
            if (unknownTile.mIsRedDotTile) {
                // This board grid is indexed by column first, then row.
                char possibleLetter = mBoard[unknownTile.mColumn][unknownTile.mRow].mPossibleLetter;
                Solver solver = ((SnapAssistWwfApplication) mContext.getApplicationContext()).getSolver();
                BoardSquare resolvedTile = null;
                switch (possibleLetter) {
                    case 'E':
                    case 'F':
                        // An E may be read as an F, try both
                        resolvedTile = DictionaryResolver.resolveTile(solver, unknownTile, 'E', 'F', mBoard, false);
                        if (resolvedTile != null) {
                            resolvedTile = DictionaryResolver.resolveTile(solver, unknownTile, resolvedTile.mLetter, 'P', mBoard, false);
                        }
                        break;
                    case 'I':
                    case 'L':
                        // An I may be read as an L, try both
                        resolvedTile = DictionaryResolver.resolveTile(solver, unknownTile, 'I', 'L', mBoard, false);
                        break;
                    case 'O':
                    case 'C':
                        // An O may be read as a C, try both
                        resolvedTile = DictionaryResolver.resolveTile(solver, unknownTile, 'C', 'O', mBoard, false);
                        if (resolvedTile != null) {
                            resolvedTile = DictionaryResolver.resolveTile(solver, unknownTile, resolvedTile.mLetter, 'G', mBoard, false);
                        }
                        break;
                    case 'P':
                        // a P may be read as an R
                        resolvedTile = DictionaryResolver.resolveTile(solver, unknownTile, 'R', 'P', mBoard, false);
                        break;
                    case 'R':
                        // an R may be read as a P
                        resolvedTile = DictionaryResolver.resolveTile(solver, unknownTile, 'R', 'P', mBoard, false);
                        break;
                    case 'Y':
                    case 'V':
                        // a Y may be read as a V
                        resolvedTile = DictionaryResolver.resolveTile(solver, unknownTile, 'V', 'Y', mBoard, false);
                        break;
                    // A '?' square, or any letter not listed in this switch, leaves resolvedTile
                    // null and falls through to the unknown list.
                    case '?':
                        break;
                }
                // Null means no candidate letter was accepted, so the square is reported as
                // unknown and the parsed square stays in place.
                if (resolvedTile == null) {
                    mUnknownTiles.add(unknownTile);
                }
                else {
                    mBoard[unknownTile.mColumn][unknownTile.mRow] = resolvedTile;
                }
            }
            else {
                mUnknownTiles.add(unknownTile);
            }
        }
        // The rack is located from the board Y found in the board pass, so board parsing must run
        // first.
        mRack = mRackParser.parseRack(screenshot, mBoardParser.getBoardY(), statusBarMetrics, ratios);
        mUnknownTiles.addAll(mRackParser.getUnknownTiles());
        mBoardX = mBoardParser.mBoardStartX;
        mBoardY = mBoardParser.mBoardStartY;
        mBoardSize = mBoardParser.mBoardSize;
        // A missing board or rack means the screenshot is rejected as unrecognized.
        if (mBoard == null || mRack == null) {
            throw new UnrecognizedScreenshotException();
        }
    }
}
