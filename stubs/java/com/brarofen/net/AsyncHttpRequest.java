/* Stand-in for the maker's HTTP client (no registry serves it): one request. */
package com.brarofen.net;

import android.net.Uri;

import com.brarofen.net.body.StringBody;

public class AsyncHttpRequest {
    public enum Method {
        GET, POST
    }

    final Uri uri;
    final Method method;
    StringBody body;

    public AsyncHttpRequest(Uri uri) {
        this(uri, Method.GET);
    }

    public AsyncHttpRequest(Uri uri, Method method) {
        this.uri = uri;
        this.method = method;
    }

    public void setBody(StringBody body) {
        this.body = body;
    }
}
