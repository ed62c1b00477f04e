/*
 * Returns h_2 arrays from two methods, and the URI overload hands this factory, the URI and the
 * map to a static helper.
 */
package media;

import android.net.Uri;

import com.applovin.exoplayer2.e.C;
import com.applovin.exoplayer2.e.h_2;
import com.applovin.exoplayer2.e.l;

import java.util.Map;

public final class SingleExtractorsFactory implements l {
    // Uses the interface's default behaviour for URI-based creation.
    @Override
    public h_2[] a(Uri uri, Map map) {
        return C.a(this, uri, map);
    }

    /**
     * The factory holds no fields, so this result depends only on the static call.
     */
    @Override
    public final h_2[] createExtractors() {
        return com.applovin.exoplayer2.e.a.a_2.a();
    }
}
