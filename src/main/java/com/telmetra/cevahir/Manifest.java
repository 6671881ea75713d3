/*
 * Constant permission strings for C2D messaging and maps receiving, grouped under nested class
 * permission.
 */
package com.telmetra.cevahir;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.telmetra.cevahir.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.telmetra.optimum.permission.MAPS_RECEIVE";
    }
}
