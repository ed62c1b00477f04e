/*
 * Turns a game screenshot into board, rack and game-type state by uploading it to a remote
 * recognition service instead of analysing pixels on the device. parseScreenshot first obtains a
 * server nonce, draws a random client nonce and derives a key. parseScreenShotRemote then posts
 * these with the density, server game id and PNG image as multipart form data. The JSON reply goes
 * to parseServerResponse, which fills the inherited board, rack, bonus and unknown-tile fields and
 * stores the detected game in preferences. Failures along the upload and parse path surface as
 * UnrecognizedScreenshotException.
 */
package com.sytetor.snapcheats.wwf.screenshot.remote;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.sytetor.snapcheats.common.FetchNonce;
import com.sytetor.snapcheats.common.board.BoardSquare;
import com.sytetor.snapcheats.common.solver.BoardType;
import com.sytetor.snapcheats.common.solver.BonusValue;
import com.sytetor.snapcheats.wwf.Preferences;
import com.sytetor.snapcheats.wwf.screenshot.ScreenParser;
import com.sytetor.snapcheats.wwf.screenshot.ScreenshotTools;
import com.sytetor.snapcheats.wwf.screenshot.StatusBarMetrics;
import com.sytetor.snapcheats.wwf.screenshot.UnknownTile;
import com.sytetor.snapcheats.wwf.solver.Game;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Results are not returned; they land in fields inherited from ScreenParser, such as mBoard, mRack
 * and mUnknownTiles, which callers read after parseScreenshot completes.
 */
public class RemoteWWFScreenParser extends ScreenParser {
    private static final String TAG = "Remote WWF";

    /**
     * Ordinal of the ServerGames constant for the game chosen at construction, sent as the
     * game_type form field.
     */
    private int mSubGameId;

    /**
     * Both endpoints share a base taken from the snapcheats.api.base system property, falling back
     * to the built-in host when the property is unset, and are fixed once the instance is created.
     */
    private final String REMOTE_SOLVER_LAMBDA_URL = System.getProperty("snapcheats.api.base", "https://api.ocr-service.example") + "/wordbreakerocr/parse";
    private final String REMOTE_NONCE_LAMBDA_URL = System.getProperty("snapcheats.api.base", "https://api.ocr-service.example") + "/nonce/get";

    public RemoteWWFScreenParser(Context context, Game gameType) {
        super(context);
        mSubGameId = ServerGames.localWwfEnumToServerEnum(gameType);
    }

