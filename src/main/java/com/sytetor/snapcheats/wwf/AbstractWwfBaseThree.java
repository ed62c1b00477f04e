/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.sytetor.snapcheats.wwf;

public abstract class AbstractWwfBaseThree {
}
