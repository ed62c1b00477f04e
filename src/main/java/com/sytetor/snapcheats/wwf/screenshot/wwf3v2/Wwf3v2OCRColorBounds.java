package com.sytetor.snapcheats.wwf.screenshot.wwf3v2;

import android.graphics.Color;

import com.sytetor.snapcheats.common.screenshot.ColorInformation;

/*
** This class takes minR, maxR, minG, maxG, minB, maxB to create a class that "bounds" a color (or colors) to be used for finding
** particular colors in an image.  Colorbounds are the values for a low and high limit on each of r,g,b.  If a color being tested falls
** within the red range, within the green range, and within the blue range then it is considered a match.
**
** Or stated another way, if any one part (r,g or b) of the pixel color is outside its range then the pixel is considered not to be a match
**
** The constructor to this class takes 6 values (pairs of values for the 3 PRIMARY colors)
*/

public class Wwf3v2OCRColorBounds
{
    /**
     * All limits are inclusive. A range whose min is above its max matches nothing.
     */
    private final int minRed;
    private final int maxRed;

    private final int minGreen;
    private final int maxGreen;

    private final int minBlue;
    private final int maxBlue;

    public Wwf3v2OCRColorBounds(int minR, int maxR, int minG, int maxG, int minB, int maxB)
    {
        minRed = minR;
        maxRed = maxR;

        minGreen = minG;
        maxGreen = maxG;

        minBlue = minB;
        maxBlue = maxB;
    }

    public static Wwf3v2OCRColorBounds getStartTilePurpleColorBounds()
    {
        return new Wwf3v2OCRColorBounds(175,200,  99,114,  160,175);
    }
    public static Wwf3v2OCRColorBounds getStartTilePlusColorBounds()
    {
        // This range overlaps the white font and white border bounds. A pixel of (250, 250, 250)
        // matches all three.
        return new Wwf3v2OCRColorBounds(235,255,  235,255,  235,255);
    }

    public static Wwf3v2OCRColorBounds getTripleWordTextColorBounds()
    {
        // These values equal the quadruple word bounds, so the two cannot be told apart by these
        // bounds alone.
        return new Wwf3v2OCRColorBounds(240,255,  225,255,  200,255);
    }
    public static Wwf3v2OCRColorBounds getDoubleWordTextColorBounds()
    {
        return new Wwf3v2OCRColorBounds(240, 255, 220, 255, 220, 255);
    }
    public static Wwf3v2OCRColorBounds getQuadrupleWordTextColorBounds() {return new Wwf3v2OCRColorBounds(240, 255, 225, 255, 200, 255);}
    public static Wwf3v2OCRColorBounds getTripleLetterTextColorBounds()
    {
        return new Wwf3v2OCRColorBounds(220, 255, 235, 255, 190, 255);
    }
    public static Wwf3v2OCRColorBounds getDoubleLetterTextColorBounds()
    {
        return new Wwf3v2OCRColorBounds(200, 255, 230, 255, 240, 255);
    }
    public static Wwf3v2OCRColorBounds getQuadrupleLetterTextColorBounds()
    {
        return new Wwf3v2OCRColorBounds(200, 255, 230, 255, 230, 255);
    }

    public static Wwf3v2OCRColorBounds getWordRadarGreenColorBounds() {return new Wwf3v2OCRColorBounds(180, 215, 200, 240, 130, 170);}
    public static Wwf3v2OCRColorBounds getWordRadarSuperChargedGreenColorBounds() {return new Wwf3v2OCRColorBounds(90, 123, 160, 175, 85, 115);}
    public static Wwf3v2OCRColorBounds getWordStrengthBarGreenColorBounds() {return new Wwf3v2OCRColorBounds(130, 150, 165, 185, 45, 85);}

    public static Wwf3v2OCRColorBounds getWordCluePurpleColorBounds() {return new Wwf3v2OCRColorBounds(190, 220, 165, 195, 230, 255);}
    public static Wwf3v2OCRColorBounds getWordClueSuperChargedPurpleColorBounds() {return new Wwf3v2OCRColorBounds(147, 167, 117, 137, 218, 238);}



    // White board border colors
    public static Wwf3v2OCRColorBounds getWhiteBoardBorderBounds() {return new Wwf3v2OCRColorBounds(250, 255, 250, 255, 250, 255);}

    // White font colors
    public static Wwf3v2OCRColorBounds getWhiteFontColorBounds()
    {
        // This is wider than the border bounds: 245 counts as font white but not border white.
        return new Wwf3v2OCRColorBounds(245, 255, 245, 255, 245, 255);
    }


    /**
     * Alpha is ignored, so only the red, green and blue channels decide a match.
     */
    public boolean isPixelWithinBounds(int pixel)
    {
        int red = Color.red(pixel);
        int green = Color.green(pixel);
        int blue = Color.blue(pixel);

        return isPixelWithinBoundsWithRed(red, green, blue);
    }

    public boolean isPixelWithinBoundsWithColorInformation(ColorInformation ci)
    {
        return isPixelWithinBoundsWithRed(ci.getRed(), ci.getGreen(), ci.getBlue());
    }

    public boolean isPixelWithinBoundsWithRed(int red, int green, int blue)
    {
        boolean ret = false;

        // Each channel must fall inside its own range. For example, red 255 with max 255 matches,
        // and a single channel outside its range fails the whole pixel.
        if ((this.minRed   <= red   && this.maxRed >= red)    &&
            (this.minGreen <= green && this.maxGreen >= green) &&
            (this.minBlue  <= blue  && this.maxBlue >= blue))
        {
            ret = true;
        }
        return ret;
    }
}
