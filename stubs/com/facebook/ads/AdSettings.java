// Stand-in for Facebook Audience Network's AdSettings: keeps the data processing options.
package com.facebook.ads;

public class AdSettings {
    private static String[] sDataProcessingOptions;
    private static int sCountry;
    private static int sState;

    private AdSettings() {
    }

    public static void setDataProcessingOptions(String[] options) {
        setDataProcessingOptions(options, 0, 0);
    }

    public static void setDataProcessingOptions(String[] options, int country, int state) {
        sDataProcessingOptions = options;
        sCountry = country;
        sState = state;
    }
}
