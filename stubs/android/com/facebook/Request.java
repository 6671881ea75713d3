/*
 * Stand-in for the Facebook SDK's Graph requests (a sign-in service, not rebuilt). "me" answers the
 * signed-in user's profile; a request with parameters is a post to the user's feed, kept in the
 * session. Without an open session every request answers an error. Callbacks come on the main
 * thread, after the caller has returned.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;

public class Request {
	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final Callback callback;

	public interface Callback {
		void onCompleted(Response response);
	}

	public Request(Session session, String graphPath, Bundle parameters, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.callback = callback;
	}

	public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
		return new Request(session, graphPath, null, callback);
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(execute());
			}
		});
	}

	private Response execute() {
		if (session == null || !session.isOpened()) {
			return new Response(null, "The session is not open.");
		} else if (parameters != null) {
			session.getFeed().add(parameters);
			return new Response(null, null);
		} else if (graphPath.equals("me")) {
			return new Response(new GraphObject(session.getProfile()), null);
		}
		return new Response(null, "Unknown path " + graphPath);
	}
}
