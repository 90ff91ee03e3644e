/*
 * Runs a checkout screen that builds an order from the restaurant and cart passed in the launching
 * intent, and submits it with either a saved card token or a Google Wallet (Android Pay) token.
 * onCreate starts a chain: checkPreferredPaymentMethod fetches the saved card or falls back to
 * isAndroidPayReady, and each path ends in showOrderItems, which sets up the restaurant, pickup
 * picker, list, pickup time and listeners. generateOrder rebuilds the shared order whenever the
 * pickup time or coupon changes, and the pay paths read that order together with coupon,
 * selectedCard and lineItems. The wallet path runs from a masked wallet result to a full wallet
 * result in onActivityResult, and then to order creation.
 */
package com.lorvalia.user

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.crashlytics.android.Crashlytics
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.wallet.Cart
import com.google.android.gms.wallet.FullWallet
import com.google.android.gms.wallet.FullWalletRequest
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.LineItem
import com.google.android.gms.wallet.MaskedWallet
import com.google.android.gms.wallet.MaskedWalletRequest
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import com.google.android.gms.wallet.fragment.WalletFragment
import com.google.android.gms.wallet.fragment.WalletFragmentInitParams
import com.google.android.gms.wallet.fragment.WalletFragmentMode
import com.google.android.gms.wallet.fragment.WalletFragmentOptions
import com.google.android.gms.wallet.fragment.WalletFragmentStyle
import com.lorvalia.network.callbacks.creditCard.CreditCardCallback
import com.lorvalia.network.clients.CreditCardClient
import com.lorvalia.network.clients.OrderClient
import com.lorvalia.network.model.coupons.Coupon
import com.lorvalia.network.model.dish.Dish
import com.lorvalia.network.model.error.Error
import com.lorvalia.network.model.order.CreditCard
import com.lorvalia.network.model.order.Order
import com.lorvalia.network.model.order.OrderItem
import com.lorvalia.network.model.restaurant.Restaurant
import com.lorvalia.network.util.OrderUtil
import com.lorvalia.user.adapters.CheckoutOrdersAdapter
import com.lorvalia.user.callbacks.PickupTimeSelectionCallback
import com.lorvalia.user.helpers.analytics.Analytics
import com.lorvalia.user.helpers.analytics.Event
import com.lorvalia.user.helpers.analytics.actions.Action
import com.lorvalia.user.helpers.analytics.actions.Screen
import com.lorvalia.user.helpers.payments.PaymentProcessorHelper
import com.lorvalia.user.helpers.utils.GeneralUtil
import com.lorvalia.user.listeners.order.CreateOrderListener
import com.lorvalia.user.listeners.others.ImageLoadingListener
import com.lorvalia.user.views.PickupTimePicker
import com.lorvalia.user.views.ToolbarView

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import retrofit2.Call
import retrofit2.Response

import com.lorvalia.network.util.GeneralUtil as NetworkGeneralUtil

/**
 * Implements PickupTimeSelectionCallback so the pickup picker can report choices back, and
 * OnConnectionFailedListener so the auto-managed GoogleApiClient can report failed connections.
 */
