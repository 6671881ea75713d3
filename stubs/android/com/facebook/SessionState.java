/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the states of a session.
 */
package com.facebook;

public enum SessionState {
	CREATED, CREATED_TOKEN_LOADED, OPENING, OPENED, OPENED_TOKEN_UPDATED, CLOSED
}
