/*
 * Mutable pair of integer x and y coordinates for one point on a floor route.
 */
package com.telmetra.cevahir.model.shortestpath;

public class DirectionPoint {

    public int x, y;

    public DirectionPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
