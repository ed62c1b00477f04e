package com.sytetor.snapcheats.wwf.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.View;

import com.sytetor.snapcheats.common.board.BoardSquare;
import com.sytetor.snapcheats.common.solver.BonusValue;
import com.sytetor.snapcheats.wwf.R;
import com.sytetor.snapcheats.wwf.solver.WwfWordScore;

/**
 * One board square. It draws the letter centred and its point value at top right. The background
 * depends on the bonus, whether a tile is present, a preview, or debug/overlay mode.
 */
public class BoardLetterView extends View
{
  private Paint mTextPaint;
  private Paint mValuePaint;
  private BoardSquare mSquare;
  private BoardSquare mPreviewLetter = null;
  private int mSize = 0;
  private BonusValue mBonusValue = BonusValue.NO_BONUS;
  private boolean mDebugMode = false;
  private boolean mOverlayMode = false;
  private String mDisplayString = "";
  private String mValueString = "";

  public enum WordDirection
  {
    WordDirectionHorizontal,
    WordDirectionVertical
  }

  public enum WordPosition
  {
    WordPositionStart,
    WordPositionMiddle,
    WordPositionEnd
  }

  /**
   * The paints must exist before setLetter runs, because setLetter sets their colours and shadows.
   */
  public BoardLetterView(Context context, BoardSquare squareToDraw, boolean snapColors, boolean containsBonus)
  {
    super(context);
    mSquare = squareToDraw;
    mTextPaint = new Paint();
    mTextPaint.setColor(Color.BLACK);
    mTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    mTextPaint.setTextAlign(Paint.Align.CENTER);
    // A shadow colour of 0 is fully transparent, so no shadow shows until a preview or blank style
    // sets a visible colour.
    mTextPaint.setShadowLayer(2f, 0f, 2f, 0);

    mValuePaint = new Paint();
    mValuePaint.setColor(Color.BLACK);
    mValuePaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    mValuePaint.setTextAlign(Paint.Align.RIGHT);
    mValuePaint.setShadowLayer(2f, 0f, 2f, 0);

    setLetter(mSquare, snapColors, containsBonus);
  }

  /**
   * '!' hides the view entirely. An empty square or '.' shows no text, and blank tiles show no
   * point value.
   */
  private void setText(BoardSquare square)
  {
    // '!' marks a square that should be hidden
    if (square.mLetter == '!')
    {
        setVisibility(GONE);
    }
    else
    {
        setVisibility(VISIBLE);
    }

    String displayText = "";
    String displayValueText = "";

    if (!square.isEmpty() && square.mLetter != '.')
    {
      displayText = String.valueOf(square.toUpperCase());
      if (!square.mIsBlank)
        displayValueText = String.valueOf(new WwfWordScore(false).letterScore(square.mLetter));
    }

    mDisplayString = displayText;
    mValueString = displayValueText;
    invalidate();
  }

  /**
   * Gets the bonus value of this letter view's tile.
   * @return The bonus value of this square's tile. If the tile has no bonus, BonusValue.NO_BONUS is returned.
   */
  public BonusValue getBonusValue()
  {
    return mBonusValue;
  }

  /**
   * Gets the board square object for this letter view.
   * @return The board square object for this letter view.
   */
  public BoardSquare getLetter()
  {
    return mSquare;
  }

  /**
   * Checks to see if the letter view is currently displaying a preview letter.
   * @return A boolean value indicating whether or not the letter view is currently displaying a preview letter.
   */
  public boolean isPreviewingLetter()
  {
    // A preview counts only over an empty square. setPreviewLetter stores the preview on an
    // occupied square but draws nothing for it.
    return mSquare.isEmpty() && mPreviewLetter != null;
  }

