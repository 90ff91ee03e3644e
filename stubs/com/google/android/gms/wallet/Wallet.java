// Stand-in for play-services-wallet's Wallet (legacy Android Pay), which no registry serves: a
// billing stand-in that never takes a payment. API is a real basement Api whose client connects at
// once without Play services; Payments always answers "not ready to pay" and never loads a wallet.
package com.google.android.gms.wallet;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.LocalClient;

public final class Wallet {
    public static final Api<WalletOptions> API =
            new Api<>("Wallet.API", new LocalClient.Builder<WalletOptions>("Wallet"), new Api.ClientKey<LocalClient>());

    public static final Payments Payments = new Payments();

    private Wallet() {
    }

    public static final class WalletOptions implements Api.ApiOptions.HasOptions {
        private final int environment;

        private WalletOptions(int environment) {
            this.environment = environment;
        }

        public static final class Builder {
            private int environment = WalletConstants.ENVIRONMENT_PRODUCTION;

            public Builder() {
            }

            public Builder setEnvironment(int environment) {
                this.environment = environment;
                return this;
            }

            public WalletOptions build() {
                return new WalletOptions(environment);
            }
        }
    }
}
