/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.sytetor.snapcheats.wwf.billing.google_v2;

public abstract class GoogleBillingBase {
}
