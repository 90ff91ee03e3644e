/*
 * Lists the signed-in user's saved credit cards alongside an Android Pay row, in one of two modes
 * chosen by the "Choosing" extra. In picker mode, tapping a card or a ready Android Pay row
 * returns it to the caller as the activity result and finishes. Otherwise a card opens its details
 * screen and the Android Pay row opens Android Pay. The `cards` list is shared with the adapter
 * and refilled in place, and the swipe-refresh layout doubles as the loading indicator. Each
 * onResume re-checks Android Pay readiness and refetches the cards, so returning from adding or
 * viewing a card shows fresh data.
 */
package com.lorvalia.user

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.crashlytics.android.Crashlytics
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import com.lorvalia.network.callbacks.GenericCallback
import com.lorvalia.network.callbacks.creditCard.CreditCardsCallback
import com.lorvalia.network.clients.CreditCardClient
import com.lorvalia.network.model.error.Error
import com.lorvalia.network.model.order.CreditCard
import com.lorvalia.user.adapters.PaymentAdapter
import com.lorvalia.user.callbacks.CardDeletionCallback
import com.lorvalia.user.callbacks.CardSelectionCallback
import com.lorvalia.user.helpers.analytics.Analytics
import com.lorvalia.user.helpers.analytics.Event
import com.lorvalia.user.helpers.analytics.actions.Action
import com.lorvalia.user.helpers.analytics.actions.Screen
import com.lorvalia.user.helpers.utils.ErrorUtil
import com.lorvalia.user.helpers.utils.GoogleApiUtil
import com.lorvalia.user.helpers.utils.LayoutUtil
import com.lorvalia.user.views.ToolbarView
import retrofit2.Call
import retrofit2.Response

/**
 * Displays the payment settings of the current user.
 * Also offers Android Pay as a payment option.
 */
