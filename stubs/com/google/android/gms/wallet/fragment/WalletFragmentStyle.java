// Stand-in for play-services-wallet's WalletFragmentStyle, which no registry serves: the buy
// button's look, as the app sets it (chained setters).
package com.google.android.gms.wallet.fragment;

public final class WalletFragmentStyle {
    int buyButtonText, buyButtonAppearance, buyButtonWidth;

    public WalletFragmentStyle() {
    }

    public WalletFragmentStyle setBuyButtonText(int buyButtonText) {
        this.buyButtonText = buyButtonText;
        return this;
    }

    public WalletFragmentStyle setBuyButtonAppearance(int buyButtonAppearance) {
        this.buyButtonAppearance = buyButtonAppearance;
        return this;
    }

    public WalletFragmentStyle setBuyButtonWidth(int buyButtonWidth) {
        this.buyButtonWidth = buyButtonWidth;
        return this;
    }

    /**
     * Only the appearance the app uses; the real class defines several more.
     */
    public static final class BuyButtonAppearance {
        public static final int ANDROID_PAY_DARK = 4;

        private BuyButtonAppearance() {
        }
    }

    public static final class Dimension {
        public static final int MATCH_PARENT = -1;

        private Dimension() {
        }
    }
}