  /**
   * Clears the preview letter, resetting the letter view to display the tile contained within it.
   */
  public void clearPreviewLetter()
  {
    // This only acts if a preview was set. The background selection below must stay in step with
    // the one in setLetter.
    if (mPreviewLetter != null)
    {
      mPreviewLetter = null;
      setText(mSquare);
      if (mSquare.isEmpty())
      {
        setElevation(0f);
        if (!mDebugMode && !mOverlayMode)
        {
          int resource = R.drawable.board_empty;
          // NO_BONUS and any unlisted value keep board_empty.
          switch (mBonusValue)
          {
            case DL_BONUS:
              resource = R.drawable.board_dl;
              break;
            case TL_BONUS:
              resource = R.drawable.board_tl;
              break;
            case DW_BONUS:
              resource = R.drawable.board_dw;
              break;
            case TW_BONUS:
              resource = R.drawable.board_tw;
              break;
            case START_NO_BONUS:
              resource = R.drawable.board_star;
              break;
            case MYSTERY_BONUS:
              resource = R.drawable.board_mystery_0;
              break;
            case QW_BONUS:
              resource = R.drawable.board_qw_0;
              break;
            case QL_BONUS:
              resource = R.drawable.board_ql_0;
              break;
          }
          setBackgroundResource(resource);
        }
        else
        {
          setBackgroundColor(Color.TRANSPARENT);
        }
      }
      else
      {
        // The preview's red and white offset shadow give way to the tile's own text style.
        mTextPaint.setColor(!mSquare.mIsBlank ? Color.BLACK : mDebugMode ? Color.RED : getContext().getColor(R.color.snap_red));
        mTextPaint.setShadowLayer(mSquare.mIsBlank ? 5f : 2f, 0f, mSquare.mIsBlank ? 0f : 2f, mSquare.mIsBlank ? Color.BLACK : 0);
        mValuePaint.setShadowLayer(2f, 0f, 2f, 0);
        setElevation(10f);
        if (mDebugMode)
        {
          setBackgroundResource(R.drawable.tile_debug);
        }
        else
        {
          // In overlay mode, an occupied tile keeps whatever background it already has.
          if (!mOverlayMode)
          {
            setBackgroundResource(R.drawable.button_tile);
          }
        }
      }
      invalidate();
    }
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);

    float density = getResources().getDisplayMetrics().density;

