// Stand-in for play-services-wallet's WalletConstants, which no registry serves: the constants the
// app reads.
package com.google.android.gms.wallet;

public final class WalletConstants {
    public static final int ENVIRONMENT_PRODUCTION = 1;
    public static final int ENVIRONMENT_TEST = 3;
    public static final int THEME_LIGHT = 1;
    public static final String EXTRA_MASKED_WALLET = "com.google.android.gms.wallet.EXTRA_MASKED_WALLET";
    public static final String EXTRA_FULL_WALLET = "com.google.android.gms.wallet.EXTRA_FULL_WALLET";
    public static final String EXTRA_ERROR_CODE = "com.google.android.gms.wallet.EXTRA_ERROR_CODE";

    private WalletConstants() {
    }

    /**
     * Only three networks; the real class also lists AMEX, DISCOVER and others.
     */
    public static final class CardNetwork {
        public static final int JCB = 3;
        public static final int MASTERCARD = 4;
        public static final int VISA = 5;

        private CardNetwork() {
        }
    }
}
