/*
 * Stand-in for Parse (a push service, not rebuilt): a failed Parse call.
 */
package com.parse;

public class ParseException extends Exception {
}
