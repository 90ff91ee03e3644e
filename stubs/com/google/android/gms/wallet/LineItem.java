// Stand-in for play-services-wallet's LineItem, which no registry serves: one cart line, as built
// by the app (prices and quantity as text).
package com.google.android.gms.wallet;

/**
 * Unlike the real LineItem, this has no role setting and no getters; values stay in package
 * fields.
 */
public final class LineItem {
    String currencyCode, description, quantity, unitPrice, totalPrice;

    private LineItem() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final LineItem item = new LineItem();

        private Builder() {
        }

        public Builder setCurrencyCode(String currencyCode) {
            item.currencyCode = currencyCode;
            return this;
        }

        public Builder setDescription(String description) {
            item.description = description;
            return this;
        }

        public Builder setQuantity(String quantity) {
            item.quantity = quantity;
            return this;
        }

        public Builder setUnitPrice(String unitPrice) {
            item.unitPrice = unitPrice;
            return this;
        }

        public Builder setTotalPrice(String totalPrice) {
            item.totalPrice = totalPrice;
            return this;
        }

        public LineItem build() {
            return item;
        }
    }
}
