/*
 * Stand-in for Parse (a push service, not rebuilt): told when a save has ended.
 */
package com.parse;

public abstract class SaveCallback {
	public abstract void done(ParseException e);
}
