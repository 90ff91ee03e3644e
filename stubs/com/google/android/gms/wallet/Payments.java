// Stand-in for play-services-wallet's Payments (legacy Android Pay), which no registry serves. It
// never reports ready or paid: isReadyToPay answers, on the main looper, a success status with the
// value false; loadFullWallet delivers nothing (no activity result, no FullWallet).
package com.google.android.gms.wallet;

import com.google.android.gms.common.api.BooleanResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

public final class Payments {
    Payments() {
    }

    public PendingResult<BooleanResult> isReadyToPay(GoogleApiClient client, IsReadyToPayRequest request) {
        return PendingResults.immediatePendingResult(new BooleanResult(Status.RESULT_SUCCESS, false));
    }

    public void loadFullWallet(GoogleApiClient client, FullWalletRequest request, int requestCode) {
        // Nothing to deliver: this stand-in never produces a FullWallet.
    }
}
