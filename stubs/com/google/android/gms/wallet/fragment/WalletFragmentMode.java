// Stand-in for play-services-wallet's WalletFragmentMode, which no registry serves: the one mode
// the app uses.
package com.google.android.gms.wallet.fragment;

public final class WalletFragmentMode {
    public static final int BUY_BUTTON = 1;

    private WalletFragmentMode() {
    }
}
