/*
 * Declares an empty public class with no fields or methods.
 */
package com.telmetra.cevahir.workers;

public class LoyaltyWorker {
}
