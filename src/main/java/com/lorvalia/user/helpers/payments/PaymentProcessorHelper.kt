/*
 * Adapts Google Wallet payments to one of two processors, chosen when the helper is constructed.
 * getTokenizationParameters supplies the tokenization settings for the wallet request, and
 * handleResponse turns the returned FullWallet into fields on the order. With Stripe, the wallet
 * tokenizes through the gateway using a publishable key, and only the token's "id" is kept. With
 * Global Payments, a network token is requested, the billing address is copied into a BillTo, and
 * the raw token is wrapped in nested Base64-encoded JSON.
 */
package com.lorvalia.user.helpers.payments

import android.content.Context
import android.util.Base64
import com.google.android.gms.wallet.FullWallet
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters
import com.google.android.gms.wallet.PaymentMethodTokenizationType
import com.lorvalia.network.model.order.BillTo
import com.lorvalia.network.model.order.Order
import com.lorvalia.user.R
import org.json.JSONException
import org.json.JSONObject
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class PaymentProcessorHelper(private val context: Context, private val processor: Processor) {
    enum class Processor {
        STRIPE,
        GLOBAL_PAYMENTS
    }

    /**
     * Both this when and the one in handleResponse are exhaustive over Processor, so a new
     * constant needs a branch in each.
     */
    fun getTokenizationParameters(): PaymentMethodTokenizationParameters {
        return when (processor) {
            PaymentProcessorHelper.Processor.STRIPE -> getStripeTokenizationParameters()
            PaymentProcessorHelper.Processor.GLOBAL_PAYMENTS -> getGPTokenizationParameters()
        }
    }

    private fun getStripeTokenizationParameters(): PaymentMethodTokenizationParameters {
        return PaymentMethodTokenizationParameters.newBuilder()
                .setPaymentMethodTokenizationType(PaymentMethodTokenizationType.PAYMENT_GATEWAY)
                .addParameter("gateway", "stripe")
                .addParameter("stripe:publishableKey", context.getString(R.string.stripe_publishable_key))
                .addParameter("stripe:version", context.getString(R.string.stripe_version))
                .build()
    }

    private fun getGPTokenizationParameters(): PaymentMethodTokenizationParameters {
        return PaymentMethodTokenizationParameters.newBuilder()
                .setPaymentMethodTokenizationType(PaymentMethodTokenizationType.NETWORK_TOKEN)
                .addParameter("publicKey", context.getString(R.string.gpap_ec_key))
                .build()
    }

    /**
     * JSONException can come from parsing the Stripe token or from building the JSON wrapper;
     * NoSuchAlgorithmException can come from MessageDigest.
     */
    @Throws(NoSuchAlgorithmException::class, JSONException::class)
    fun handleResponse(order: Order, fullWallet: FullWallet): Order {
        return when (processor) {
            PaymentProcessorHelper.Processor.STRIPE -> handleStripeResponse(order, fullWallet)
            PaymentProcessorHelper.Processor.GLOBAL_PAYMENTS -> handleGPResponse(order, fullWallet)
        }
    }

    private fun handleStripeResponse(order: Order, fullWallet: FullWallet): Order {
        var tokenJson = fullWallet.getPaymentMethodToken().getToken()
        // The token is a JSON string; getString throws JSONException if it has no "id".
        val id = JSONObject(tokenJson).getString("id")
        order.paymentToken = id

        return order
    }

    private fun handleGPResponse(order: Order, fullWallet: FullWallet): Order {
        val buyerAddress = fullWallet.buyerBillingAddress
        val userInfo = BillTo(buyerAddress.name,
                buyerAddress.getName(),
                buyerAddress.address1,
                buyerAddress.address2,
                buyerAddress.locality,
                buyerAddress.countryCode)

        val token = fullWallet.getPaymentMethodToken().getToken()
        // Only the first instrument is read; its type becomes card_type in the encoded payload.
        val instrumentInfo = fullWallet.getInstrumentInfos()[0]
        val encodedPaymentData = getEncodedResponse(token.toByteArray(), instrumentInfo.instrumentType)

        order.billTo = userInfo
        order.paymentToken = encodedPaymentData

        return order
    }

    /**
     * The token passes through three Base64 layers: raw bytes become "data", the inner JSON
     * becomes "encrypted_payload", and the outer JSON with card_type is the return value. NO_WRAP
     * keeps each layer free of line breaks.
     */
    private fun getEncodedResponse(token: ByteArray, cardType: String): String {
        val data = Base64.encodeToString(token, Base64.NO_WRAP)

        // SHA-256 hash of the GPAP public key
        val publicKeyHash = Base64.encodeToString(
                MessageDigest.getInstance("SHA-256").digest(Base64.decode(context.getString(R.string.gpap_pub_key), Base64.NO_WRAP)),
                Base64.NO_WRAP)

        val encodedTokenResponse = JSONObject()
        encodedTokenResponse.put("publicKeyHash", publicKeyHash)
        encodedTokenResponse.put("data", data)
        encodedTokenResponse.put("version", "1.0")

        val responseContainer = JSONObject()
        responseContainer.put("card_type", cardType)
        responseContainer.put("encrypted_payload",
                Base64.encodeToString(encodedTokenResponse.toString().toByteArray(), Base64.NO_WRAP))

        return Base64.encodeToString(responseContainer.toString().toByteArray(), Base64.NO_WRAP)
    }
}
