package io.dalvimex.snappy.client.model;

/**
 * An error answered by the server, or made by the client when a call fails.
 */
public class ErrorREST extends JsonParcelable {
    public String message;

    public static final Creator<ErrorREST> CREATOR = creator(ErrorREST.class);
}
