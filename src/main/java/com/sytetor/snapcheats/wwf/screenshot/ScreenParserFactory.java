/*
 * Maps a Game value to a concrete ScreenParser. For WWF1Game and WWF2Game it checks the version
 * string of the installed game package to choose between a version-specific parser and
 * Wwf3v2ScreenParser. The fallback parser for those two games, and the only parser for WWF3Game,
 * is Wwf3v2ScreenParser.
 */
package com.sytetor.snapcheats.wwf.screenshot;

import android.content.Context;

import com.sytetor.snapcheats.common.AppStore;
import com.sytetor.snapcheats.common.util.PackageUtils;
import com.sytetor.snapcheats.wwf.Constants;
import com.sytetor.snapcheats.wwf.screenshot.wwf.WwfScreenParser;
import com.sytetor.snapcheats.wwf.screenshot.wwf2.NewWwfScreenParser;
import com.sytetor.snapcheats.wwf.screenshot.wwf3v2.Wwf3v2ScreenParser;
import com.sytetor.snapcheats.wwf.screenshot.wwffbm.WwfFbmScreenParser;
import com.sytetor.snapcheats.wwf.solver.Game;
import com.sytetor.snapcheats.wwf.util.QuickSwitch;

public class ScreenParserFactory {
  public static ScreenParser getScreenParser(Context context, Game screenParserType) {
    ScreenParser screenParser = null;
    // Screen parsers have some custom logic to determine if they know how to parse a particular
    // screenshot, based on the device's screen size,  screenshot format, etc.
    switch (screenParserType) {
      case WWFFBGame:
        screenParser = new WwfFbmScreenParser(context);
        break;
      case WWF3Game:
        screenParser = new Wwf3v2ScreenParser(context);
        break;
      case WWF1Game:
        String wordsVersion = PackageUtils.getPackageVersion(context, "com.zynga.words");

        // Only a version beginning with "7." gets WwfScreenParser; any other version gets
        // Wwf3v2ScreenParser.
        if (wordsVersion.startsWith("7.")) {
          screenParser = new WwfScreenParser(context);
        } else {
          screenParser = new Wwf3v2ScreenParser(context);
        }

        break;
      case WWF2Game:
      // Default shares the WWF2 branch, so any Game value not listed above is parsed as WWF2.
      default:
        String wwf2Version = PackageUtils.getPackageVersion(context, QuickSwitch.getGamePackageName(Game.WWF2Game));

        // When Constants.VERSION is AppStore.AMAZON, NewWwfScreenParser is used whatever the
        // version. Otherwise a version beginning with "10." selects it, and anything else falls
        // back to Wwf3v2ScreenParser.
        if (Constants.VERSION == AppStore.AMAZON || wwf2Version.startsWith("10.")) {
          screenParser = new NewWwfScreenParser(context);
        } else {
          screenParser = new Wwf3v2ScreenParser(context);
        }

        break;
    }

    return screenParser;
  }
}
