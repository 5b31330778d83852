package io.dalvimex.snappy.client.model.user;

/**
 * The signed-in user. myCode is the user's referral code; token goes with calls that need a user.
 */
public class UserREST {
    public String id;
    public String firstName;
    public String myCode;
    public String token;

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }
}
