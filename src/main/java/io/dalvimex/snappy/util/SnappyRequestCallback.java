package io.dalvimex.snappy.util;

import cz.msebera.android.httpclient.Header;
import io.dalvimex.snappy.client.model.ErrorREST;

/**
 * Receives the answer of a call to the backend, on the main thread.
 */
public interface SnappyRequestCallback<T> {

    /** response: the body read into T; null for an empty body. */
    void onSuccess(T response, Header[] headers, int statusCode);

    /** response: the error, with the server's message when it sent one. */
    void onError(ErrorREST response);

    /** A single result handed to a lambda (a store, a Boolean, a response body). */
    interface Result<T> {
        void onResult(T result);
    }

    /** The error half of a call given two lambdas. */
    interface Failure {
        void onFailure(ErrorREST error);
    }
}