    /**
     * Performs one blocking HTTP POST, so it cannot run on Android's main thread. On a 200 reply
     * it feeds the whole body to parseServerResponse. Any exception, including a non-200 status, a
     * connect timeout or a JSON error, is replaced by a fresh UnrecognizedScreenshotException, so
     * callers never see the underlying cause.
     */
    private void parseScreenShotRemote(int sNonce, int cNonce, String key, Bitmap screenshot, float density) throws Exception {
        HttpURLConnection conn = null;
        DataOutputStream dos = null;
        InputStream is = null;
        BufferedReader r = null;
        try {
            // The conn here points to url
            URL url=new URL(REMOTE_SOLVER_LAMBDA_URL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // Only the connect phase is limited here, to 5000 ms.
            conn.setConnectTimeout(5000);

            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Cache-Control", "no-cache");
            // Each part below starts with --boundary, and the body ends with --boundary--,
            // matching the header declared next.
            String boundary = "unique-consistent-string";
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            dos = new DataOutputStream(conn.getOutputStream());

            // Add density
            dos.writeBytes(String.format(Locale.US,"--%s\r\n", boundary));
            // Each text field is written as a boundary line, a Content-Disposition header, an
            // empty line, then the value followed by CRLF.
            dos.writeBytes(String.format(Locale.US,"Content-Disposition: form-data; name=%s\r\n\r\n", "density"));
            // Locale.US keeps a dot as the decimal separator whatever the device language; %f
            // prints six decimals, so a density of 2.5 is sent as 2.500000.
            dos.writeBytes(String.format(Locale.US,"%f\r\n", density));

            dos.writeBytes(String.format(Locale.US,"--%s\r\n", boundary));
            dos.writeBytes(String.format(Locale.US,"Content-Disposition: form-data; name=%s\r\n\r\n", "game_type"));
            dos.writeBytes(String.format(Locale.US,"%d\r\n", mSubGameId));

            dos.writeBytes(String.format(Locale.US,"--%s\r\n", boundary));
            dos.writeBytes(String.format(Locale.US,"Content-Disposition: form-data; name=%s\r\n\r\n", "main_game_type"));
            // main_game_type is always sent as 0 by this parser.
            dos.writeBytes(String.format(Locale.US,"%d\r\n", 0));

            // Add sNonce
            dos.writeBytes(String.format(Locale.US,"--%s\r\n", boundary));
            dos.writeBytes(String.format(Locale.US,"Content-Disposition: form-data; name=%s\r\n\r\n", "sNonce"));
            dos.writeBytes(String.format(Locale.US,"%d\r\n", sNonce));

            // Add cNonce
            dos.writeBytes(String.format(Locale.US,"--%s\r\n", boundary));
            dos.writeBytes(String.format(Locale.US,"Content-Disposition: form-data; name=%s\r\n\r\n", "cNonce"));
            dos.writeBytes(String.format(Locale.US,"%d\r\n", cNonce));

            // Add key
            dos.writeBytes(String.format(Locale.US,"--%s\r\n", boundary));
            dos.writeBytes(String.format(Locale.US,"Content-Disposition: form-data; name=%s\r\n\r\n", "key"));
            dos.writeBytes(String.format(Locale.US,"%s\r\n", key));

            // Add image
            ByteArrayOutputStream bitmapStream = new ByteArrayOutputStream();
            // The image is encoded into memory first so its bytes can be written in a single call
            // inside the file part.
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, bitmapStream);

            dos.writeBytes(String.format(Locale.US,"--%s\r\n", boundary));
            // Unlike the text fields, the file part carries a filename and its own image/png
            // content type.
            dos.writeBytes(String.format(Locale.US,"Content-Disposition: form-data; name=%s; filename=screenshot.png\r\n", "inputfile"));
            dos.writeBytes("Content-Type: image/png\r\n\r\n");

            dos.write(bitmapStream.toByteArray());
            // This CRLF ends the image data; the closing boundary with a trailing -- then ends the
            // whole body.
            dos.writeBytes("\r\n");
            dos.writeBytes(String.format(Locale.US,"--%s--\r\n", boundary));

            // Send it all off
            dos.flush();

            // Get the response from the server
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                r = new BufferedReader(new InputStreamReader(is));

                StringBuilder total = new StringBuilder();
                String line;
                // readLine strips line breaks, so the reply is rebuilt as one string without them,
                // which leaves JSON structure intact.
                while ((line = r.readLine()) != null) {
                    total.append(line);
                }
                parseServerResponse(total.toString());
            } else {
                Log.w(TAG,"Error fetching nonce");
                throw new UnrecognizedScreenshotException();
            }
        } catch (Exception e) {
            // Any failure while talking to the server or parsing its answer counts as an unrecognized screenshot
            throw new UnrecognizedScreenshotException();
        } finally {
            // Closing is best effort: an IOException here is swallowed so it cannot replace the
            // exception already being thrown.
            try {
                if (dos != null) dos.close();
                if (is != null) is.close();
                if (r != null) r.close();
            } catch (IOException e) {
                // Ignore
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Expects keys success, has_unknown_tiles, unknown_tiles, board, optional custom_board, rack
     * and game_type. When success is false it still records unknown tiles before throwing, so
     * mUnknownTiles stays filled for the caller. On success it fills the board, optional bonuses,
     * rack and game selection, then records unknown tiles. A missing key makes getBoolean, getInt
     * or getJSONArray throw.
     */
    private void parseServerResponse(String input) throws Exception {
        JSONObject json = new JSONObject(input);

        // If unsuccessful, check for unknown tiles
        if (!json.getBoolean("success")) {
            if (json.getBoolean("has_unknown_tiles")) {
                JSONArray unknownTiles = json.getJSONArray("unknown_tiles");
                int index = 0;
                for (int i = 0; i < unknownTiles.length(); i++) {
                    JSONObject unknownTile = unknownTiles.getJSONObject(i);
                    int xPos = unknownTile.getInt("row");
                    int yPos = unknownTile.getInt("column");
                    boolean isBoardTile = unknownTile.getBoolean("is_board_tile");
                    boolean isScoreTile = unknownTile.getBoolean("is_score_tile");
                    boolean isRedDotTile = unknownTile.getBoolean("is_red_dot_tile");
                    // Each unknown tile carries a base64 image that is decoded and saved under a
                    // name built from its position in the list. The first tile becomes
                    // 0UBoardTile.png, and the counter restarts at 0 on every reply.
                    byte[] data = Base64.decode(unknownTile.getString("image"), Base64.DEFAULT);
                    Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);
                    String imageFilename = Integer.toString(index) + "UBoardTile.png";

                    ScreenshotTools.addTileBitmap(mContext, imageFilename, image);
                    index++;
                    // Board tiles keep both row and column; for rack tiles the value in row is
                    // passed as the position.
                    if (isBoardTile) {
                        mUnknownTiles.add(new UnknownTile(imageFilename, xPos, yPos, isBoardTile, isScoreTile, isRedDotTile));
                    } else {
                        // Rack tiles use 0 for x, as on success.
                        mUnknownTiles.add(new UnknownTile(imageFilename, 0, xPos, isBoardTile, isScoreTile, isRedDotTile));
                    }
                }
            }
            throw new UnrecognizedScreenshotException();
        }

        // Success, get the board information
        JSONArray board = json.getJSONArray("board");
        // The board is taken as square: the row count sets both dimensions, so a shorter row makes
        // getString throw. Size picks the layout: 11 rows gives FAST_PLAY, 13 gives SUPER_SCORE,
        // and any other count, such as 15, falls back to CLASSIC.
        int boardDim = board.length();
        mBoard = new BoardSquare[boardDim][boardDim];
        mIsFastPlayBoard = boardDim == 11;
        if (boardDim == 11) {
            mBoardType = BoardType.FAST_PLAY;
        } else if (boardDim == 13) {
            mBoardType = BoardType.SUPER_SCORE;
        } else {
            mBoardType = BoardType.CLASSIC;
        }
        for (int x = 0; x < boardDim; x++) {
            JSONArray row = board.getJSONArray(x);
            for (int y = 0; y < boardDim; y++) {
                // Only the first character of each cell is kept, so an empty cell string throws. A
                // lowercase letter marks a blank tile: "e" is stored as 'e' with the blank flag
                // set.
                char tileChar = row.getString(y).charAt(0);
                boolean isBlankTile = Character.isLowerCase(tileChar);
                mBoard[x][y] = new BoardSquare(tileChar, isBlankTile);
            }
        }

        // Check if there is a custom board
        if (json.has("custom_board") && (json.getJSONArray("custom_board").length() == boardDim)) {
            mUseCustomBoard = true;
            JSONArray customBoard = json.getJSONArray("custom_board");
            for (int x = 0; x < customBoard.length(); x++) {
                JSONArray row = customBoard.getJSONArray(x);
                for (int y = 0; y < customBoard.length(); y++) {
                    int val = row.getInt(y);
                    // Each code goes through translateServerBonusToLocal; for example, 3 becomes
                    // TL_BONUS.
                    mBoard[x][y].mBonus = translateServerBonusToLocal(val);
                }
            }
        }

        // Get the current rack information
        String rack = json.getString("rack");
        mRack = new BoardSquare[rack.length()];
        for (int i = 0; i < rack.length(); i++) {
            char tileChar = rack.charAt(i);
            // In the rack a '.' marks a blank tile, unlike the board, where blanks are lowercase
            // letters.
            boolean isBlankTile = tileChar == '.';
            mRack[i] = new BoardSquare(tileChar, isBlankTile);
        }

        // Get the game type information (to set the main app correctly)
        Game game;
        // game_type is an ordinal into ServerGames and reverses localWwfEnumToServerEnum: 3 is WWF
        // and selects WWF2Game, and 0 falls to the default, WWF3Game. An index outside 0..3 throws
        // ArrayIndexOutOfBoundsException, which the caller reports as an unrecognized screenshot.
        switch (ServerGames.values()[json.getInt("game_type")]) {
            case WWF_FACEBOOK:
                game = Game.WWFFBGame;
                break;
            case WWF_CLASSIC:
                game = Game.WWF1Game;
                break;
            case WWF:
                game = Game.WWF2Game;
                break;
            default:
                game = Game.WWF3Game;
                break;
        }
        // Stores the detected game as the selected one, which may differ from the game passed to
        // the constructor.
        Preferences.setSelectedGame(mContext, game);

        // If there were unknown tiles, handle them
        if (json.getBoolean("has_unknown_tiles")) {
            JSONArray unknownTiles = json.getJSONArray("unknown_tiles");
            int index = 0;
            for (int i = 0; i < unknownTiles.length(); i++) {
                JSONObject unknownTile = unknownTiles.getJSONObject(i);
                int xPos = unknownTile.getInt("row");
                int yPos = unknownTile.getInt("column");
                boolean isBoardTile = unknownTile.getBoolean("is_board_tile");
                boolean isScoreTile = unknownTile.getBoolean("is_score_tile");
                boolean isRedDotTile = unknownTile.getBoolean("is_red_dot_tile");
                byte[] data = Base64.decode(unknownTile.getString("image"), Base64.DEFAULT);
                Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);
                String imageFilename = Integer.toString(index) + "UBoardTile.png";

                ScreenshotTools.addTileBitmap(mContext, imageFilename, image);
                index++;
                if (isBoardTile) {
                    mUnknownTiles.add(new UnknownTile(imageFilename, xPos, yPos, isBoardTile, isScoreTile, isRedDotTile));
                } else {
                    mUnknownTiles.add(new UnknownTile(imageFilename, 0, xPos, isBoardTile, isScoreTile, isRedDotTile));
                }
            }
        }
    }

