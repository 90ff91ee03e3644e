// Stand-in for play-services-wallet's WalletFragmentOptions, which no registry serves: how the
// app configures the buy-button fragment.
package com.google.android.gms.wallet.fragment;

public final class WalletFragmentOptions {
    int environment, theme, mode;
    WalletFragmentStyle fragmentStyle;

    private WalletFragmentOptions() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final WalletFragmentOptions options = new WalletFragmentOptions();

        private Builder() {
        }

        public Builder setEnvironment(int environment) {
            options.environment = environment;
            return this;
        }

        /**
         * Only the style-object form; the real builder also takes a style resource id.
         */
        public Builder setFragmentStyle(WalletFragmentStyle fragmentStyle) {
            options.fragmentStyle = fragmentStyle;
            return this;
        }

        public Builder setTheme(int theme) {
            options.theme = theme;
            return this;
        }

        public Builder setMode(int mode) {
            options.mode = mode;
            return this;
        }

        public WalletFragmentOptions build() {
            return options;
        }
    }
}
