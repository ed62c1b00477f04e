// Stand-in for an extractor-array factory of the ExoPlayer copy shaded in AppLovin's SDK (name as the app uses it).
package com.applovin.exoplayer2.e.a;

import com.applovin.exoplayer2.e.h_2;

public final class a_2 {
    private a_2() {
    }

    // No media extractors are part of the stand-in, so none are made.
    public static h_2[] a() {
        return new h_2[0];
    }
}
