// Stand-in for play-services-identity's UserAddress, which no registry serves (it came with
// play-services-wallet): the billing address of a FullWallet. The app never names this type; it
// reads its getters through FullWallet.getBuyerBillingAddress().
package com.google.android.gms.identity.intents.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class UserAddress implements Parcelable {
    /**
     * Only five address fields exist in this stub, so getters of the play-services-identity class
     * such as getAddress3 and getAdministrativeArea are absent here.
     */
    private final String name, address1, address2, locality, countryCode;

    private UserAddress(String name, String address1, String address2, String locality, String countryCode) {
        this.name = name;
        this.address1 = address1;
        this.address2 = address2;
        this.locality = locality;
        this.countryCode = countryCode;
    }

    public String getName() {
        return name;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getLocality() {
        return locality;
    }

    public String getCountryCode() {
        return countryCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[] {name, address1, address2, locality, countryCode});
    }

    public static final Creator<UserAddress> CREATOR = new Creator<UserAddress>() {
        @Override
        public UserAddress createFromParcel(Parcel in) {
            String[] f = in.createStringArray();
            return new UserAddress(f[0], f[1], f[2], f[3], f[4]);
        }

        @Override
        public UserAddress[] newArray(int size) {
            return new UserAddress[size];
        }
    };
}