@Suppress("PrivatePropertyName")
class CheckoutActivity : BaseActivity(),
    PickupTimeSelectionCallback,
    GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request codes that let onActivityResult tell apart the wallet, coupon and payment-method
     * results.
     */
    private val REQUEST_CODE_MASKED_WALLET = 1001
    private val REQUEST_CODE_RESOLVE_LOAD_FULL_WALLET = 1002
    private val RC_SELECT_COUPON = 46
    private val RC_CHOOSE_METHOD = 47
    /**
     * Stays -1 until onCreate picks production or test. The same value configures both the API
     * client and the wallet fragment, so the two always match.
     */
    private var WALLET_ENVIRONMENT = -1

    /**
     * Assigned in showOrderItems, which runs only after the asynchronous payment-method check, so
     * code that may run earlier checks isInitialized first.
     */
    private lateinit var pickupTimePicker: PickupTimePicker
    /**
     * Set by setInitialPickupTime or setPickupTime. Until then getPickupTime yields null.
     */
    private lateinit var pickupTime: Date
    private lateinit var googleApiClient: GoogleApiClient
    private lateinit var restaurant: Restaurant
    /**
     * Replaced as a whole by each generateOrder call, so fields set on it later are lost at the
     * next rebuild.
     */
    private lateinit var order: Order

    /**
     * Filled when the wallet fragment is created and reused for the full wallet cart, so both
     * wallet requests carry the same items.
     */
    private val lineItems = mutableListOf<LineItem>()
    /**
     * Filled from the intent's CartItems and handed back to the caller by exitCheckout.
     */
    private val cartItems = mutableListOf<Dish>()

    /**
     * Decides which pay button dismissError shows again, and is passed to the payment-method
     * screen as the current choice.
     */
    private var isUsingAndroidPay: Boolean = false
    /**
     * Its token pays the order on the card path. While it is null, the card pay button is not
     * offered.
     */
    private var selectedCard: CreditCard? = null

    /**
     * The applied coupon. Null means no discount and the order is created without a coupon id.
     */
    private var coupon: Coupon? = null

    private lateinit var checkoutOrdersAdapter: CheckoutOrdersAdapter

    /**
     * Supplies the wallet tokenization parameters and turns a full wallet into an updated order.
     */
    private val paymentProcessorHelper = PaymentProcessorHelper(this, PaymentProcessorHelper.Processor.GLOBAL_PAYMENTS)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout)

        // Any resource value other than "PROD" selects the test environment.
        WALLET_ENVIRONMENT = if (getString(R.string.wallet_environment) == "PROD")
            WalletConstants.ENVIRONMENT_PRODUCTION
        else
            WalletConstants.ENVIRONMENT_TEST

        // enableAutoManage ties the client's connection to this activity's lifecycle and sends
        // connection failures to onConnectionFailed.
        googleApiClient = GoogleApiClient.Builder(this).addApi(
            Wallet.API,
            Wallet.WalletOptions.Builder().setEnvironment(WALLET_ENVIRONMENT).build()
        ).enableAutoManage(this, this).build()

        // Starts the asynchronous chain that eventually calls showOrderItems. Most screen state is
        // not ready until then.
        checkPreferredPaymentMethod()

        Analytics.logEvent(this, Event.View(Screen.CHECKOUT))
    }

    override fun onResume() {
        super.onResume()
        // Time moves on while the screen is paused, so a chosen pickup time may now be earlier
        // than the picker's earliest allowed time.
        validateSelectedPickupTime()
    }

    override fun onPause() {
        super.onPause()
        // isFinishing limits the exit event to a real departure, not a pause for backgrounding.
        if (isFinishing) Analytics.logEvent(this, Event.Interaction(Screen.CHECKOUT, Action.EXIT))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == RC_CHOOSE_METHOD) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Both pay buttons are hidden first. updatePaymentMethodUI shows the card button
                // again if a card was chosen, and createAndAddWalletFragment shows the wallet
                // button if Android Pay was chosen.
                findViewById<FrameLayout>(R.id.btn_android_pay).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.btn_pay_order).visibility = View.GONE
                isUsingAndroidPay = data.getBooleanExtra("AndroidPay", false)
                selectedCard = data.getSerializableExtra("SelectedCard") as? CreditCard
                updatePaymentMethodUI()

                if (isUsingAndroidPay) {
                    createAndAddWalletFragment()
                }
            }
        } else if (requestCode == REQUEST_CODE_MASKED_WALLET) {
            // Both events are logged before data is checked, so a wallet result with no data still
            // counts as an initiated payment.
            Analytics.logEvent(this, Event.Interaction(Screen.CHECKOUT, Action.PAYMENT_INITIATED))
            Analytics.logEvent(this, Event.Interaction(Screen.CHECKOUT, Action.PAYMENT_GOOGLE_PAY))

            if (data != null) {
                if (resultCode == Activity.RESULT_OK) {
                    findViewById<ProgressBar>(R.id.loading_payment).visibility = View.VISIBLE
                    findViewById<FrameLayout>(R.id.btn_android_pay).visibility = View.INVISIBLE
                    // The masked wallet's transaction id links this full wallet request to the
                    // same transaction. The cart repeats the current total in Hong Kong dollars
                    // with the stored lineItems.
                    val masketWallet =
                        data.getParcelableExtra<MaskedWallet>(WalletConstants.EXTRA_MASKED_WALLET)
                    val totalPrice = order.totalPrice.toString()
                    val request = FullWalletRequest.newBuilder()
                        .setGoogleTransactionId(masketWallet.googleTransactionId)
                        .setCart(
                            Cart.newBuilder()
                                .setCurrencyCode("HKD")
                                .setTotalPrice(totalPrice)
                                .setLineItems(lineItems)
                                .build()
                        )
                        .build()
                    // The outcome comes back to onActivityResult under
                    // REQUEST_CODE_RESOLVE_LOAD_FULL_WALLET.
                    Wallet.Payments.loadFullWallet(
                        googleApiClient,
                        request,
                        REQUEST_CODE_RESOLVE_LOAD_FULL_WALLET
                    )
                } else {
                    // When the error-code extra is absent, -1 is reported.
                    handleAndroidPayError(
                        data.getIntExtra(
                            WalletConstants.EXTRA_ERROR_CODE,
                            -1
                        ), "Request Masked Wallet"
                    )
                }
            }
        } else if (requestCode == REQUEST_CODE_RESOLVE_LOAD_FULL_WALLET) {
            if (data != null) {
                if (resultCode == Activity.RESULT_OK) {
                    // Any exception while reading the wallet or applying it to the order is
                    // reported as error code 1 with the exception message.
                    try {
                        val wallet =
                            data.getParcelableExtra<FullWallet>(WalletConstants.EXTRA_FULL_WALLET)
                        // Validation comes before the wallet is applied because it may call
                        // generateOrder and replace order. If the steps were swapped, the rebuilt
                        // order would lose the wallet data.
                        validateSelectedPickupTime()
                        order = paymentProcessorHelper.handleResponse(order, wallet)
                        order.deliveryTime = getPickupTime()
                        order.messageKitchen =
                            findViewById<EditText>(R.id.special_request_input).text.toString()

                        // The coupon id is passed only when a coupon is applied. Otherwise the
                        // overload without one is used.
                        if (coupon != null) {
                            OrderClient.create(order, coupon!!.id, CreateOrderListener(this))
                        } else {
                            OrderClient.create(order, CreateOrderListener(this))
                        }
                    } catch (e: Exception) {
                        handleAndroidPayError(1, "Invalid token: ${e.message}")
                    }
                } else {
                    handleAndroidPayError(
                        data.getIntExtra(
                            WalletConstants.EXTRA_ERROR_CODE,
                            -1
                        ), "Request Full Wallet"
                    )
                }
            }
        } else if (requestCode == 1) {
            if (data != null) {
                handleAndroidPayError(
                    data.getIntExtra(
                        WalletConstants.EXTRA_ERROR_CODE,
                        -1
                    ), "Wallet Error"
                )
            }
        } else if (requestCode == RC_SELECT_COUPON) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The order is regenerated so the price and coupon labels reflect the chosen
                // coupon.
                coupon = data.getSerializableExtra("coupon") as Coupon
                generateOrder()
            }
        }
    }

    /**
     * With no saved preference, the network call is skipped and the wallet readiness check runs at
     * once. When a saved card is fetched successfully, the wallet check is skipped entirely. A
     * failed or empty fetch falls back to it.
     */
    private fun checkPreferredPaymentMethod() {
        val preferredPaymentMethodId = sessionHandler.getPreferredPaymentMethod()
        if (preferredPaymentMethodId == null) {
            findViewById<ProgressBar>(R.id.loading_preferred_method).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layout_preferred_method).visibility = View.VISIBLE
            isAndroidPayReady()
        } else {
            CreditCardClient.getById(
                preferredPaymentMethodId,
                object : CreditCardCallback {
                    override fun onSuccess(response: Response<CreditCard>?) {
                        findViewById<ProgressBar>(R.id.loading_preferred_method).visibility =
                            View.GONE
                        findViewById<LinearLayout>(R.id.layout_preferred_method).visibility =
                            View.VISIBLE
                        if (response != null && response.body() != null) {
                            selectedCard = response.body()
                            showOrderItems()
                            updatePaymentMethodUI()
                        } else {
                            isAndroidPayReady()
                        }
                    }

                    override fun onError(error: Error?, call: Call<CreditCard>?, t: Throwable?) {
                        findViewById<ProgressBar>(R.id.loading_preferred_method).visibility =
                            View.GONE
                        findViewById<LinearLayout>(R.id.layout_preferred_method).visibility =
                            View.VISIBLE
                        isAndroidPayReady()
                    }
                }
            )
        }
    }

    /**
     * Every outcome calls showOrderItems. Only a successful status with a true value switches to
     * Android Pay. showOrderItems must run before createAndAddWalletFragment, because the fragment
     * reads order.totalPrice and order.orderItems, and generateOrder builds them inside
     * showOrderItems.
     */
    private fun isAndroidPayReady() {
        Wallet.Payments.isReadyToPay(googleApiClient, IsReadyToPayRequest.newBuilder().build())
            .setResultCallback { booleanResult ->
                val status = booleanResult.status
                if (status.isSuccess) {
                    if (booleanResult.value) {
                        showOrderItems()
                        isUsingAndroidPay = true
                        updatePaymentMethodUI()
                        createAndAddWalletFragment()
                    } else {
                        showOrderItems()
                    }
                } else {
                    showOrderItems()
                }
            }
    }

    /**
     * Logs a cancelled payment, records the code and location to Crashlytics, shows the error row
     * and hides the wallet button. dismissError can bring the button back.
     */
    private fun handleAndroidPayError(errorCode: Int, where: String) {
        Analytics.logEvent(this, Event.Interaction(Screen.CHECKOUT, Action.PAYMENT_CANCELED))
        Crashlytics.log("$errorCode: $where")
        displayError()
        findViewById<FrameLayout>(R.id.btn_android_pay).visibility = View.INVISIBLE
    }

    /**
     * SET_TIME is logged on every selection. CHANGED_TIME is logged only when the choice differs
     * from the picker's initial date.
     */
    override fun onPickupTimeSelection(pickupTime: Date) {
        setPickupTime(pickupTime)
        if (pickupTime != pickupTimePicker.initialDate) {
            Analytics.logEvent(
                this,
                Event.Interaction(Screen.CHECKOUT_TIME_PICKER, Action.CHANGED_TIME)
            )
        }
        Analytics.logEvent(this, Event.Interaction(Screen.CHECKOUT_TIME_PICKER, Action.SET_TIME))
    }

    override fun onBackPressed() {
        // Back acts like the toolbar exit, so the caller always receives the cart.
        exitCheckout()
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        Crashlytics.log(connectionResult.errorMessage)
    }

    /**
     * Hides the payment spinner so a failed attempt does not keep looking busy.
     */
    fun displayError(errorMessage: String = getString(R.string.generic_error_msg)) {
        findViewById<ProgressBar>(R.id.loading_payment).visibility = View.GONE
        findViewById<LinearLayout>(R.id.error_item).visibility = View.VISIBLE
        findViewById<TextView>(R.id.error_message).text = errorMessage
    }

    /**
     * Android Pay takes precedence. The card pay button returns only when Android Pay is off and a
     * card is selected.
     */
    fun dismissError() {
        findViewById<ProgressBar>(R.id.loading_payment).visibility = View.GONE
        findViewById<LinearLayout>(R.id.error_item).visibility = View.GONE
        if (isUsingAndroidPay) {
            findViewById<FrameLayout>(R.id.btn_android_pay).visibility = View.VISIBLE
        } else if (selectedCard != null) {
            findViewById<TextView>(R.id.btn_pay_order).visibility = View.VISIBLE
        }
    }

    /**
     * The guard covers onResume running before showOrderItems has set the picker and time. If the
     * picker's initial date is later than the chosen time, the initial date is used instead. For
     * example, a choice of 12:30 becomes 12:45 once 12:45 is the earliest allowed time.
     */
    private fun validateSelectedPickupTime() {
        if (::pickupTimePicker.isInitialized && ::pickupTime.isInitialized) {
            val currentTime = pickupTimePicker.initialDate

            if (currentTime.after(pickupTime))
                setInitialPickupTime()
        }
    }

    /**
     * Shows the order-ahead notice only when the restaurant is closed but accepts advance orders.
     * The label is an interval up to the closing date when getClosingDate returns one, and a
     * single formatted date otherwise. generateOrder runs last so order.deliveryTime follows the
     * new time.
     */
    private fun setInitialPickupTime() {
        if (restaurant.isClosed && restaurant.canOrderAhead()) {
            findViewById<TextView>(R.id.order_ahead_message).visibility = View.VISIBLE
        }

        pickupTime = pickupTimePicker.initialDate

        val closingDate = restaurant.getClosingDate(pickupTime)
        val deliveryDateInterval = if (closingDate != null) {
            GeneralUtil.getDeliveryDateInterval(this, pickupTime, closingDate)
        } else {
            GeneralUtil.formatDate(this, pickupTime)
        }

        findViewById<TextView>(R.id.pickup_time).text = deliveryDateInterval

        generateOrder()
    }

    /**
     * Works like setInitialPickupTime for a time chosen by the user, without the order-ahead
     * notice.
     */
    private fun setPickupTime(selectedPickupTime: Date) {
        pickupTime = selectedPickupTime

        val closingDate = restaurant.getClosingDate(pickupTime)
        val deliveryDateInterval = if (closingDate != null) {
            GeneralUtil.getDeliveryDateInterval(this, pickupTime, closingDate)
        } else {
            GeneralUtil.formatDate(this, pickupTime)
        }

        findViewById<TextView>(R.id.pickup_time).text = deliveryDateInterval
        generateOrder()
    }

    private fun getPickupTime(): String? {
        // The time is formatted in the Hong Kong zone with its offset, whatever the device's own
        // zone is.
        val pickupDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault())
        pickupDateFormat.timeZone = TimeZone.getTimeZone("Asia/Hong_Kong")

        val calendar = Calendar.getInstance()
        val currentDate = calendar.time

        val diffInMinutes = if (::pickupTime.isInitialized) {
            // toMinutes truncates, so a pickup 45 minutes 59 seconds away counts as 45 minutes.
            TimeUnit.MILLISECONDS.toMinutes(pickupTime.time - currentDate.time)
        } else {
            null
        }

        // Returns null when no pickup time is set, or when it is no more than
        // Restaurant.getPreparationTime() minutes ahead. With a preparation time of 30, a pickup 45
        // minutes ahead is sent formatted, while one 30 or 20 minutes ahead is sent as null.
        return when {
            diffInMinutes != null && diffInMinutes > Restaurant.getPreparationTime() -> pickupDateFormat.format(
                pickupTime
            )
            else -> null
        }
    }

    /**
     * The order of steps matters. restaurant is needed by the picker and by updateUI. updateUI
     * calls generateOrder while pickupTime may still be unset, which getPickupTime allows for.
     * setInitialPickupTime needs the picker, and listeners are attached last, once order and
     * restaurant exist.
     */
    private fun showOrderItems() {
        restaurant = intent.getSerializableExtra("Restaurant") as Restaurant

        // Assumes the CartItems extra is a List of Dish.
        cartItems.addAll(intent.getSerializableExtra("CartItems") as List<Dish>)

        pickupTimePicker = PickupTimePicker(this, this, restaurant)

        checkoutOrdersAdapter = CheckoutOrdersAdapter(this, cartItems)
        findViewById<RecyclerView>(R.id.order_items_list).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.order_items_list).adapter = checkoutOrdersAdapter
        findViewById<RecyclerView>(R.id.order_items_list).layoutManager =
            LinearLayoutManager(this)

        updateUI()

        setInitialPickupTime()
        setListeners()
    }

    /**
     * Sets the list height to wrap its content. The restaurant image is loaded only when one is
     * present. The coupon passed in the intent, if any, is applied before the first order is
     * built.
     */
    private fun updateUI() {
        val params = findViewById<RecyclerView>(R.id.order_items_list).layoutParams
        params.height = RecyclerView.LayoutParams.WRAP_CONTENT
        findViewById<RecyclerView>(R.id.order_items_list).layoutParams = params

        findViewById<TextView>(R.id.restaurant_name).text = restaurant.name
        findViewById<TextView>(R.id.restaurant_address).text = restaurant.address

        val restaurantImage = restaurant.getImage()
        if (restaurantImage != null) {
            Glide.with(this).load(restaurantImage)
                .listener(ImageLoadingListener(findViewById<ProgressBar>(R.id.restaurant_image_loading)))
                .into(findViewById<ImageView>(R.id.restaurant_image))
        }

        coupon = intent.getSerializableExtra("coupon") as Coupon?

        generateOrder()
    }

    /**
     * With a card, it shows the card's icon and name, offers to change the method and shows the
     * pay button. Without a card, it shows a placeholder prompting the user to add one.
     */
    private fun updatePaymentMethodUI() {
        if (selectedCard != null) {
            findViewById<ImageView>(R.id.card_icon).setImageDrawable(
                GeneralUtil.getCardIcon(
                    this,
                    selectedCard!!
                )
            )
            findViewById<TextView>(R.id.card_number).text = selectedCard!!.name
            findViewById<TextView>(R.id.card_number).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.oopsieBlackDark
                )
            )
            findViewById<TextView>(R.id.btn_add_payment).text =
                getString(R.string.checkout_change_payment_method)
            findViewById<TextView>(R.id.btn_add_payment).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.grey_blue
                )
            )
            findViewById<TextView>(R.id.btn_pay_order).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.card_icon).setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_card_empty_checkout
                )
            )
            findViewById<TextView>(R.id.card_number).text =
                getString(R.string.checkout_add_credit_card)
            findViewById<TextView>(R.id.card_number).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.grey_blue
                )
            )
            findViewById<TextView>(R.id.btn_add_payment).text =
                getString(R.string.checkout_add_payment_method)
            findViewById<TextView>(R.id.btn_add_payment).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.green
                )
            )
        }
    }

    /**
     * Prices the cart through OrderUtil.getCartPrice, passing the coupon's campaign when a coupon
     * is applied. A fresh Order replaces the old one, so paymentToken and messageKitchen must be
     * set again before submission. That is why both pay paths set them right before
     * OrderClient.create.
     */
    private fun generateOrder() {
        val orderPrice = if (coupon != null) {
            OrderUtil.getCartPrice(cartItems, coupon!!.couponCampaign)
        } else {
            OrderUtil.getCartPrice(cartItems)
        }
        // Requires a saved user with an id.
        val userId = sessionHandler.getSavedUser()!!.id!!

        order = Order(
            userId = userId,
            restaurantId = restaurant.id,
            price = orderPrice,
            orderItems = generateOrderItems(),
            deliveryTime = getPickupTime()
        )

        showCouponDiscount()
    }

    /**
     * Builds one OrderItem per dish in cart order. An empty special note is sent as null. Each
     * dish must have a non-null quantity.
     */
    private fun generateOrderItems(): List<OrderItem> {
        val orderItems = mutableListOf<OrderItem>()
        cartItems.forEach {
            orderItems.add(
                OrderItem(
                    foodItemId = it.id,
                    foodItem = it,
                    quantity = it.quantity!!,
                    optionGroups = it.optionGroups,
                    messageKitchen = if (it.specialNotes != null && it.specialNotes!!.isNotEmpty()) it.specialNotes else null
                )
            )
        }
        return orderItems
    }

    /**
     * Shows the wallet button container and builds a buy-button fragment in the same environment
     * as the API client. It accepts Visa, Mastercard and JCB and rebuilds lineItems from the
     * current order. The masked wallet result then returns under REQUEST_CODE_MASKED_WALLET.
     * replace swaps out any earlier fragment in the container instead of stacking a second one.
     */
    private fun createAndAddWalletFragment() {
        findViewById<FrameLayout>(R.id.btn_android_pay).visibility = View.VISIBLE

        val walletFragmentStyle =
            WalletFragmentStyle().setBuyButtonText(5)
                .setBuyButtonAppearance(WalletFragmentStyle.BuyButtonAppearance.ANDROID_PAY_DARK)
                .setBuyButtonWidth(WalletFragmentStyle.Dimension.MATCH_PARENT)

        val walletFragment = WalletFragment.newInstance(
            WalletFragmentOptions.newBuilder()
                .setEnvironment(WALLET_ENVIRONMENT)
                .setFragmentStyle(walletFragmentStyle)
                .setTheme(WalletConstants.THEME_LIGHT)
                .setMode(WalletFragmentMode.BUY_BUTTON)
                .build()
        )

        val paymentMethodTokenizationParameters = paymentProcessorHelper.getTokenizationParameters()

        // The wallet builders take prices as strings, so the total is converted once and used as
        // both the estimate and the cart total.
        val totalPrice = order.totalPrice.toString()
        val allowedNetworks = mutableListOf<Int>()
        allowedNetworks.add(WalletConstants.CardNetwork.VISA)
        allowedNetworks.add(WalletConstants.CardNetwork.MASTERCARD)
        allowedNetworks.add(WalletConstants.CardNetwork.JCB)

        lineItems.clear()
        lineItems.addAll(com.lorvalia.user.helpers.utils.OrderUtil.buildLineItems(order.orderItems))

        val maskedWalletRequest = MaskedWalletRequest.newBuilder()
            .setMerchantName(getString(R.string.merchant_name))
            .setCurrencyCode("HKD")
            .setEstimatedTotalPrice(totalPrice)
            .addAllowedCardNetworks(allowedNetworks)
            .setCart(
                Cart.newBuilder()
                    .setCurrencyCode("HKD")
                    .setTotalPrice(totalPrice)
                    .setLineItems(lineItems)
                    .build()
            )
            .setPaymentMethodTokenizationParameters(paymentMethodTokenizationParameters)
            .build()

        val initWalletParams = WalletFragmentInitParams.newBuilder()
            .setMaskedWalletRequest(maskedWalletRequest)
            .setMaskedWalletRequestCode(REQUEST_CODE_MASKED_WALLET)
            .setAccountName(sessionHandler.getSavedUser()!!.email)
            .build()

        walletFragment.initialize(initWalletParams)

        fragmentManager.beginTransaction()
            .replace(com.lorvalia.user.app.R.id.btn_android_pay, walletFragment).commit()
    }

    @Suppress("UNUSED")
    fun selectOtherCoupon() {
        coupon = null
        generateOrder()

        val selectCouponIntent = Intent(this, MyCouponsActivity::class.java)
        selectCouponIntent.putExtra("RestaurantId", restaurant.id)
        selectCouponIntent.putExtra("OrderTotal", order.totalPrice)
        startActivityForResult(selectCouponIntent, RC_SELECT_COUPON)
    }

    /**
     * Without a coupon, the total shown is the plain cart price. An amount-off coupon is
     * subtracted directly: a total of 100 with 20 off shows 80. A percentage coupon is computed
     * from the total: 15% of 100 gives 15, shown as the discount with "15%" on the remove button,
     * and 85 as the total.
     */
    private fun showCouponDiscount() {
        if (coupon == null) {
            findViewById<TextView>(R.id.btn_add_coupon).visibility = View.VISIBLE
            findViewById<TextView>(R.id.coupon_discount_value).visibility = View.GONE
            findViewById<TextView>(R.id.btn_remove_coupon).visibility = View.GONE

            findViewById<TextView>(R.id.order_total).text =
                NetworkGeneralUtil.formatPrice(OrderUtil.getCartPrice(cartItems))
            return
        }

        val couponCampaign = coupon!!.couponCampaign

        // OR-ing in the flag adds strike-through while keeping the view's other paint flags.
        // Repeating it changes nothing.
        findViewById<TextView>(R.id.coupon_discount_value).paintFlags =
            findViewById<TextView>(R.id.coupon_discount_value).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

        if (couponCampaign.valueOff != null) {
            val couponDiscount = couponCampaign.valueOff
            val discountLabel = getString(
                R.string.coupons_screen_card_amount_off,
                NetworkGeneralUtil.formatPrice(couponDiscount)
            )

            findViewById<TextView>(R.id.btn_add_coupon).visibility = View.GONE
            findViewById<TextView>(R.id.coupon_discount_value).visibility = View.GONE
            findViewById<TextView>(R.id.btn_remove_coupon).visibility = View.VISIBLE

            findViewById<TextView>(R.id.btn_remove_coupon).text = discountLabel

            val finalOrderPrice = order.totalPrice - couponDiscount
            findViewById<TextView>(R.id.order_total).text =
                NetworkGeneralUtil.formatPrice(finalOrderPrice)
        } else if (couponCampaign.percentageOff != null) {
            val couponDiscount = couponCampaign.percentageOff
            val couponDiscountValue = (order.totalPrice * couponDiscount) / 100
            val discountValueLabel = "- ${NetworkGeneralUtil.formatPrice(couponDiscountValue)}"
            val discountRateLabel = "$couponDiscount%"

            findViewById<TextView>(R.id.btn_add_coupon).visibility = View.GONE
            findViewById<TextView>(R.id.btn_remove_coupon).visibility = View.VISIBLE
            findViewById<TextView>(R.id.coupon_discount_value).visibility = View.VISIBLE
            findViewById<TextView>(R.id.coupon_discount_value).text = discountValueLabel
            findViewById<TextView>(R.id.btn_remove_coupon).text = discountRateLabel

            val finalOrderPrice = order.totalPrice - couponDiscountValue
            findViewById<TextView>(R.id.order_total).text =
                NetworkGeneralUtil.formatPrice(finalOrderPrice)
        }
    }

    /**
     * Always returns RESULT_OK with the cart under UpdatedCartItems, whether or not anything
     * changed.
     */
    private fun exitCheckout() {
        val exitIntent = Intent()
        exitIntent.putExtra("UpdatedCartItems", cartItems as Serializable)
        setResult(Activity.RESULT_OK, exitIntent)
        finish()
    }

    private fun setListeners() {
        findViewById<ToolbarView>(R.id.toolbar).setBtnExitClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                exitCheckout()
            }
        })

        findViewById<LinearLayout>(R.id.btn_pickup_time).setOnClickListener {
            // The picker exists only after showOrderItems. The time is revalidated first so the
            // picker does not open on a time that has passed.
            if (::pickupTimePicker.isInitialized) {
                validateSelectedPickupTime()
                pickupTimePicker.show()
                Analytics.logEvent(this, Event.View(Screen.CHECKOUT_TIME_PICKER))
            }
        }

        findViewById<EditText>(R.id.special_request_input).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(input: Editable?) {
                // Text can change before the first order exists, so the watcher checks order
                // first. Clearing the field sets the message to null instead of an empty string.
                if (::order.isInitialized && input != null) {
                    if (input.isEmpty()) {
                        order.messageKitchen = null
                    } else {
                        order.messageKitchen = input.toString()
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })

        findViewById<TextView>(R.id.btn_add_coupon).setOnClickListener {
            // Sends the restaurant id and current order total so the coupon screen can judge which
            // coupons apply. Its result returns under RC_SELECT_COUPON.
            val selectCouponIntent = Intent(this, MyCouponsActivity::class.java)
            selectCouponIntent.putExtra("RestaurantId", restaurant.id)
            selectCouponIntent.putExtra("OrderTotal", order.totalPrice)
            startActivityForResult(selectCouponIntent, RC_SELECT_COUPON)
        }

        findViewById<TextView>(R.id.btn_remove_coupon).setOnClickListener {
            // Rebuilding the order after clearing the coupon resets the price and the coupon
            // labels.
            coupon = null
            generateOrder()
        }

        findViewById<TextView>(R.id.btn_add_payment).setOnClickListener {
            // Opens payment settings in choosing mode with the current method, and the choice
            // returns under RC_CHOOSE_METHOD.
            val selectPaymentMethodIntent =
                Intent(this, PaymentSettingsActivity::class.java)
            selectPaymentMethodIntent.putExtra("Choosing", true)
            selectPaymentMethodIntent.putExtra("AndroidPay", isUsingAndroidPay)
            selectPaymentMethodIntent.putExtra("SelectedCard", selectedCard as Serializable?)
            startActivityForResult(selectPaymentMethodIntent, RC_CHOOSE_METHOD)
        }

        findViewById<TextView>(R.id.btn_pay_order).setOnClickListener {
            Analytics.logEvent(
                this,
                Event.Interaction(Screen.CHECKOUT, Action.PAYMENT_INITIATED)
            )
            Analytics.logEvent(
                this,
                Event.Interaction(Screen.CHECKOUT, Action.PAYMENT_CREDIT_CARD)
            )

            // The pay button is hidden and a spinner shown so the order is not submitted twice.
            // displayError and dismissError restore them.
            findViewById<ProgressBar>(R.id.loading_payment).visibility = View.VISIBLE
            findViewById<TextView>(R.id.btn_pay_order).visibility = View.GONE

            // Validation may call generateOrder and replace order, so the delivery time, card
            // token and message are set only afterwards. Set earlier, they would be lost.
            validateSelectedPickupTime()
            order.deliveryTime = getPickupTime()
            order.paymentToken = selectedCard!!.token
            order.messageKitchen =
                findViewById<EditText>(R.id.special_request_input).text.toString()

            if (coupon != null) {
                OrderClient.create(
                    order,
                    coupon!!.id,
                    CreateOrderListener(this, selectedCard!!)
                )
            } else {
                OrderClient.create(
                    order,
                    CreateOrderListener(this, selectedCard!!)
                )
            }
        }

        // Closing the error row restores whichever pay button applies.
        findViewById<ImageView>(R.id.dismiss_error).setOnClickListener {
            dismissError()
        }
    }
}
