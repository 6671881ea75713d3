package com.telmetra.cevahir.model.shortestpath;

/**
 * One straight piece of a route on a floor image, from (x1, y1) to (x2, y2), filled from the "x1",
 * "y1", "x2" and "y2" keys of a line object.
 */
public class DirectionLine {

    public int x1, y1, x2, y2;

    public DirectionLine(int x1, int y1, int x2, int y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }
}
