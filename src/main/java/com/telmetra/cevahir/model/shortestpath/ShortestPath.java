/*
 * Multi-floor route: the starting floor number plus one FloorSP per floor, in the order addFloor
 * is called.
 */
package com.telmetra.cevahir.model.shortestpath;

import java.util.ArrayList;

public class ShortestPath {

    public int initial_floor_number;
    public ArrayList<FloorSP> floorSPArray = new ArrayList<FloorSP>();

    /**
     * Appends as given, with no check for null or for a floor added twice.
     */
    public void addFloor(FloorSP fs) {
        floorSPArray.add(fs);
    }

}
