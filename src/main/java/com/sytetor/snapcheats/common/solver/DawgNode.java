/*
 * One tree node: a letter, its first child, its next sibling, and an end-of-word flag.
 */
package com.sytetor.snapcheats.common.solver;

public class DawgNode {
    public char value;
    public DawgNode down;
    public DawgNode right;
    public boolean is_word;

    public DawgNode() {
        value = (char)0;
        down = null;
        right = null;
        is_word = false;
    }
}
