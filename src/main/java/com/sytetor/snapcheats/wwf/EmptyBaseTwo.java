/*
 * Empty abstract base class that gives subclasses no fields or methods.
 */
package com.sytetor.snapcheats.wwf;

public abstract class EmptyBaseTwo {
}