    /**
     * Maps server bonus codes to local values. 0 is the start double-word square, 2 to 7 are
     * letter then word multipliers, and 100 is a mystery square. 1 or any unlisted code means no
     * bonus.
     */
    private BonusValue translateServerBonusToLocal(int val) {
        switch (val) {
            case 0:
                return BonusValue.START_DW_BONUS;
            case 2:
                return BonusValue.DL_BONUS;
            case 3:
                return BonusValue.TL_BONUS;
            case 4:
                return BonusValue.QL_BONUS;
            case 5:
                return BonusValue.DW_BONUS;
            case 6:
                return BonusValue.TW_BONUS;
            case 7:
                return BonusValue.QW_BONUS;
            case 100:
                return BonusValue.MYSTERY_BONUS;
            default:
                return BonusValue.NO_BONUS;
        }
    }

    @Override
    public void parseScreenshot(Bitmap screenshot, StatusBarMetrics metrics, float density) throws Exception {
        // Parse the screenshot remotely
        int sNonce = FetchNonce.getSNonce(REMOTE_NONCE_LAMBDA_URL);
        // The client nonce comes from SecureRandom and may be any int, including a negative one.
        // It is sent alongside the server nonce, and FetchNonce.createKey combines the two into
        // the key.
        Random r = new SecureRandom();
        int cNonce = r.nextInt();
        String key = FetchNonce.createKey(sNonce, cNonce);
        parseScreenShotRemote(sNonce, cNonce, key, screenshot, density);
    }

    @Override
    public Bitmap getBoardBitmap(Bitmap original, StatusBarMetrics metrics, float devicePixelDensity) {
        // Return the original bitmap as this parses the board bitmap server side
        return original;
    }
}
