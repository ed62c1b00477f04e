// Stand-in for Amazon Publisher Services' DTBAdNetworkInfo (which mediation network is used).
package com.amazon.device.ads;

public class DTBAdNetworkInfo {
    private final DTBAdNetwork mAdNetwork;

    public DTBAdNetworkInfo(DTBAdNetwork adNetwork) {
        mAdNetwork = adNetwork;
    }
}
