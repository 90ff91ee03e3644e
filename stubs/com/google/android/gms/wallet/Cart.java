// Stand-in for play-services-wallet's Cart, which no registry serves: the order's total and lines.
package com.google.android.gms.wallet;

import java.util.ArrayList;
import java.util.List;

/**
 * Not Parcelable and without getters, unlike the real Cart; values stay in package fields.
 */
public final class Cart {
    String currencyCode, totalPrice;
    final List<LineItem> lineItems = new ArrayList<>();

    private Cart() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final Cart cart = new Cart();

        private Builder() {
        }

        public Builder setCurrencyCode(String currencyCode) {
            cart.currencyCode = currencyCode;
            return this;
        }

        public Builder setTotalPrice(String totalPrice) {
            cart.totalPrice = totalPrice;
            return this;
        }

        public Builder setLineItems(List<LineItem> lineItems) {
            cart.lineItems.clear();
            cart.lineItems.addAll(lineItems);
            return this;
        }

        public Cart build() {
            return cart;
        }
    }
}
