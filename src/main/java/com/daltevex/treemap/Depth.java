package com.daltevex.treemap;

/**
 * How many levels below the root the view lays out. A group at the last level is drawn as one
 * cell in the colour of its aggregate value, with its header, and its children are not shown.
 */
public enum Depth {
    /**
     * All uses Integer.MAX_VALUE, so no tree is deep enough to reach its limit.
     */
    One(1), Two(2), Three(3), All(Integer.MAX_VALUE);

    private final int levels;

    Depth(int levels) {
        this.levels = levels;
    }

    public int getLevels() {
        return levels;
    }
}
