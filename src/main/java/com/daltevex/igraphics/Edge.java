package com.daltevex.igraphics;

/**
 * One polygon edge in the scan-line fill of the layers: an entry of a singly linked edge list.
 */
public class Edge {

    /**
     * Null at the end of the list.
     */
    public Edge next;

    /**
     * Where the edge crosses the current scan line.
     */
    public float intersect;

    /**
     * Change of intersect per scan line.
     */
    public float dPerScan;

    /**
     * Last scan line of the edge.
     */
    public int upper;
}
