/*
 * Reads the seven-tile letter rack from a word-game screenshot. parseRack first picks the phone or
 * tablet layout and the density, then finds the rack's top edge and tile size. It crops each tile
 * on a thread pool, where parseRackTileAt asks the RackTileParser for candidate letters, each
 * tagged with a tile color and a confidence value. Back on the calling thread, candidate colors
 * are compared across tiles to pick the color the rack tiles share, and each slot takes its best
 * candidate of that color. Tiles that cannot be read are saved as image files and listed as
 * UnknownTile entries, and an optional ML Kit pass can re-read doubtful slots.
 */
package com.sytetor.snapcheats.wwf.screenshot.wwf3v2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.sytetor.snapcheats.common.board.BoardSquare;
import com.sytetor.snapcheats.common.screenshot.ColorInformation;
import com.sytetor.snapcheats.wwf.screenshot.LetterRatio;
import com.sytetor.snapcheats.wwf.screenshot.ScreenshotTools;
import com.sytetor.snapcheats.wwf.screenshot.StatusBarMetrics;
import com.sytetor.snapcheats.wwf.screenshot.UnknownTile;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * The fields below are reset at the start of each parseRack call and shared by its tile tasks,
 * which change them under a lock on this object.
 */
public class RackParser {
    protected Context mContext;
    protected RackTileParser mTileParser;
    /**
     * Unreadable tiles found during the last parseRack call, each keyed by its rack column;
     * getUnknownTiles returns this live list rather than a copy.
     */
    protected ArrayList<UnknownTile> mUnknownTiles = new ArrayList<UnknownTile>();
    /**
     * Set by parseRack before any geometry helper runs; it switches findTileStartX,
     * findTileStartY, getTileWH and getTopOfBlue between the tablet and phone layouts.
     */
    private boolean mUseTabletMetrics = false;
    /**
     * Numbers the saved "URackTile.png" files within one parse, so file names stay distinct even
     * when several tile tasks fail together.
     */
    private int mUnexpectedTileCounter = 0;
    /**
     * Pixels per density unit, set by parseRack; offsets such as 4, 300 and 350 are scaled by it.
     */
    private float mDensity;
    /**
     * How many tiles must share a color before findAverageConfidenceOfColor trusts the average. It
     * starts at five per parse and drops by one for each blank or failed tile, so one blank and
     * one failure leave three.
     */
    private int mMinimumNumberOfTilesForConfidence;

    public RackParser(Context context, RackTileParser tileParser) {
        mContext = context;
        mTileParser = tileParser;
    }

    public static final int NUM_RACK_TILES = 7;

    public ArrayList<UnknownTile> getUnknownTiles() {
        return mUnknownTiles;
    }

    /**
     * Static entry that lets code outside the class reach the private parseRackTileAt for one tile
     * index; the arguments are passed through unchanged.
     */
    public static void runParseRackTile(RackParser rackParser, Bitmap screenshot, int i, StatusBarMetrics statusBarMetrics,
                                 float tileWH, int y, Bitmap[] rackTileBitmaps, List<LetterRatio> letterRatios,
                                 List<ColorInformation>[] scores, BoardSquare[] rack) {
        rackParser.parseRackTileAt(screenshot, i, statusBarMetrics, tileWH, y, rackTileBitmaps, letterRatios, scores, rack);
    }

