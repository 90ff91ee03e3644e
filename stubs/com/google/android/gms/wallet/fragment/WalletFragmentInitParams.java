// Stand-in for play-services-wallet's WalletFragmentInitParams, which no registry serves: the
// masked wallet request and request code the app hands the buy-button fragment.
package com.google.android.gms.wallet.fragment;

import com.google.android.gms.wallet.MaskedWalletRequest;

public final class WalletFragmentInitParams {
    MaskedWalletRequest maskedWalletRequest;
    int maskedWalletRequestCode;
    String accountName;

    private WalletFragmentInitParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final WalletFragmentInitParams params = new WalletFragmentInitParams();

        private Builder() {
        }

        public Builder setMaskedWalletRequest(MaskedWalletRequest maskedWalletRequest) {
            params.maskedWalletRequest = maskedWalletRequest;
            return this;
        }

        public Builder setMaskedWalletRequestCode(int requestCode) {
            params.maskedWalletRequestCode = requestCode;
            return this;
        }

        public Builder setAccountName(String accountName) {
            params.accountName = accountName;
            return this;
        }

        /**
         * Checks nothing; the real builder needs a non-negative request code and exactly one of
         * masked wallet or request.
         */
        public WalletFragmentInitParams build() {
            return params;
        }
    }
}
