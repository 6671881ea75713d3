/*
 * Sends GET and POST requests to the content server through one shared AsyncHttpClient, prefixing
 * each path with the fixed base URL. POST bodies go out with an application/json content type, and
 * the given handler receives the answer.
 */
package com.telmetra.cevahir.workers;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.telmetra.cevahir.thirdparty.http.AsyncHttpResponseHandler;
import com.telmetra.cevahir.thirdparty.http.RequestParams;

import org.apache.http.HttpEntity;

/**
 * Talks to the mall's content server. Paths are relative to its base URL; bodies are JSON.
 */
public class SyHttpClient {
	private static final String BASE_URL = "http://mallcms.example";
	/**
	 * One client serves every caller, since all methods are static.
	 */
	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static void get(Context context, String path, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		// BASE_URL has no trailing slash, so a path must start with one, for example
		// "/json/shortestpath".
		client.get(context, BASE_URL + path, params, responseHandler);
	}

	public static void post(Context context, String path, HttpEntity entity, AsyncHttpResponseHandler responseHandler) {
		client.post(context, BASE_URL + path, entity, "application/json", responseHandler);
	}
}