    /**
     * Re-reads doubtful slots with ML Kit text recognition. Slots marked '?' are always re-read,
     * and slots marked '.' only if the crop holds a pixel far from the tile color r, g, b. A
     * single recognized letter replaces the slot and drops that column's UnknownTile entry. Each
     * slot waits at most about one second before the loop moves on.
     */
    private void checkRackUsingFirebaseML(BoardSquare[] rack, Bitmap[] rackTileBitmaps, int r, int g, int b) {
        for (int i = 0; i < rack.length; i++) {
            BoardSquare square = rack[i];
            Bitmap bitmap = rackTileBitmaps[i];
            boolean blankLikeTile = false;
            if (square.mLetter == '?') {
                blankLikeTile = true;
            } else if (square.mLetter == '.') {
                // An empty slot is re-checked only if some pixel differs from the tile color
                int leftX = (int) (bitmap.getWidth() * 0.25);
                int rightX = (int) (bitmap.getWidth() * 0.75);
                int topY = (int) (bitmap.getHeight() * 0.37);
                int midY = (int) (bitmap.getHeight() * 0.61);
                int bottomY = (int) (bitmap.getHeight() * 0.83);
                for (int x = leftX; x < rightX; x++) {
                    int pixel = bitmap.getPixel(x, topY);
                    int redDiff = Math.abs(Color.red(pixel) - r);
                    int greenDiff = Math.abs(Color.green(pixel) - g);
                    int blueDiff = Math.abs(Color.blue(pixel) - b);
                    // A pixel counts as different only if all three channels are more than 10
                    // away. For example, (200, 40, 40) against (220, 220, 220) counts, while (230,
                    // 230, 100) does not, since red and green are within 10.
                    if (redDiff > 10 && greenDiff > 10 && blueDiff > 10) {
                        blankLikeTile = true;
                        break;
                    }
                    pixel = bitmap.getPixel(x, midY);
                    redDiff = Math.abs(Color.red(pixel) - r);
                    greenDiff = Math.abs(Color.green(pixel) - g);
                    blueDiff = Math.abs(Color.blue(pixel) - b);
                    if (redDiff > 10 && greenDiff > 10 && blueDiff > 10) {
                        blankLikeTile = true;
                        break;
                    }
                    pixel = bitmap.getPixel(x, bottomY);
                    redDiff = Math.abs(Color.red(pixel) - r);
                    greenDiff = Math.abs(Color.green(pixel) - g);
                    blueDiff = Math.abs(Color.blue(pixel) - b);
                    if (redDiff > 10 && greenDiff > 10 && blueDiff > 10) {
                        blankLikeTile = true;
                        break;
                    }
                }
            }
            if (blankLikeTile) {
                TextRecognizer recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
                // Skips the top quarter of the tile and keeps the next three quarters; a 100 px
                // tile gives a crop starting at y 25 with height 75.
                Bitmap letterBitmap = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() / 4, bitmap.getWidth(), (bitmap.getHeight() / 4) * 3);
                InputImage image = InputImage.fromBitmap(letterBitmap, 0);
                final int tileIndex = i;
                // A one-element array, so the listener object can set the flag that the loop below
                // reads.
                boolean[] isDone = {false};
                long startTime = System.currentTimeMillis();

                recognizer.process(image)
                        .addOnSuccessListener(new OnSuccessListener<Text>() {
                            @Override
                            public void onSuccess(Text visionText) {
                                // A result that arrives after the one-second window is ignored,
                                // since the wait loop has already moved on.
                                if (System.currentTimeMillis() - startTime < 1000) {
                                    try {
                                        String text = visionText.getText().trim();
                                        // Only a single alphabetic character is accepted; empty
                                        // text or several characters leave the slot as it was.
                                        if (text.length() == 1 && Character.isAlphabetic(text.charAt(0))) {
                                            rack[tileIndex] = new BoardSquare(text.charAt(0), false);
                                            UnknownTile unknownTile = null;
                                            // Only the first entry for this column is removed.
                                            for (UnknownTile u : mUnknownTiles) {
                                                if (u.mColumn == tileIndex) {
                                                    unknownTile = u;
                                                    break;
                                                }
                                            }
                                            if (unknownTile != null) {
                                                mUnknownTiles.remove(unknownTile);
                                            }
                                        }
                                    }
                                    catch (Exception e) {
                                    }
                                }
                            }
                        })
                        .addOnFailureListener(
                                new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                    }
                                })
                        .addOnCompleteListener(new OnCompleteListener<Text>() {
                            @Override
                            public void onComplete(Task<Text> task) {
                                // Runs after either success or failure, so the crop and the
                                // recognizer are released in both cases.
                                letterBitmap.recycle();
                                recognizer.close();
                                isDone[0] = true;
                            }
                        });
                // Busy-waits until the completion listener sets the flag or one second has passed.
                while (!isDone[0] && System.currentTimeMillis() - startTime < 1000) {
                }
            }
        }
    }

    /**
     * Scores one candidate color. It walks the tiles from start onward and takes at most one
     * similar-colored candidate per tile, marking it checked so parseRack will not score it again.
     * It then averages the confidences over all matches, compareTile included; a lower result
     * means a more likely rack color.
     */
    private int findAverageConfidenceOfColor(ColorInformation compareTile, List<ColorInformation>[] colors,
                                             int start, int minimumNumberOfTiles) {
        int confidenceValue = compareTile.getConfidenceValue();
        int r = compareTile.getRed();
        int g = compareTile.getGreen();
        int b = compareTile.getBlue();
        // compareTile itself counts as the first match.
        int numberSimilar = 1;
        for (int i = start; i < colors.length; i++) {
            List<ColorInformation> list = colors[i];
            for (ColorInformation color : list) {
                if (color.areColorsSimilar(r, g, b)) {
                    color.setChecked();
                    numberSimilar++;
                    // A match that is its tile's only candidate, with confidence below 3000,
                    // resets the running sum to zero instead of adding to it, which pulls the
                    // average down.
                    if (list.size() == 1 && color.getConfidenceValue() < 3000) {
                        confidenceValue = 0;
                    }
                    else {
                        confidenceValue += color.getConfidenceValue();
                    }
                    break;
                }
            }
        }

        // If we have fewer than "minimumNumberOfTiles" color tiles
        //   then all bets are off.
        if (numberSimilar < minimumNumberOfTiles) {
            // 20000 equals parseRack's starting minConfidence, and parseRack keeps a result only
            // if it is strictly smaller, so a color seen on too few tiles is never picked.
            return 20000;
        }
        else {
            // For example, confidences 1000, 2000 and 3000 over three matches give 6000 / 3 =
            // 2000, provided the minimum is three or less.
            return confidenceValue / numberSimilar;
        }
    }

    /**
     * Finds a row above the rack in column x by climbing from the bottom of the screenshot,
     * starting above the navigation bar and passing dark pixels.
     */
    private int findTileStartYWithX(Bitmap screenshot, StatusBarMetrics statusBarMetrics, int x) {

        // In tablet landscape, columns right of 350 density units are shifted left by that amount.
        if (mUseTabletMetrics && ScreenshotTools.isLandscapeScreenshot(screenshot) &&
                x >= (350 * mDensity)) {
            x = (int) (x - 350 * mDensity);
        }

        int y = screenshot.getHeight() - 1;
        y -= ScreenshotTools.getNavigationBarHeight(screenshot, statusBarMetrics);

        if (mUseTabletMetrics) {
            int r = Color.red(screenshot.getPixel(x, y));
            // On tablets, climbs while red is from 13 to 99 or exactly 0.
            while ((r < 100 && r > 12) || r == 0) {
                y -= 1;
                r = Color.red(screenshot.getPixel(x, y));
            }
        } else {
            // On phones, climbs while red is under 30.
            int r = Color.red(screenshot.getPixel(x, y));
            while (r < 30) {
                y -= 1;
                r = Color.red(screenshot.getPixel(x, y));
            }

            // Then moves up one more tile height less one pixel, since a phone tile is one seventh
            // of the width.
            y -= screenshot.getWidth() / NUM_RACK_TILES - 1;
        }
        return y;
    }

    /**
     * Returns the left pixel column of rack tile i.
     */
    protected int findTileStartX(Bitmap screenshot, int i, StatusBarMetrics statusBarMetrics, float tileWH) {
        int x;

        float width = screenshot.getWidth() / mDensity;

        if (mUseTabletMetrics) {
            // Tablet layout starts from the usable right edge, the smaller of the bitmap width and
            // the status bar right, minus one.
            x = Math.min(screenshot.getWidth(), statusBarMetrics.getRight()) - 1;

            // In landscape, the right 350 density units are left out before centring.
            if (mUseTabletMetrics && ScreenshotTools.isLandscapeScreenshot(screenshot)) {
                x -= 350 * mDensity;
            }

            // Centres the seven tiles: half the width minus 3.5 tiles, then i tiles to the right.
            // For example, x 1599, tileWH 100 and i 2 give 799 - 350 + 200 = 649.
            x = (x / 2) - (int) (tileWH * (NUM_RACK_TILES / 2.0));
            x += (tileWH * i);
        }
        else {
            // Phone layout works in density units: the width less 24 is split into seven, 3 units
            // are added per index and 2 more for the margin, then the sum is scaled to pixels. For
            // example, 1080 px at density 3 is 360 units, so tile 1 starts at (336 / 7 + 3 + 2) *
            // 3 = 159.
            x = (int) (((((width - 24.0f) / NUM_RACK_TILES) * i) + (3.0f * i) + 2.0f) * mDensity);
        }
        return x;
    }

    /**
     * Tablet tile size from a row-major pixel array. It measures the run of near-white rows in
     * column 0 going up from startY, then takes 76.5% of that height, or 62% when hasEmojiButton
     * finds a non-background pixel in the run; a 100-row run gives 76.5 or 62.
     */
    private float getNewTabletTileWH(int[] pixels, int width, int height, int startY) {
        int blackBorderHeight;
        // Array index of row startY in column 0.
        int x = startY * width;
        int r = Color.red(pixels[x]);
        int g = Color.green(pixels[x]);
        int b = Color.blue(pixels[x]);
        int y = startY;
        while (r > 250 && g > 250 && b > 250) {
            y -= 1;
            x = y * width;
            r = Color.red(pixels[x]);
            g = Color.green(pixels[x]);
            b = Color.blue(pixels[x]);
        }

        blackBorderHeight = startY - y;
        double tileWH = 0.765 * blackBorderHeight;
        if (hasEmojiButton(pixels, width, height, y, startY)) {
            tileWH = 0.62 * blackBorderHeight;
        }
        return (float) tileWH;
    }

    /**
     * Climbs from just above the navigation bar and returns the lowest row of the first grey band
     * it meets; parseRack places the tiles just above this row.
     */
    private int getTopOfBlue(Bitmap bitmap, StatusBarMetrics statusBarMetrics) {
        int navBarHeight = ScreenshotTools.getNavigationBarHeight(bitmap, statusBarMetrics);
        int y = bitmap.getHeight() - navBarHeight - 3;

        // Phones sample column 0, tablets the centre column.
        int x = 0;
        if (mUseTabletMetrics) {
            x = bitmap.getWidth() / 2;
        }
        int r = Color.red(bitmap.getPixel(x, y));
        int g = Color.green(bitmap.getPixel(x, y));
        int b = Color.blue(bitmap.getPixel(x, y));
        boolean noImage = false;
        // Skips near-black and near-white rows, where every channel is below 10 or every channel
        // is above 245.
        while ((r < 10 && g < 10 && b < 10) || (r > 245 && g > 245 && b > 245)) {
            y -= 1;
            r = Color.red(bitmap.getPixel(x, y));
            g = Color.green(bitmap.getPixel(x, y));
            b = Color.blue(bitmap.getPixel(x, y));
        }

        int maxRGB = Math.max(Math.max(r, g), b);
        int minRGB = Math.min(Math.min(r, g), b);
        int difference = maxRGB - minRGB;

        y -= 2; // Step two more pixels up past the border

        int startY = y;
        int counter = 0;
        while (true) {
            // Grey means every channel from 141 to 204 with a channel spread under 10. On tablets,
            // a red of 101 to 199 with a spread under 30 also counts. Two grey rows in a row end
            // the search.
            if ((((r > 140 && r < 205 && g > 140 && g < 205 && b > 140 && b < 205) && difference < 10) ||
                    (mUseTabletMetrics && r > 100 && r < 200 && difference < 30))) {
                counter++;
            } else {
                counter = 0;
            }

            if (counter > 1 || noImage) {
                break;
            }

            y -= 1;

            // Past the middle of the screenshot, the search gives up and falls back to the
            // brightness test below.
            if (y < bitmap.getHeight() / 2) {
                noImage = true;
                continue;
            }

            r = Color.red(bitmap.getPixel(x, y));
            g = Color.green(bitmap.getPixel(x, y));
            b = Color.blue(bitmap.getPixel(x, y));
            maxRGB = Math.max(Math.max(r, g), b);
            minRGB = Math.min(Math.min(r, g), b);
            difference = maxRGB - minRGB;
        }

        if (noImage) {
            // No grey band found; look instead for a clearly brighter area above the start point
            y = startY;
            int startR = Color.red(bitmap.getPixel(x, startY));
            int startG = Color.green(bitmap.getPixel(x, startY));
            int startB = Color.blue(bitmap.getPixel(x, startY));
            r = startR;
            g = startG;
            b = startB;

            counter = 0;
            while (true) {
                // Needs each channel to be more than 20 above the pixel at startY, in two
                // consecutive rows.
                if (r > (startR + 20) && g > (startG + 20) && b > (startB + 20)) {
                    counter++;
                } else {
                    counter = 0;
                }

                if (counter > 1) {
                    break;
                }

                y -= 1;

                r = Color.red(bitmap.getPixel(x, y));
                g = Color.green(bitmap.getPixel(x, y));
                b = Color.blue(bitmap.getPixel(x, y));
            }
        }

        // y is the upper of the two matching rows, so y + 1 is the lower one.
        return y + 1;
    }

    /**
     * Scans down one column, at 95% of the width on tablets or 90% on phones. It starts one
     * density unit below startY and stops after a fifth of the band down to blueY. It returns true
     * at the first pixel that isPointRackBackground rejects.
     */
    private boolean hasEmojiButton(int[] pixels, int width, int height, int startY, int blueY) {
        int buttonHeight = blueY - startY;
        int x;
        if (mUseTabletMetrics) {
            x = (int) (width * 0.95);
        }
        else {
            x = (int) (width * 0.9);
        }
        int y = startY + (int) (1 * mDensity);
        double endY = startY + (buttonHeight * 0.2);
        while (y < endY) {
            if (!Wwf3v2ScreenshotTools.isPointRackBackground(pixels, width, height, x, y)) {
                return true;
            }
            y++;
        }
        return false;
    }

    /**
     * Returns the higher, smaller row of the two tile start rows found at the left and right
     * edges; on tablets only the left column is probed.
     */
    protected int findTileStartY(Bitmap screenshot, StatusBarMetrics statusBarMetrics) throws Exception {
        int width = Math.min(screenshot.getWidth(), statusBarMetrics.getRight()) - 1;
        int y1 = findTileStartYWithX(screenshot, statusBarMetrics, 0);
        int y2 = y1;
        if (!mUseTabletMetrics) {
            y2 = findTileStartYWithX(screenshot, statusBarMetrics, width);
        }
        return Math.min(y1, y2);
    }

    /**
     * Tablet layout walks left from the centre along row midTileY while pixels stay near grey,
     * meaning the sum of pairwise channel differences is under 20. It treats that span as three
     * and a half tiles, so a centre of 800 and a last grey pixel of 450 give 350 / 3.5 = 100.
     * Phones use one seventh of the width.
     */
    protected float getTileWH(Bitmap screenshot, StatusBarMetrics statusBarMetrics, int midTileY) throws Exception {
        if (mUseTabletMetrics) {
            int x = screenshot.getWidth() - 1;
            // In landscape, the right 300 density units are left out before halving.
            if (ScreenshotTools.isLandscapeScreenshot(screenshot)) {
                x = (int) (screenshot.getWidth() - (mDensity * 300));
            }
            x = x / 2;
            int centerX = x;
            int r = Color.red(screenshot.getPixel(x, midTileY));
            int g = Color.green(screenshot.getPixel(x, midTileY));
            int b = Color.blue(screenshot.getPixel(x, midTileY));
            int diff = Math.abs(r - g) + Math.abs(r - b) + Math.abs(g - b);
            while (diff < 20) {
                x -= 1;
                r = Color.red(screenshot.getPixel(x, midTileY));
                g = Color.green(screenshot.getPixel(x, midTileY));
                b = Color.blue(screenshot.getPixel(x, midTileY));
                diff = Math.abs(r - g) + Math.abs(r - b) + Math.abs(g - b);
            }
            int startX = x + 1;
            return (centerX - startX) / 3.5f;
        } else {
            return screenshot.getWidth() / (float) NUM_RACK_TILES;
        }
    }

    /**
     * Work for one tile task: crops a tileWH square at the tile's x and the shared row y, stores
     * it in rackTileBitmaps[i], and fills scores[i]. Each task writes only its own index in the
     * arrays, and shared fields are changed under a lock on this object.
     */
    private void parseRackTileAt(Bitmap screenshot, int i, StatusBarMetrics statusBarMetrics,
                                 float tileWH, int y, Bitmap[] rackTileBitmaps, List<LetterRatio> letterRatios,
                                 List<ColorInformation>[] scores, BoardSquare[] rack) {
        int x = findTileStartX(screenshot, i, statusBarMetrics, tileWH);
        Bitmap bitmap = Bitmap.createBitmap(screenshot, x, y, (int) tileWH, (int) tileWH);
        rackTileBitmaps[i] = bitmap;
        try {
            List<ColorInformation> score = mTileParser.parseTile(bitmap, letterRatios);
            // A blank tile, a single candidate with letter ' ', does not count toward the color
            // vote, so the minimum tile count drops.
            if (score.size() == 1 && score.get(0).getLetter() == ' ') {
                synchronized (this) {
                    mMinimumNumberOfTilesForConfidence -= 1;
                }
            }
            scores[i] = score;
        } catch (Exception e) {
            // On failure the slot is fixed as '?'. parseRack fills only null slots, so this mark
            // stays unless no rack color is found.
            rack[i] = new BoardSquare();
            rack[i].mLetter = '?';
            int counter;
            synchronized (this) {
                counter = mUnexpectedTileCounter++;
            }
            // The counter is read and incremented under the lock, so names stay distinct, such as
            // 0URackTile.png and 1URackTile.png.
            String fileName = Integer.toString(counter) + "URackTile.png";
            Bitmap missBitmap = Bitmap.createBitmap(screenshot, x, y, (int)tileWH, (int)tileWH);
            ScreenshotTools.addTileBitmap(mContext, fileName, missBitmap);
            missBitmap.recycle();
            // The blurred copy at TileParser's expected size is used only to test for a score
            // mark, then recycled.
            Bitmap blurredBitmap = ScreenshotTools.scaleBitmapWithBlur(bitmap, TileParser.EXPECTED_TILE_WH, TileParser.EXPECTED_TILE_WH);
            boolean hasNoScore = !Wwf3v2ScreenshotTools.hasScore(blurredBitmap);
            UnknownTile unknownTile = new UnknownTile(fileName, 0, i, false, hasNoScore, false);
            blurredBitmap.recycle();
            // Other tiles' tasks run at the same time, so the shared list and count are changed
            // under the same lock as the file counter.
            synchronized (this) {
                mUnknownTiles.add(unknownTile);
                mMinimumNumberOfTilesForConfidence -= 1;
            }
            // An empty list lets the voting loop skip this tile without a null check.
            scores[i] = new ArrayList<>();
        }
    }

    /**
     * Returns seven BoardSquare entries: ' ' for a blank, '.' for an empty slot, '?' for an
     * unreadable tile, or a letter. When no shared tile color is found, all seven are default
     * squares instead.
     */
    public BoardSquare[] parseRack(Bitmap screenshot, StatusBarMetrics statusBarMetrics, List<LetterRatio> letterRatios,
                                   float density, boolean shouldUseWwfGold) throws Exception {
        mUseTabletMetrics = Wwf3v2ScreenshotTools.useTabletMetrics(screenshot, statusBarMetrics, shouldUseWwfGold);
        mDensity = density;
        BoardSquare[] rack = new BoardSquare[NUM_RACK_TILES];
        float width;
        int rackTop;

        // Gold tablet layout: the tile size is 6.9% of the width, and the top sits 0.884 tile
        // sizes above the white area's bottom. A width of 2000 gives 138, with a top 121 rows up
        // (the int cast of 121.99).
        if (shouldUseWwfGold && mUseTabletMetrics) {
            int bottom = Wwf3v2ScreenshotTools.getBottomOfWhite(screenshot, statusBarMetrics);
            width = screenshot.getWidth() * 0.069f;
            rackTop = (int) (bottom - (width * 0.884));
        }
        else {
            int middle = getTopOfBlue(screenshot, statusBarMetrics);
            width = getTileWH(screenshot, statusBarMetrics, middle);
            // Tiles end 4 density units above the band found by getTopOfBlue; middle 1800, density
            // 2 and width 100 give 1800 - 8 - 100 = 1692.
            rackTop = (int) (middle - ((int) (4 * mDensity)) - width);
        }

        // Per-parse state must be reset before the tasks start, since they append to and count
        // down these fields.
        mUnknownTiles.clear();

        Bitmap[] rackTileBitmaps = new Bitmap[NUM_RACK_TILES];
        mMinimumNumberOfTilesForConfidence = NUM_RACK_TILES - 2;
        List<ColorInformation>[] scores = new ArrayList[NUM_RACK_TILES];
        mUnexpectedTileCounter = 0;

        // One thread per processor, with all seven tasks queued.
        ExecutorService executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        List<Future<?>> tasks = new ArrayList<>();

        try {
            for (int i = 0; i < NUM_RACK_TILES; i++) {
                tasks.add(executor.submit(new RackParseTask(this, screenshot, i, statusBarMetrics, width, rackTop,
                rackTileBitmaps, letterRatios, scores, rack)));
            }
        }
        catch (Exception e) {
            throw new Exception();
        }
        finally {
            // shutdown stops new submissions but lets queued tasks finish, and awaitTermination
            // then waits for them.
            executor.shutdown();
        }

        try {
            // Long.MAX_VALUE nanoseconds is roughly 292 years, so in effect there is no timeout.
            executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
        }
        catch (InterruptedException e) {
            // The tasks may still be running, so their results cannot be read.
            throw e;
        }
        // A task that threw (such as a tile crop outside the screenshot) left its entries unset,
        // so its exception is passed on.
        for (Future<?> task : tasks) {
            // get rethrows a task's exception wrapped in ExecutionException, so a failed crop
            // aborts the parse instead of leaving null entries.
            task.get();
        }

        // The lowest average confidence wins, and the start of 20000 means only a color accepted
        // by findAverageConfidenceOfColor can win.
        int minConfidence = 20000;
        ColorInformation mostLikelyTile = null;
        for (int i = 0; i < rack.length; i++) {
            List<ColorInformation> score = scores[i];

            // Sort by lowest confidence first
            Collections.sort(score, (t1, t2) -> Integer.valueOf(t1.getConfidenceValue()).compareTo(t2.getConfidenceValue()));
            boolean blankTile = false;
            if (score.size() == 1 && score.get(0).getLetter() == ' ') {
                blankTile = true;
            }

            // Tiles are compared only against later tiles, and candidates already matched from an
            // earlier tile are skipped, so each color group is scored once, from its first tile.
            if (!blankTile) {
                for (int j = 0; j < score.size(); j++) {
                    ColorInformation tempTile = score.get(j);
                    if (tempTile.hasBeenChecked()) {
                        continue;
                    }
                    tempTile.setChecked();
                    int confidence = findAverageConfidenceOfColor(tempTile, scores, i + 1,
                            mMinimumNumberOfTilesForConfidence);
                    if (confidence < minConfidence) {
                        minConfidence = confidence;
                        mostLikelyTile = tempTile;
                    }
                }
            }
        }
        // The chosen color is taken as the rack tile color. Each slot takes its first candidate of
        // that color, which after the sort has the lowest confidence.
        if (mostLikelyTile != null) {
            int r = mostLikelyTile.getRed();
            int g = mostLikelyTile.getGreen();
            int b = mostLikelyTile.getBlue();

            for (int i = 0; i < rack.length; i++) {
                // Slots set to '?' by a failed task are kept.
                if (rack[i] == null) {
                    rack[i] = new BoardSquare();
                    List<ColorInformation> score = scores[i];
                    if (score.size() == 1 && score.get(0).getLetter() == ' ') {
                        rack[i].mLetter = ' ';
                    }
                    else if (score.size() == 0) {
                        rack[i].mLetter = '.'; // Empty tile in the rack
                    } else {
                        boolean found = false;
                        for (int j = 0; j < score.size(); j++) {
                            ColorInformation tempTile = score.get(j);
                            if (tempTile.areColorsSimilar(r, g, b)) {
                                found = true;
                                rack[i].mLetter = tempTile.getLetter();
                                if (rack[i].mLetter == '?') {
                                    // No lock is needed here, since all tasks have finished; the
                                    // numbering continues after the tasks' files.
                                    String fileName = Integer.toString(mUnexpectedTileCounter) + "URackTile.png";
                                    ScreenshotTools.addTileBitmap(mContext, fileName, rackTileBitmaps[i]);
                                    mUnexpectedTileCounter++;
                                    Bitmap blurredBitmap = ScreenshotTools.scaleBitmapWithBlur(rackTileBitmaps[i], TileParser.EXPECTED_TILE_WH, TileParser.EXPECTED_TILE_WH);
                                    boolean tileHasNoScore = !Wwf3v2ScreenshotTools.hasScore(blurredBitmap);
                                    UnknownTile unknownTile = new UnknownTile(fileName, 0, i, false, tileHasNoScore, false);
                                    mUnknownTiles.add(unknownTile);
                                    blurredBitmap.recycle();
                                }
                                break;
                            }
                        }
                        // No candidate matches the rack color, so the slot is treated as empty.
                        if (!found) {
                            rack[i].mLetter = '.';
                        }
                    }
                }
            }
            // A remote config flag read from the FirebaseRemoteConfig instance; when it is false,
            // the ML pass is skipped.
            if (FirebaseRemoteConfig.getInstance().getBoolean("use_firebase_ml_android")) {
                checkRackUsingFirebaseML(rack, rackTileBitmaps, r, g, b);
            }
        } else {
            // No color won, so every slot, including '?' marks from failed tasks, is replaced by a
            // default square.
            for (int i = 0; i < rack.length; i++) {
                rack[i] = new BoardSquare();
            }
        }

        // cleanUp is called on every candidate of every tile, whether or not it was chosen.
        for (int i = 0; i < scores.length; i++) {
            for (ColorInformation info : scores[i]) {
                info.cleanUp();
            }
        }

        // Every crop is recycled here, after the optional ML pass that reads them.
        for (int i = 0; i < rackTileBitmaps.length; i++) {
            rackTileBitmaps[i].recycle();
        }
        return rack;
    }
}
