// Stand-in for Amazon Publisher Services' DTBAdNetwork (the mediation networks the app names).
package com.amazon.device.ads;

/**
 * Only two of the real enum's networks exist here.
 */
public enum DTBAdNetwork {
    ADMOB,
    MAX
}
