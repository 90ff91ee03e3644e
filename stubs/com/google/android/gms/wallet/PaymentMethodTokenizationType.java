// Stand-in for play-services-wallet's PaymentMethodTokenizationType, which no registry serves: the
// two tokenization kinds the app asks for.
package com.google.android.gms.wallet;

public final class PaymentMethodTokenizationType {
    public static final int PAYMENT_GATEWAY = 1;
    public static final int NETWORK_TOKEN = 2;

    private PaymentMethodTokenizationType() {
    }
}
