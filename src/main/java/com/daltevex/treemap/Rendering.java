package com.daltevex.treemap;

/**
 * How a cell is filled: flat in its colour, or as a cushion shaded from a lighter top left corner
 * to a darker bottom right one.
 */
public enum Rendering {
    /**
     * Flat is the default in TreeMapSettings.
     */
    Flat, Cushion
}