class PaymentSettingsActivity : BaseActivity(), CardSelectionCallback, CardDeletionCallback, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Used as the output rectangle for getLocalVisibleRect in the scroll listener, which
     * overwrites it on every scroll event.
     */
    private lateinit var scrollBounds: Rect
    private lateinit var googleApiClient: GoogleApiClient

    /**
     * Stays -1 until onCreate picks a wallet environment, before the GoogleApiClient is built.
     */
    private var WALLET_ENVIRONMENT: Int = -1

    private var isChoosing = false
    private var selectedCard: CreditCard? = null
    private var isUsingAndroidPay = false

    private lateinit var paymentsAdapter: PaymentAdapter

    /**
     * The adapter holds this same instance, so the list must be cleared and refilled rather than
     * reassigned, or the adapter would keep showing stale data.
     */
    private val cards: MutableList<CreditCard> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.setContentView(R.layout.activity_payment_settings)

        // A caller in picker mode passes the current choice: either the Android Pay flag or a
        // card, which the adapter and the indicator mark as selected.
        isChoosing = this.intent.getBooleanExtra("Choosing", false)
        isUsingAndroidPay = this.intent.getBooleanExtra("AndroidPay", false)
        selectedCard = this.intent.getSerializableExtra("SelectedCard") as? CreditCard

        // Only the exact string "PROD" selects production; any other resource value falls back to
        // the test environment.
        WALLET_ENVIRONMENT = if (this.getString(R.string.wallet_environment) == "PROD") {
            WalletConstants.ENVIRONMENT_PRODUCTION
        } else {
            WalletConstants.ENVIRONMENT_TEST
        }

        // enableAutoManage ties connecting and disconnecting to this activity's lifecycle and
        // routes connection failures to onConnectionFailed.
        googleApiClient = GoogleApiClient.Builder(this)
                .addApi(Wallet.API, Wallet.WalletOptions.Builder()
                        .setEnvironment(WALLET_ENVIRONMENT).build())
                .enableAutoManage(this, this)
                .build()

        scrollBounds = Rect()
        findViewById<ScrollView>(R.id.payment_scroll).getHitRect(scrollBounds)

        setListeners()

        // The adapter receives the shared card list, the mode flag and the preselected card; this
        // activity also serves as its selection and deletion callback.
        paymentsAdapter = PaymentAdapter(this, this, this, cards, isChoosing, selectedCard)
        findViewById<ListView>(R.id.payment_list).run {
            adapter = paymentsAdapter

            // The list sits inside a ScrollView, so its height is set explicitly from its
            // children; this must be repeated whenever the data changes.
            LayoutUtil.justifyListViewHeightBasedOnChildren(this)
        }

        Analytics.logEvent(this, Event.View(Screen.SETTINGS_PAYMENT_METHODS))
    }

    override fun onResume() {
        super.onResume()

        isAndroidPayReady()
        getPaymentMethods()
    }

    private fun isAndroidPayReady() {
        // The readiness check is asynchronous; if the status call fails, the row is still shown,
        // in its set-up state, and the status message is logged.
        Wallet.Payments.isReadyToPay(googleApiClient, IsReadyToPayRequest.newBuilder().build()).setResultCallback { result ->
            val status = result.status

            if (status.isSuccess) {
                setupAndroidPayBtn(result.value)
            } else {
                setupAndroidPayBtn(false)

                Crashlytics.log(status.statusMessage)
            }
        }
    }

    private fun setupAndroidPayBtn(isReady: Boolean) {
        // The row is made visible in both outcomes, so it stays hidden only until the first
        // readiness result arrives.
        findViewById<LinearLayout>(R.id.android_pay_btn).visibility = View.VISIBLE

        findViewById<TextView>(R.id.android_pay_title).text = if (isReady) {
            getString(R.string.android_pay_buy)
        } else {
            getString(R.string.android_pay_setup)
        }

        // Shows a check mark when Android Pay is the current choice, no icon in picker mode
        // otherwise, and an arrow in plain settings mode.
        findViewById<ImageView>(R.id.android_pay_indicator).setImageDrawable(
                if (isUsingAndroidPay) ContextCompat.getDrawable(this, R.drawable.ic_valid)
                else if (isChoosing) null else ContextCompat.getDrawable(this, R.drawable.ic_arrow_right_light_grey))

        findViewById<LinearLayout>(R.id.android_pay_btn).setOnClickListener {
            // Picker mode with Android Pay not ready falls through to opening Android Pay, so the
            // user can finish setup instead of selecting it.
            if (isChoosing && isReady) {
                Analytics.logEvent(this, Event.Interaction(
                        Screen.SETTINGS_PAYMENT_METHODS,
                        Action.SELECT_GOOGLE_PAY))

                setResult(Activity.RESULT_OK, Intent().apply {
                    putExtra("AndroidPay", true)
                })

                finish()
            } else {
                GoogleApiUtil.openAndroidPay(this)
            }
        }
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) = Crashlytics.log(connectionResult.errorMessage)

    private fun getPaymentMethods() {
        updateLoading(true)

        CreditCardClient.get(object : CreditCardsCallback {

            override fun onSuccess(response: Response<List<CreditCard>>?) {
                updateLoading(false)

                cards.clear()
                // A null response or body empties the list instead of leaving old cards on screen.
                cards.addAll(response?.body() ?: arrayListOf())

                updateCreditCards()
            }

            override fun onError(error: Error?, call: Call<List<CreditCard>>?, t: Throwable?) {
                updateLoading(false)
                ErrorUtil.handleError(this@PaymentSettingsActivity, error, t)
            }
        })
    }

    private fun updateCreditCards() {
        updateLoading(false)
        paymentsAdapter.notifyDataSetChanged()

        LayoutUtil.justifyListViewHeightBasedOnChildren(findViewById(R.id.payment_list))
    }

    override fun onCardSelection(position: Int) {
        // Position indexes the shared list, so it is only valid while the adapter shows that same
        // list in the same order.
        val card = cards[position]

        if (isChoosing) {
            Analytics.logEvent(this, Event.Interaction(
                    Screen.SETTINGS_PAYMENT_METHODS,
                    Action.SELECT_CREDIT_CARD))

            setResult(Activity.RESULT_OK, Intent().apply {
                putExtra("SelectedCard", card)
            })
            finish()
        } else {
            Intent(this, PaymentDetailsActivity::class.java).apply {
                putExtra("SelectedCard", card)
            }.also { startActivity(it) }
        }
    }

    override fun onCardDeletion(position: Int) {
        updateLoading(true)

        // Throws if the card has no id.
        val cardId = cards[position].id!!

        CreditCardClient.delete(cardId, object : GenericCallback<Void> {

            override fun onSuccess(response: Response<Void>?) {
                updateLoading(false)
                // The card is removed locally only after the server confirms the deletion. It is
                // found by id: position may be stale once another deletion or a refresh has landed.
                cards.removeAll { it.id == cardId }
                paymentsAdapter.notifyDataSetChanged()
            }

            override fun onError(error: Error?, call: Call<Void>?, t: Throwable?) {
                updateLoading(false)
                ErrorUtil.handleError(this@PaymentSettingsActivity, error, t)
            }
        })
    }

    /**
     * Expression body returning the result of run; callers use it only for the refreshing side
     * effect.
     */
    private fun updateLoading(isLoading: Boolean) = findViewById<SwipeRefreshLayout>(R.id.payment_loading).run {
        this.isRefreshing = isLoading
    }

    private fun setListeners() {
        findViewById<ToolbarView>(R.id.payment_toolbar).setBtnExitClickListener { finish() }
        findViewById<ToolbarView>(R.id.payment_toolbar).setBtnActionClickListener {
            startActivity(Intent(this@PaymentSettingsActivity, AddPaymentActivity::class.java))
        }

        // Hides the toolbar title while the page's own title is visible and shows it once that
        // title scrolls out of view, so one title is shown at a time.
        findViewById<ScrollView>(R.id.payment_scroll).viewTreeObserver.addOnScrollChangedListener {
            if (findViewById<TextView>(R.id.payment_title).getLocalVisibleRect(scrollBounds)) {
                findViewById<ToolbarView>(R.id.payment_toolbar).hideTitle()
            } else {
                findViewById<ToolbarView>(R.id.payment_toolbar).showTitle()
            }
        }

        // Pull-to-refresh runs the same fetch as onResume.
        findViewById<SwipeRefreshLayout>(R.id.payment_loading).setOnRefreshListener {
            getPaymentMethods()
        }
    }
}
