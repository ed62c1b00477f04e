/*
 * Callback that reports each resolved unknown tile, then a final signal once resolution is
 * complete.
 */
package com.sytetor.snapcheats.wwf.screenshot;

public interface ResolvedTileListener {
  public void onResolvedTile(UnknownTile unknownTile, char scoreLetter, boolean isPlainLetter);
  public void onResolvedComplete();
}
