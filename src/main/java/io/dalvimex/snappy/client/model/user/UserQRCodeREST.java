package io.dalvimex.snappy.client.model.user;

/**
 * A rewards QR code token of the signed-in user, valid for expiredTimeInSeconds.
 */
public class UserQRCodeREST {
    public String qrCodeToken;
    public int expiredTimeInSeconds;
}
