// Stand-in for AppLovin's AppLovinSdkConfiguration (nothing configured).
package com.applovin.sdk;

public interface AppLovinSdkConfiguration {
}
