// Stand-in for Amazon IAP's ProductType.
package com.amazon.device.iap.model;

/**
 * The real enum also has SUBSCRIPTION.
 */
public enum ProductType {
    CONSUMABLE,
    ENTITLED
}
