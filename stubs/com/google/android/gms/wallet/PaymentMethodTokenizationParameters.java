// Stand-in for play-services-wallet's PaymentMethodTokenizationParameters, which no registry
// serves: the processor settings the app puts in its masked wallet request.
package com.google.android.gms.wallet;

import android.os.Bundle;

/**
 * No getters, unlike the real class, which exposes the type and the parameter Bundle.
 */
public final class PaymentMethodTokenizationParameters {
    int tokenizationType;
    final Bundle parameters = new Bundle();

    private PaymentMethodTokenizationParameters() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final PaymentMethodTokenizationParameters params = new PaymentMethodTokenizationParameters();

        private Builder() {
        }

        public Builder setPaymentMethodTokenizationType(int tokenizationType) {
            params.tokenizationType = tokenizationType;
            return this;
        }

        public Builder addParameter(String name, String value) {
            params.parameters.putString(name, value);
            return this;
        }

        public PaymentMethodTokenizationParameters build() {
            return params;
        }
    }
}
