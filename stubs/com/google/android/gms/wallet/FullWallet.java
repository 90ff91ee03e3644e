// Stand-in for play-services-wallet's FullWallet, which no registry serves: the Parcelable the app
// reads from an activity result (token, billing address, card types). This stand-in never
// produces one, so no payment ever completes through it.
package com.google.android.gms.wallet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.identity.intents.model.UserAddress;

public final class FullWallet implements Parcelable {
    private final PaymentMethodToken paymentMethodToken;
    private final UserAddress buyerBillingAddress;
    private final InstrumentInfo[] instrumentInfos;

    private FullWallet(PaymentMethodToken paymentMethodToken, UserAddress buyerBillingAddress,
                       InstrumentInfo[] instrumentInfos) {
        this.paymentMethodToken = paymentMethodToken;
        this.buyerBillingAddress = buyerBillingAddress;
        this.instrumentInfos = instrumentInfos;
    }

    public PaymentMethodToken getPaymentMethodToken() {
        return paymentMethodToken;
    }

    public UserAddress getBuyerBillingAddress() {
        return buyerBillingAddress;
    }

    public InstrumentInfo[] getInstrumentInfos() {
        return instrumentInfos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcels only the token string, billing address and card types, in its own layout rather than
     * the SafeParcel layout of the real FullWallet, so CREATOR reads only what this method writes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(paymentMethodToken.getToken());
        dest.writeParcelable(buyerBillingAddress, flags);
        String[] types = new String[instrumentInfos.length];
        for (int i = 0; i < types.length; i++) types[i] = instrumentInfos[i].getInstrumentType();
        dest.writeStringArray(types);
    }

    public static final Creator<FullWallet> CREATOR = new Creator<FullWallet>() {
        @Override
        public FullWallet createFromParcel(Parcel in) {
            PaymentMethodToken token = new PaymentMethodToken(in.readString());
            UserAddress address = in.readParcelable(UserAddress.class.getClassLoader());
            String[] types = in.createStringArray();
            InstrumentInfo[] infos = new InstrumentInfo[types.length];
            for (int i = 0; i < types.length; i++) infos[i] = new InstrumentInfo(types[i]);
            return new FullWallet(token, address, infos);
        }

        @Override
        public FullWallet[] newArray(int size) {
            return new FullWallet[size];
        }
    };
}
