// Stand-in for Amazon IAP's UserDataResponse (never sent by the stand-in service).
package com.amazon.device.iap.model;

public final class UserDataResponse {
    private UserDataResponse() {
    }
}
