package io.dalvimex.snappy.client.model;

/**
 * An error answered by the server, or made by the client when a call fails.
 */
public class ErrorREST extends JsonParcelable {
    public String code;
    public String message;

    public ErrorREST(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public static final Creator<ErrorREST> CREATOR = creator(ErrorREST.class);
}
