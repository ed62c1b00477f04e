// Stand-in for the shaded ExoPlayer's desugared default of the factory's a(Uri, Map) (name as the app uses it).
package com.applovin.exoplayer2.e;

import android.net.Uri;

import java.util.Map;

public final class C {
    private C() {
    }

    // As ExoPlayer's default createExtractors(Uri, Map): the headers do not change the choice.
    public static h_2[] a(l factory, Uri uri, Map responseHeaders) {
        return factory.createExtractors();
    }
}
