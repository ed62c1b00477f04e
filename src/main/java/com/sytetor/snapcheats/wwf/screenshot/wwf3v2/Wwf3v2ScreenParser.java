/*
 * Turns a game screenshot into a board grid and a rack. BoardParser and RackParser do the pixel
 * work and keep position and unknown-tile state that this class reads afterwards. parseScreenshot
 * tries a strict threshold first and falls back to a relaxed one on failure. If the rack is empty
 * or more than two tiles stay unknown, it reparses everything relaxed and keeps whichever attempt
 * has fewer unknowns. A remote config value finally decides whether mUseCustomBoard is set.
 */
package com.sytetor.snapcheats.wwf.screenshot.wwf3v2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.sytetor.snapcheats.common.board.BoardSquare;
import com.sytetor.snapcheats.common.solver.BoardType;
import com.sytetor.snapcheats.common.solver.BonusValue;
import com.sytetor.snapcheats.common.solver.Solver;
import com.sytetor.snapcheats.wwf.SnapAssistWwfApplication;
import com.sytetor.snapcheats.wwf.screenshot.DictionaryResolver;
import com.sytetor.snapcheats.wwf.screenshot.LetterRatio;
import com.sytetor.snapcheats.wwf.screenshot.ScreenParser;
import com.sytetor.snapcheats.wwf.screenshot.ScreenshotTools;
import com.sytetor.snapcheats.wwf.screenshot.StatusBarMetrics;
import com.sytetor.snapcheats.wwf.screenshot.UnknownTile;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Wwf3v2ScreenParser extends ScreenParser {
	/**
	 * Bundled ratio file, loaded on every parse and extended with the user's ratios.
	 */
	private static final String RATIO_FILE_NAME = "wwf3_ratios.txt";

	protected TileParser mTileParser = null;
	protected RackTileParser mRackTileParser = null;
	protected BoardParser mBoardParser = null;
	protected RackParser mRackParser = null;

	/**
	 * Ordinal order matters: the remote config number indexes values(), so 0 is NoCustomBoards and
	 * 3 is FastPlayAndMysteryBoards, and a number outside 0 to 3 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private enum CustomBoardMode { NoCustomBoards, OnlyFastPlayBoards, AllCustomBoards, FastPlayAndMysteryBoards };

	public Wwf3v2ScreenParser(Context context) {
		super(context);

		mTileParser = new TileParser();
		mRackTileParser = new RackTileParser();
		mBoardParser = new BoardParser(context, mTileParser);
		mRackParser = new RackParser(context, mRackTileParser);
	}

	@Override
	public Bitmap getBoardBitmap(Bitmap bitmap, StatusBarMetrics metrics, float navigationBarWidth) throws Exception {
		BoardType boardType = mBoardParser.getBoardType(bitmap, metrics, navigationBarWidth, false);
		return mBoardParser.getBoardBitmap(bitmap, metrics, boardType, navigationBarWidth, false);
	}

	@Override
	public void parseScreenshot(Bitmap bitmap, StatusBarMetrics metrics, float navigationBarWidth) throws Exception {
		List<LetterRatio> letterRatios = ScreenshotTools.parseRatioFile(mContext, RATIO_FILE_NAME);
		letterRatios.addAll(ScreenshotTools.parseUserRatioFile(mContext));

		boolean useStrictThreshold = true;
		// If strict board-type detection throws, detection is repeated relaxed, and a relaxed
		// failure propagates.
		try {
			mBoardType = mBoardParser.getBoardType(bitmap, metrics, navigationBarWidth, useStrictThreshold);
		} catch (Exception e) {
			useStrictThreshold = false;
			mBoardType = mBoardParser.getBoardType(bitmap, metrics, navigationBarWidth, useStrictThreshold);
		}

		try {
			mBoard = mBoardParser.parseBoard(bitmap, metrics, letterRatios, mBoardType, navigationBarWidth, useStrictThreshold);
		} catch (Exception e) {
			// Only a strict failure is retried; the board type is detected again because it was
			// chosen under the strict threshold.
			if (useStrictThreshold) {
				// try again with no strict threshold
				useStrictThreshold = false;

				mBoardType = mBoardParser.getBoardType(bitmap, metrics, navigationBarWidth, useStrictThreshold);
				mBoard = mBoardParser.parseBoard(bitmap, metrics, letterRatios, mBoardType, navigationBarWidth, useStrictThreshold);
			} else {
				throw e;
			}
		}

		// normalizeColors must run first, since it removes squares from the board parser's unknown
		// list that resolveUnknownTiles would otherwise try to resolve.
		normalizeColors();
		resolveUnknownTiles();

		// A strict rack failure is swallowed so the empty-rack check below can retry relaxed; a
		// relaxed failure is rethrown.
		try {
			mRack = mRackParser.parseRack(bitmap, metrics, letterRatios, navigationBarWidth, useStrictThreshold);
		} catch (Exception e) {
			if (!useStrictThreshold) {
				throw e;
			}
		}

		mUnknownTiles.addAll(mRackParser.getUnknownTiles());

		// if the rack is empty after a strict parse, or too many tiles are unknown,
		// try again with no strict threshold
		if ((isRackEmpty(mRack) && useStrictThreshold) || (mUnknownTiles.size() > 2)) {
			// Keep the first attempt's board and rack, with the board type and position they were
			// read with, so they can be restored if the retry is worse or throws.
			BoardSquare[][] board = mBoard;
			// Example: a strict parse with 3 unknown tiles retries even with a full rack, while a
			// relaxed parse with an empty rack and 2 unknowns does not.
			BoardSquare[] rack = mRack;
			BoardType boardType = mBoardType;
			// The retry overwrites these BoardParser fields, so they are saved for restoring.
			int boardStartX = mBoardParser.mBoardStartX;
			int boardStartY = mBoardParser.mBoardStartY;
			int boardWidth = mBoardParser.mBoardWidth;

			// save original unknown tiles in case they have to be restored
			ArrayList<UnknownTile> originalUnknownTiles = new ArrayList<>();
			originalUnknownTiles.addAll(mUnknownTiles);

			try {
				// Cleared because resolveUnknownTiles and the rack parser refill it during the
				// retry.
				mUnknownTiles.clear();

				mBoardType = mBoardParser.getBoardType(bitmap, metrics, navigationBarWidth, false);
				mBoard = mBoardParser.parseBoard(bitmap, metrics, letterRatios, mBoardType, navigationBarWidth, false);
				mRack = mRackParser.parseRack(bitmap, metrics, letterRatios, navigationBarWidth, false);

				normalizeColors();
				resolveUnknownTiles();

				mUnknownTiles.addAll(mRackParser.getUnknownTiles());

				// if the original rack was not empty and the second attempt has more unknown tiles, restore original
				if (!isRackEmpty(rack) && (mUnknownTiles.size() > originalUnknownTiles.size())) {
					// restore original data
					mBoard = board;
					mRack = rack;
					mUnknownTiles = originalUnknownTiles;
					mBoardType = boardType;
					mBoardParser.mBoardStartX = boardStartX;
					mBoardParser.mBoardStartY = boardStartY;
					mBoardParser.mBoardWidth = boardWidth;
					// The tile count is rebuilt from the saved board type instead of being saved.
					mBoardParser.mNumberOfTiles = boardType.getTileLength();
				}
			} catch (Exception e) {
				// A failed retry falls back only when the first attempt produced a rack.
				if (rack != null) {
					mBoard = board;
					mRack = rack;
					mUnknownTiles = originalUnknownTiles;
					mBoardType = boardType;
					mBoardParser.mBoardStartX = boardStartX;
					mBoardParser.mBoardStartY = boardStartY;
					mBoardParser.mBoardWidth = boardWidth;
					mBoardParser.mNumberOfTiles = boardType.getTileLength();
				} else {
					// no original data to fall back to and we failed again
					throw e;
				}
			}
		}

		// Copied after any restore, so the reported position matches the kept board.
		mBoardX = mBoardParser.mBoardStartX;
		mBoardY = mBoardParser.mBoardStartY;
		mBoardSize = mBoardParser.mBoardWidth;

		if ((mBoard == null) || (mRack == null))
			throw new UnrecognizedScreenshotException();

		// use remote config to determine if we will be using a board which we do not have in the dictionary
		FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
		// Example: a config value of 2 selects AllCustomBoards.
		CustomBoardMode mode = CustomBoardMode.values()[(int)remoteConfig.getLong("parse_custom_board_android")];

		// check for mystery bonus if using dynamic remote config
		boolean boardHasMysteryBonus = false;
		if (mode == CustomBoardMode.FastPlayAndMysteryBoards) {
			mysteryBonusSearch:
			for (int x = 0; x < mBoardParser.mNumberOfTiles; x++) {
				for (int y = 0; y < mBoardParser.mNumberOfTiles; y++) {
					if (mBoard[x][y].mBonus == BonusValue.MYSTERY_BONUS) {
						boardHasMysteryBonus = true;
						break mysteryBonusSearch;
					}
				}
			}
		}

		// This method only ever sets the flag true, so NoCustomBoards leaves it as it was.
		if (mode == CustomBoardMode.AllCustomBoards) {
			mUseCustomBoard = true;
		} else if ((mode == CustomBoardMode.OnlyFastPlayBoards) && ((mBoardType == BoardType.CUSTOM) || (mBoardType == BoardType.FAST_PLAY))) {
			mUseCustomBoard = true;
		} else if ((mode == CustomBoardMode.FastPlayAndMysteryBoards) && ((mBoardType == BoardType.CUSTOM) || (mBoardType == BoardType.FAST_PLAY) || boardHasMysteryBonus)) {
			mUseCustomBoard = true;
		}
	}

	private void normalizeColors() {
		// Any exception is logged and swallowed, keeping removals already made.
		try {
			findNormalizedTileColors();

			Iterator<UnknownTile> it = mBoardParser.getUnknownTiles().iterator();
			while (it.hasNext()) {
				UnknownTile unknownTile = it.next();

				// Colors are split into channels and compared by summed absolute channel
				// difference.
				int color = mBoard[unknownTile.mColumn][unknownTile.mRow].mTileColor;
				int tileR = (color & 0xff0000) >> 16;
				int tileG = (color & 0x00ff00) >> 8;
				int tileB = color & 0x0000ff;

				int tileColor1 = mNormalizedTileColor1;
				int color1R = (tileColor1 & 0xff0000) >> 16;
				int color1G = (tileColor1 & 0x00ff00) >> 8;
				int color1B = tileColor1 & 0x0000ff;

				int tileColor2 = mNormalizedTileColor2;
				int color2R = (tileColor2 & 0xff0000) >> 16;
				int color2G = (tileColor2 & 0x00ff00) >> 8;
				int color2B = tileColor2 & 0x0000ff;

				int color1Offset = Math.abs(color1R - tileR) + Math.abs(color1G - tileG) + Math.abs(color1B - tileB);
				int color2Offset = Math.abs(color2R - tileR) + Math.abs(color2G - tileG) + Math.abs(color2B - tileB);

				// Example: offsets of 30, 20 and 10 give 60, under 120, so the square still looks
				// like a tile and stays unknown; a far color means an empty square.
				if ((color1Offset < 120) || (color2Offset < 120)) {
					continue;
				}

				mBoard[unknownTile.mColumn][unknownTile.mRow].mLetter = ' ';
				// The tile image comes from the app's private file named by the unknown tile; on
				// an IOException the letter stays blank and the bonus is unchanged.
				try (FileInputStream tileStream = mContext.openFileInput(unknownTile.mFilename)) {
					Bitmap tileBitmap = BitmapFactory.decodeStream(tileStream);
					mBoard[unknownTile.mColumn][unknownTile.mRow].mBonus = Wwf3v2ScreenshotTools.parseEmptyTileForBonus(tileBitmap);
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				//This square has now been resolved, so remove it from the board parser's unknown tiles
				it.remove();
			}

		} catch (Exception e) {
			Log.e("Snap Assist WWF", e.toString());
		}
	}

	private void resolveUnknownTiles() {
		// The board parser's list is only read here; unresolved squares are copied into
		// mUnknownTiles.
		for (UnknownTile unknownTile : mBoardParser.getUnknownTiles()) {
			BoardSquare boardSquare = null;

			// Only red-dot tiles whose possible letter falls in one of the listed pairs are tried;
			// '?' and any other letter stay unknown.
			if (unknownTile.mIsRedDotTile) {
				char possibleLetter = mBoard[unknownTile.mColumn][unknownTile.mRow].mPossibleLetter;
				Solver solver = ((SnapAssistWwfApplication) mContext.getApplicationContext()).getSolver();

				switch (possibleLetter) {
				case '?':
					break;

				case 'C':
				case 'O':
					// DictionaryResolver picks between the two look-alike letters for this square.
					boardSquare = DictionaryResolver.resolveTile(solver, unknownTile, 'C', 'O', mBoard, mBoardType);
					break;

				case 'E':
				case 'F':
					boardSquare = DictionaryResolver.resolveTile(solver, unknownTile, 'E', 'F', mBoard, mBoardType);
					break;

				case 'I':
				case 'L':
					boardSquare = DictionaryResolver.resolveTile(solver, unknownTile, 'I', 'L', mBoard, mBoardType);
					break;

				case 'R':
				case 'P':
					boardSquare = DictionaryResolver.resolveTile(solver, unknownTile, 'R', 'P', mBoard, mBoardType);
					break;
				}
			}

			if (boardSquare == null) {
				//  this square has still not been resolved
				mUnknownTiles.add(unknownTile);
			} else {
				// this square has been resolved
				mBoard[unknownTile.mColumn][unknownTile.mRow] = boardSquare;
			}
		}
	}

	/**
	 * A null or zero-length rack counts as empty; each element must be non-null.
	 */
	private boolean isRackEmpty(BoardSquare[] rack) {
		if (rack == null) {
			return true;
		} else for (int x = 0; x < rack.length; x++) {
			if (!rack[x].isEmpty()) {
				return false;
			}
		}
		return true;
	}
}
