package io.dalvimex.snappy.client.model.reward;

/**
 * The signed-in customer's membership balance, in the currency unit.
 */
public class MembershipBalance {
    public double currentBalance;
}
