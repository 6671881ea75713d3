package com.telmetra.cevahir.thirdparty.http;

/**
 * The async HTTP library's response handler under the project's package. Callers override
 * onSuccess(String) and onFailure(Throwable, String); the callbacks come on the thread that created
 * the handler.
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
}