    // The letter baseline sits at 75% of the height. The value is right-aligned 3dp from the right
    // edge at 30% height. With size 100 and density 2, the value is drawn at x=94, y=30.
    canvas.drawText(mDisplayString, ((float) mSize) / 2, mSize * 0.75f, mTextPaint);
    canvas.drawText(mValueString, mSize - 3 * density, mSize * 0.3f, mValuePaint);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    // Only the width is used, so the view is treated as square.
    if (w != mSize)
    {
      setSize(w);
    }
  }

  public void onDestroy()
  {
  }

  /**
   * Sets this letter view's bonus value to the supplied value.
   * @param bonusValue The bonus value that this view should display.
   */
  public void setBonusValue(BonusValue bonusValue)
  {
    mBonusValue = bonusValue;
  }

  /**
   * Toggles debug mode for this letter view. In debug mode, tiles use the debug background and blanks are drawn in red.
   * @param debugMode The new state of debug mode.
   */
  public void setDebugMode(boolean debugMode)
  {
    mDebugMode = debugMode;
  }

  /**
   * Has no effect in this view.
   * @param draw Ignored.
   */
  public void setEvaluateMode(boolean draw)
  {

  }

  /**
   * Sets the letter for this letter view, replacing any existing one.
   * @param letter The character to be assigned at this board square.
   */
  public void setLetter(char letter)
  {
    mSquare.mLetter = letter;
    setText(mSquare);
  }

  /**
   * Enables or disables Overlay mode for this letter view. In overlay mode, tiles do no draw any background colors.
   * @param overlayMode The new state of overlay mode.
   */
  public void setOverlayMode(boolean overlayMode)
  {
    mOverlayMode = overlayMode;
    // A preview keeps its pointer background. Otherwise the background is cleared.
    if (!isPreviewingLetter())
    {
      setBackgroundColor(Color.TRANSPARENT);
    }
  }

  /**
   * Shows the supplied preview letter on the letter view, drawn over a pointer graphic.
   * @param previewLetter The board square containing the char to be rendered by the letter view in preview mode.
   * @param wordPosition The position of this preview character within the preview word. Can be start, middle, or end. Used to decide which pointer graphic to display.
   * @param wordDirection The direction of the word that we are attempting to preview. Can be horiontal or vertical. Used for determining which pointer graphic to show.
   */
  public void setPreviewLetter(BoardSquare previewLetter, WordPosition wordPosition, WordDirection wordDirection)
  {
    mPreviewLetter = previewLetter;
    // Over an occupied square, only mPreviewLetter is stored and the view is unchanged.
    if (mSquare.isEmpty())
    {
      setElevation(10f);
      mTextPaint.setColor(Color.BLACK);
      mValuePaint.setColor(Color.BLACK);
      // The negative y offset puts the white shadow above the glyphs.
      mTextPaint.setShadowLayer(2f, 0f, -3f, Color.WHITE);
      mValuePaint.setShadowLayer(2f, 0f, -3f, Color.WHITE);
      setText(mPreviewLetter);
      int resource;
      if (wordDirection == WordDirection.WordDirectionHorizontal)
      {
        if (wordPosition == WordPosition.WordPositionStart)
        {
          resource = R.drawable.hori_01;
        }
        else if (wordPosition == WordPosition.WordPositionEnd)
        {
          resource = R.drawable.hori_03;
        }
        else
        {
          resource = R.drawable.hori_02;
        }
      }
      else
      {
        if (wordPosition == WordPosition.WordPositionStart)
        {
          resource = R.drawable.vert_01;
        }
        else if (wordPosition == WordPosition.WordPositionEnd)
        {
          resource = R.drawable.vert_03;
        }
        else
        {
          resource = R.drawable.vert_02;
        }
      }
      // blanks are drawn in red
      if (mPreviewLetter.mIsBlank)
      {
        mTextPaint.setColor(this.getContext().getColor(R.color.snap_red));
      }
      else
      {
        mTextPaint.setColor(this.getContext().getColor(R.color.black));
      }
      setBackgroundResource(resource);
      invalidate();
    }
  }

  /**
   * Sets the letter view's size and scales its text to match.
   * @param size The new size of the view in pixels.
   */
  public void setSize(int size)
  {
    if (size != mSize)
    {
      // Text is 60% of size. The value uses integer division: size 90 gives text 54 and value 22.
      mTextPaint.setTextSize(size * 0.6f);
      mValuePaint.setTextSize((size/4));
      mSize = size;
    }
  }

  /**
   * Sets the square for this letter view, replacing any existing one.
   * @param letter The board square to be displayed by this view.
   * @param setTileColor If true, the tile is tinted with the square's tile color. If false, the plain tile is used.
   * @param shouldAddBonus If true, this letter view takes the square's bonus value.
   */
  public void setLetter(BoardSquare letter, boolean setTileColor, boolean shouldAddBonus)
  {
    // setText reads its argument, so calling it before mSquare is reassigned still shows the new
    // square.
    setText(letter);
    mSquare = letter;
    // Without shouldAddBonus, the previously set bonus is kept.
    if (shouldAddBonus)
    {
      mBonusValue = letter.mBonus;
    }

    // DST leaves the drawable untinted. It is reset on every call so a MULTIPLY tint from an
    // earlier coloured tile doesn't carry over.
    this.setBackgroundTintMode(PorterDuff.Mode.DST);
    if (mSquare.isEmpty())
    {
      setElevation(0f);
      if (!mDebugMode && !mOverlayMode)
      {
        int resource = R.drawable.board_empty;
        switch (mBonusValue)
        {
          case DL_BONUS:
            resource = R.drawable.board_dl;
            break;
          case TL_BONUS:
            resource = R.drawable.board_tl;
            break;
          case DW_BONUS:
            resource = R.drawable.board_dw;
            break;
          case TW_BONUS:
            resource = R.drawable.board_tw;
            break;
          case START_NO_BONUS:
            resource = R.drawable.board_star;
            break;
          case MYSTERY_BONUS:
            resource = R.drawable.board_mystery_0;
            break;
          case QW_BONUS:
            resource = R.drawable.board_qw_0;
            break;
          case QL_BONUS:
            resource = R.drawable.board_ql_0;
            break;
        }
        setBackgroundResource(resource);
      }
      else
      {
        setBackgroundColor(Color.TRANSPARENT);
      }
    }
    else
    {
      // blanks are drawn in red
      if (mSquare.mIsBlank)
      {
        mTextPaint.setColor(this.getContext().getColor(R.color.snap_red));

        // Blank letters get a black glow. The value shadow is reset below for every occupied tile.
        mTextPaint.setShadowLayer(5f, 0f, 0f, Color.BLACK);
      }
      else
      {
        mTextPaint.setColor(Color.BLACK);
        mValuePaint.setColor(Color.BLACK);
        mTextPaint.setShadowLayer(2f, 0f, 2f, 0);
      }
      mValuePaint.setShadowLayer(2f, 0f, 2f, 0);

      setElevation(10f);
      if (mDebugMode)
      {
        setBackgroundResource(R.drawable.tile_debug);
        if (mSquare.mIsBlank)
        {
          // In debug mode, blanks use plain red instead of snap_red.
          mTextPaint.setColor(Color.RED);
        }
      }
      else
      {
        if (!mOverlayMode)
        {
          if (setTileColor)
          {
            setBackgroundResource(R.drawable.button_tile_styled);
            setBackgroundTintList(ColorStateList.valueOf(letter.mTileColor));
            // tint the tile drawable with the square's color
            this.setBackgroundTintMode(PorterDuff.Mode.MULTIPLY);
          }
          else
          {
            setBackgroundResource(R.drawable.button_tile);
          }
        }
      }
    }
    invalidate();
  }
}
