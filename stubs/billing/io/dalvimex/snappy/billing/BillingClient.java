// Stand-in for the payment provider's SDK (StoreSettings.paymentProvider, "STRIPE" by default), which would take
// the card payment for a gift card or a membership deposit. No payment can be taken here: every charge answers
// unpaid. Only a test's own call to setAnswerPaidForTest may make it answer paid.
package io.dalvimex.snappy.billing;

public final class BillingClient {
    private static boolean answerPaid = false;

    private BillingClient() {
    }

    /**
     * Asks for a payment of this amount; true when it is paid.
     */
    public static boolean charge(long amountInCents) {
        return answerPaid;
    }

    /**
     * For tests only: makes every following charge answer paid (true) or unpaid (false).
     */
    public static void setAnswerPaidForTest(boolean paid) {
        answerPaid = paid;
    }
}
