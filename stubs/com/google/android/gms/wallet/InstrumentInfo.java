// Stand-in for play-services-wallet's InstrumentInfo, which no registry serves: the card type of
// a FullWallet's payment instrument.
package com.google.android.gms.wallet;

public final class InstrumentInfo {
    private final String instrumentType;

    InstrumentInfo(String instrumentType) {
        this.instrumentType = instrumentType;
    }

    public String getInstrumentType() {
        return instrumentType;
    }
}
