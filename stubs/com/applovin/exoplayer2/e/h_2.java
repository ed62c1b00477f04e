// Stand-in for the extractor type of the ExoPlayer copy shaded in AppLovin's SDK (name as the app uses it).
package com.applovin.exoplayer2.e;

public interface h_2 {
}
