// Stand-in for play-services-wallet's WalletFragment (the Android Pay buy button), which no
// registry serves: a plain framework Fragment with no view. It keeps the options and init params
// it is given and never starts a purchase, so no masked wallet ever comes back from it.
package com.google.android.gms.wallet.fragment;

import android.app.Fragment;

public final class WalletFragment extends Fragment {
    private WalletFragmentOptions options;
    private WalletFragmentInitParams initParams;

    /** The framework re-creates fragments through this public no-argument constructor. */
    public WalletFragment() {
    }

    public static WalletFragment newInstance(WalletFragmentOptions options) {
        WalletFragment fragment = new WalletFragment();
        fragment.options = options;
        return fragment;
    }

    public void initialize(WalletFragmentInitParams initParams) {
        this.initParams = initParams;
    }
}
