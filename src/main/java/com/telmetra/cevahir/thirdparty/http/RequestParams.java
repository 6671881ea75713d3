package com.telmetra.cevahir.thirdparty.http;

/**
 * The async HTTP library's query parameters under the project's package.
 */
public class RequestParams extends com.loopj.android.http.RequestParams {
}
