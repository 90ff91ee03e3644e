// Stand-in for play-services-wallet's IsReadyToPayRequest, which no registry serves: the (empty)
// question passed to Payments.isReadyToPay.
package com.google.android.gms.wallet;

public final class IsReadyToPayRequest {
    private IsReadyToPayRequest() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private Builder() {
        }

        public IsReadyToPayRequest build() {
            return new IsReadyToPayRequest();
        }
    }
}
