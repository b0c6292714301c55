/* Stand-in for the maker's HTTP client (no registry serves it): what a request gave. */
package com.brarofen.net;

public class AsyncHttpResponse {
    public static class Failure extends Exception {
        public enum Type {
            NETWORK, HTTP_STATUS
        }

        private final Type type;

        Failure(Type type, String message) {
            super(message);
            this.type = type;
        }

        public Type getType() {
            return type;
        }
    }

    private final String result;
    private final Failure exception;

    AsyncHttpResponse(String result, Failure exception) {
        this.result = result;
        this.exception = exception;
    }

    /** The body, or the path of the file that a download wrote. */
    public String getResult() {
        return result;
    }

    /** Null unless the request failed. */
    public Failure getException() {
        return exception;
    }
}
