/*
 * Three fixed choices, TWO, THREE and FOUR, with no further data.
 */
package com.sytetor.snapcheats.common.solver;

public enum GalleryWidth {
    TWO, THREE, FOUR
}
