// Stand-in for play-services-wallet's MaskedWalletRequest, which no registry serves: what the app
// gives the wallet fragment (which never asks for a masked wallet).
package com.google.android.gms.wallet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Keeps only the fields the app sets, with no getters and none of the real request's other
 * options, such as shipping address or phone number requirements.
 */
public final class MaskedWalletRequest {
    String merchantName, currencyCode, estimatedTotalPrice;
    final List<Integer> allowedCardNetworks = new ArrayList<>();
    Cart cart;
    PaymentMethodTokenizationParameters tokenizationParameters;

    private MaskedWalletRequest() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final MaskedWalletRequest request = new MaskedWalletRequest();

        private Builder() {
        }

        public Builder setMerchantName(String merchantName) {
            request.merchantName = merchantName;
            return this;
        }

        public Builder setCurrencyCode(String currencyCode) {
            request.currencyCode = currencyCode;
            return this;
        }

        public Builder setEstimatedTotalPrice(String estimatedTotalPrice) {
            request.estimatedTotalPrice = estimatedTotalPrice;
            return this;
        }

        public Builder addAllowedCardNetworks(Collection<Integer> cardNetworks) {
            request.allowedCardNetworks.addAll(cardNetworks);
            return this;
        }

        public Builder setCart(Cart cart) {
            request.cart = cart;
            return this;
        }

        public Builder setPaymentMethodTokenizationParameters(PaymentMethodTokenizationParameters parameters) {
            request.tokenizationParameters = parameters;
            return this;
        }

        public MaskedWalletRequest build() {
            return request;
        }
    }
}
