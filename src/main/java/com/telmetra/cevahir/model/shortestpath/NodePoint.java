/*
 * Mutable triple of integer x, y and z coordinates.
 */
package com.telmetra.cevahir.model.shortestpath;

public class NodePoint {

    public int x, y, z;

    public NodePoint(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

}
