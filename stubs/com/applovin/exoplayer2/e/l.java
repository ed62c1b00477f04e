// Stand-in for the extractor-factory interface of the ExoPlayer copy shaded in AppLovin's SDK (name as the app uses it).
package com.applovin.exoplayer2.e;

import android.net.Uri;

import java.util.List;
import java.util.Map;

public interface l {
    h_2[] createExtractors();

    h_2[] a(Uri uri, Map<String, List<String>> responseHeaders);
}
