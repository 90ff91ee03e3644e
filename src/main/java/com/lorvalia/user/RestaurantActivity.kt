/*
 * Shows one restaurant's menu and lets the user build a cart that is passed on to checkout.
 * onCreate reads the Restaurant, an optional distance and an optional cart from the intent. It
 * then starts a restaurant refresh and a grouped-dish request, and a favourite check when the
 * favourite flag is missing. The public methods showDishes, updateCategoryMenu,
 * updateCartMinimumPrice and updateFavoriteUI apply loaded data to the screen, and the listeners
 * built here are given this activity. cartItems, groupedDishes and promotions are handed to
 * adapters once and then changed only in place, and each cart change is followed by an adapter
 * notify and updateCartUI. Going back with a non-empty cart shows an exit dialog instead of
 * finishing.
 */
package com.lorvalia.user

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.lorvalia.network.callbacks.restaurant.RestaurantCallback
import com.lorvalia.network.clients.DishClient
import com.lorvalia.network.clients.FavoritesClient
import com.lorvalia.network.clients.OrderClient
import com.lorvalia.network.clients.RestaurantClient
import com.lorvalia.network.model.dish.Dish
import com.lorvalia.network.model.dish.FoodCategory
import com.lorvalia.network.model.image.Image
import com.lorvalia.network.model.restaurant.Restaurant
import com.lorvalia.network.util.GeneralUtil
import com.lorvalia.network.util.OrderUtil
import com.lorvalia.user.adapters.CartAdapter
import com.lorvalia.user.adapters.DishCategorySelectionMenuAdapter
import com.lorvalia.user.adapters.RestaurantDishesAdapter
import com.lorvalia.user.adapters.RestaurantGalleryAdapter
import com.lorvalia.user.callbacks.DishCategorySelectionCallback
import com.lorvalia.user.callbacks.DishSelectionCallback
import com.lorvalia.user.callbacks.ItemQuantityChangeCallback
import com.lorvalia.user.helpers.analytics.Analytics
import com.lorvalia.user.helpers.analytics.Event
import com.lorvalia.user.helpers.analytics.actions.Action
import com.lorvalia.user.helpers.analytics.actions.Screen
import com.lorvalia.user.helpers.utils.ErrorHandling
import com.lorvalia.user.helpers.utils.LayoutUtil
import com.lorvalia.user.listeners.dish.GroupedDishesListener
import com.lorvalia.user.listeners.favorites.CheckFavoriteListener
import com.lorvalia.user.listeners.favorites.UpdateFavoriteListener
import com.lorvalia.user.listeners.order.OrderMinPriceListener
import com.lorvalia.user.listeners.others.ImageLoadingListener
import com.lorvalia.user.views.ListEmptyStateView
import java.io.Serializable
import retrofit2.Call
import retrofit2.Response

class RestaurantActivity :
    BaseActivity(),
    ItemQuantityChangeCallback,
    DishSelectionCallback,
    DishCategorySelectionCallback {
    /**
     * Request code sent with the FoodItemActivity launch and checked in onActivityResult, so only
     * that screen's results reach the cart.
     */
    private val SELECT_DISH_RC = 45
    // -1 means the minimum order price has not been loaded yet
    private var cartMinimumPrice = -1f
    /**
     * Set from the intent first, then replaced by the fetched copy in getRestaurant. setupAdapters
     * reads isClosed from whichever copy exists when it runs.
     */
    private lateinit var restaurant: Restaurant
    /**
     * Preformatted text put in front of the address in updateUI. It is null when the intent has no
     * "Distance" extra.
     */
    private var distance: String? = null
    private lateinit var cartAdapter: CartAdapter
    private lateinit var groupedDishesAdapter: RestaurantDishesAdapter
    private lateinit var alertExitWarning: AlertDialog
    private lateinit var emptyState: ListEmptyStateView
    private lateinit var cartSlidingLayout: SlidingUpPanelLayout
    /**
     * Starts as the scroll view's hit rectangle from onCreate. getLocalVisibleRect in the scroll
     * listener then overwrites it on every call, so it also serves as that call's output buffer.
     */
    private lateinit var scrollBounds: Rect

    /**
     * Last known favourite state, which decides whether updateFavorite removes or adds.
     */
    private var isFavorite: Boolean = false

    /**
     * The same instance is held by CartAdapter and sent to CheckoutActivity. Lookups use indexOf,
     * so matching a dish depends on Dish equality.
     */
    private val cartItems: MutableList<Dish> = mutableListOf()
    /**
     * Filled in place by showDishes. RestaurantDishesAdapter keeps this exact list, so assigning a
     * new list would leave the adapter showing stale data.
     */
    private val groupedDishes: MutableList<Any> = mutableListOf()
    /**
     * Discounted dishes in stock, shared with the dish adapter. Whether it is empty shifts the
     * header's child index in onDishCategorySelectionCallback.
     */
    private val promotions: MutableList<Dish> = mutableListOf()

    /**
     * Order matters here. restaurant must be read before setupAdapters and getRestaurantDishes,
     * which use its fields, and setupAdapters must run before the cart restore, which notifies
     * cartAdapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_restaurant)
        restaurant = intent.getSerializableExtra("Restaurant") as Restaurant
        distance = intent.getStringExtra("Distance")
        // The intent copy is drawn by updateUI below until this refresh succeeds and redraws it.
        getRestaurant(restaurant.id)

        // Built once and reused for every back press.
        alertExitWarning = buildExitWarningAlert()
        emptyState = findViewById(R.id.restaurant_empty_state)
        cartSlidingLayout = findViewById(R.id.cart_sliding_layout)

        emptyState.setupOnWhiteBackground(
            R.string.no_dishes_holder,
            R.string.faqs_screen_placeholder_description
        )
        // Dragging of the cart panel is limited to the header view.
        cartSlidingLayout.setDragView(findViewById<LinearLayout>(R.id.cart_header))

        setListeners()
        setupAdapters()
        updateUI()
        getRestaurantDishes()

        scrollBounds = Rect()
        val scrollView: NestedScrollView = findViewById(R.id.restaurant_scroll)
        scrollView.getHitRect(scrollBounds)

        // Restores a cart passed in. Clearing and refilling keeps the list instance that
        // cartAdapter already holds.
        if (intent.hasExtra("CartItems")) {
            cartItems.clear()
            cartItems.addAll(intent.getSerializableExtra("CartItems") as List<Dish>)
            cartAdapter.notifyDataSetChanged()
            updateCartUI()
        }

        // A null favourite flag means the state is unknown, so the server is asked when a user id
        // exists. Without an id the error handler runs instead.
        val isFavorite = restaurant.favourite
        val savedUser = sessionHandler.getSavedUser()
        val userId = savedUser?.id
        if (isFavorite != null) {
            updateFavoriteUI(isFavorite)
        } else {
            if (userId == null) {
                ErrorHandling.handleError14(this)
            } else {
                FavoritesClient.check(userId, restaurant.id, CheckFavoriteListener(this))
            }
        }

        Analytics.logEvent(this, Event.View(Screen.RESTAURANT))
    }

    /**
     * On success with a body, the restaurant is replaced. updateUI runs even when the response or
     * body is null, and then it redraws the old data. Errors leave the screen showing the intent's
     * data.
     */
    private fun getRestaurant(id: Int) {
        RestaurantClient.getById(id, object : RestaurantCallback {
                override fun onSuccess(response: Response<Restaurant>?) {
                    response?.body()?.let {
                        restaurant = it
                    }
                    updateUI()
                }

                override fun onError(
                    error: com.lorvalia.network.model.error.Error?,
                    call: Call<Restaurant>?,
                    t: Throwable?
                ) {
                }
            })
    }

    /**
     * Merges a dish returned by FoodItemActivity. If an equal dish is already in the cart, the
     * quantities are added: for example, 2 in the cart and 3 returned gives 5. Otherwise the dish
     * is appended. Both quantities must be non-null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK && requestCode == SELECT_DISH_RC) {
            val item = data?.getSerializableExtra("Item") as Dish
            val itemIndex = cartItems.indexOf(item)

            if (itemIndex != -1) {
                cartItems[itemIndex].quantity =
                    cartItems[itemIndex].quantity!! + item.quantity!!
            } else {
                cartItems.add(item)
            }

            cartAdapter.notifyDataSetChanged()
            updateCartUI()
        }
    }

    /**
     * The framework's default is not called, so leaving happens only through finish in
     * validateScreenExit or the dialog.
     */
    override fun onBackPressed() {
        validateScreenExit()
    }

    /**
     * Collapses the cart first, so the panel is not expanded when the user comes back from the
     * dish screen.
     */
    override fun onDishSelectionCallback(dish: Dish) {
        collapseCart()
        val intent = Intent(this, FoodItemActivity::class.java)
        intent.putExtra("Dish", dish)
        startActivityForResult(intent, SELECT_DISH_RC)
    }

    /**
     * Called when a cart row's quantity changes. Dishes not found in the cart are ignored.
     */
    override fun onItemQuantityChangeCallback(dish: Dish) {
        val itemIndex = cartItems.indexOf(dish)
        if (itemIndex != -1) {
            // Zero removes the row, and the range notify rebinds the rows after it, whose
            // positions moved up by one. Any other value is copied onto the stored cart element.
            if (dish.quantity == 0) {
                cartItems.removeAt(itemIndex)
                cartAdapter.notifyItemRemoved(itemIndex)
                cartAdapter.notifyItemRangeChanged(itemIndex, cartItems.size)
            } else {
                cartItems[itemIndex].quantity = dish.quantity!!
                cartAdapter.notifyDataSetChanged()
            }

            updateCartUI()
        }
    }

    /**
     * Closes the category overlay, then scrolls the page to the chosen header.
     */
    override fun onDishCategorySelectionCallback(categoryName: String) {
        findViewById<View>(R.id.restaurant_overlay).visibility = View.GONE
        findViewById<View>(R.id.menu_category).visibility = View.GONE

        // groupedDishes mixes String category headers with Dish rows, so the header is found by
        // its name. The list shows the promotions row, when there is one, before them.
        val itemIndex = groupedDishes.indexOfFirst { item -> item is String && item == categoryName }

        if (itemIndex != -1) {
            // For example, a header at index 4 with promotions present is child 5 of the dish
            // list.
            val innerView = findViewById<RecyclerView>(R.id.list_dishes).getChildAt(if (promotions.isEmpty()) itemIndex else itemIndex + 1)
            // Offset of the dish list inside the scroll view plus the header's offset inside the list
            val recyclerView = innerView.parent.parent.parent as View
            // For example, a dish list whose top is at 600 inside the scroll content and a header
            // 240 below that gives a target y of 840.
            val offset = recyclerView.top + innerView.top

            findViewById<NestedScrollView>(R.id.restaurant_scroll).smoothScrollTo(0, 0)
            findViewById<NestedScrollView>(R.id.restaurant_scroll).smoothScrollTo(0, offset)
        }
    }

    /**
     * Replaces the contents of both shared lists and then sends one notify, so the adapter never
     * sees the two lists out of step.
     */
    fun showDishes(resultList: List<Any>) {
        findViewById<ProgressBar>(R.id.progress_list_dishes).visibility = View.GONE

        groupedDishes.clear()
        groupedDishes.addAll(resultList)

        promotions.clear()
        // A promotion is a Dish with a non-null priceDiscount and stock true. Because of
        // short-circuiting, stock is only read when priceDiscount is non-null.
        val promotions = resultList.filter {
            if (it is Dish) {
                it.priceDiscount != null &&
                    it.stock!!
            } else {
                false
            }
        }
        this.promotions.addAll(promotions as List<Dish>)

        // An empty result shows the empty state and hides the category button. A non-empty result
        // reveals the list that getRestaurantDishes made invisible.
        if (groupedDishes.isEmpty()) {
            emptyState.visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.restaurant_dishes).visibility = View.GONE
            findViewById<FloatingActionButton>(R.id.btn_category_menu).hide()
        } else {
            findViewById<FrameLayout>(R.id.restaurant_dishes).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.list_dishes).visibility = View.VISIBLE
            findViewById<FloatingActionButton>(R.id.btn_category_menu).show()
        }

        this.groupedDishesAdapter.notifyDataSetChanged()
    }

    /**
     * Puts the list in its loading state: the container and progress are shown, and the list is
     * set to INVISIBLE so it keeps its space. The request then goes out for this restaurant id.
     */
    private fun getRestaurantDishes() {
        findViewById<FrameLayout>(R.id.restaurant_dishes).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.progress_list_dishes).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.list_dishes).visibility = View.INVISIBLE
        emptyState.visibility = View.GONE
        DishClient.getByRestaurantGroupedByCategory(restaurant.id, (
            GroupedDishesListener(this, restaurant.id)
        ))
    }

    /**
     * Categories without dishes are skipped, so names and counts stay aligned index by index. For
     * example, A(3), B(0), C(2) gives names [A, C] and counts [3, 2].
     */
    fun updateCategoryMenu(categoryList: List<FoodCategory>) {
        val categoryNames: MutableList<String?> = mutableListOf()
        val categoryCounts: MutableList<Int> = mutableListOf()

        categoryList.forEach {
            if (it.foodItems.isNotEmpty()) {
                categoryNames.add(it.name)
                categoryCounts.add(it.foodItems.size)
            }
        }

        val adapter = DishCategorySelectionMenuAdapter(
            this,
            this,
            ArrayList(categoryNames),
            categoryCounts
        )

        findViewById<ListView>(R.id.dish_category_list).adapter = adapter
    }

    /**
     * Stores the minimum, puts it into the warning text through Float.toString (10 becomes
     * "10.0"), and rechecks the current cart total against it.
     */
    fun updateCartMinimumPrice(minimumPrice: Float) {
        findViewById<ProgressBar>(R.id.progress_cart_min_price).visibility = View.GONE

        cartMinimumPrice = minimumPrice
        val warnText = getString(R.string.error_order_min_value, cartMinimumPrice.toString())
        findViewById<TextView>(R.id.warn_cart_min_value).text = warnText

        validateCartTotalPrice(OrderUtil.getCartPrice(cartItems))
    }

    /**
     * Records the state for the next toggle and swaps the heart icon. It also shows the button
     * again after updateFavorite hid it.
     */
    fun updateFavoriteUI(isFavorite: Boolean) {
        this.isFavorite = isFavorite

        findViewById<ProgressBar>(R.id.progress_favorite).visibility = View.GONE
        if (isFavorite) {
            findViewById<ImageView>(R.id.btn_favorite).setImageDrawable(
                ContextCompat.getDrawable(
                    this, R.drawable.ic_heart_black
                )
            )
        } else {
            findViewById<ImageView>(R.id.btn_favorite).setImageDrawable(
                ContextCompat.getDrawable(
                    this, R.drawable.ic_heart_outline_black
                )
            )
        }
        if (findViewById<ImageView>(R.id.btn_favorite).visibility == View.GONE) {
            findViewById<ImageView>(R.id.btn_favorite).visibility = View.VISIBLE
        }
    }

    /**
     * A total equal to the minimum counts as enough. With a minimum of 10.0, a total of 9.5 shows
     * the warning and 10.0 shows the confirm button.
     */
    private fun validateCartTotalPrice(price: Float) {
        findViewById<ProgressBar>(R.id.progress_cart_min_price).visibility = View.GONE

        if (price >= cartMinimumPrice) {
            findViewById<TextView>(R.id.btn_confirm_cart).visibility = View.VISIBLE
            findViewById<TextView>(R.id.warn_cart_min_value).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.btn_confirm_cart).visibility = View.GONE
            findViewById<TextView>(R.id.warn_cart_min_value).visibility = View.VISIBLE
        }
    }

    /**
     * Adds a bottom margin of 58 while the cart panel is shown, so content is not covered by the
     * collapsed panel. The margin goes back to 0 when the panel is hidden.
     */
    private fun updateScreenMargin(hasCart: Boolean) {
        if (hasCart) {
            LayoutUtil.setMargins(findViewById<CoordinatorLayout>(R.id.restaurant_coordinator), 0, 0, 0, 58)
            LayoutUtil.setMargins(findViewById<View>(R.id.menu_category), 0, 0, 0, 58)
        } else {
            LayoutUtil.setMargins(findViewById<CoordinatorLayout>(R.id.restaurant_coordinator), 0, 0, 0, 0)
            LayoutUtil.setMargins(findViewById<View>(R.id.menu_category), 0, 0, 0, 0)
        }
    }

    /**
     * Reveals the panel only from HIDDEN, and only when the cart has items. An already collapsed
     * or expanded panel keeps its state.
     */
    private fun updateCartUI() {
        if (cartSlidingLayout.panelState == SlidingUpPanelLayout.PanelState.HIDDEN &&
            cartItems.isNotEmpty()
        ) {
            cartSlidingLayout.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
            updateScreenMargin(true)
        }

        val cartTotalPrice = OrderUtil.getCartPrice(cartItems)
        findViewById<TextView>(R.id.cart_total_price).text = GeneralUtil.formatPrice(cartTotalPrice)
        findViewById<TextView>(R.id.cart_items_count).text = cartItems.size.toString()
        // While the minimum is still -1, the confirm button and warning are hidden behind a
        // progress bar. Each call in that state starts another minimum-price request.
        if (cartMinimumPrice == -1f) {
            findViewById<ProgressBar>(R.id.progress_cart_min_price).visibility = View.VISIBLE
            findViewById<TextView>(R.id.btn_confirm_cart).visibility = View.GONE
            findViewById<TextView>(R.id.warn_cart_min_value).visibility = View.GONE
            OrderClient.getMinPrice(OrderMinPriceListener(this))
        } else {
            validateCartTotalPrice(cartTotalPrice)
        }
        // Runs last because it may hide the panel when the cart has become empty.
        updateCartViewSize()
    }

    /**
     * More than 3 rows gives the cart list a fixed height from convertDpToPixel(280f), so it
     * scrolls inside the panel. An empty cart hides the panel, and 1 to 3 rows use WRAP_CONTENT.
     */
    private fun updateCartViewSize() {
        if (cartItems.size > 3) {
            val param = findViewById<RecyclerView>(R.id.list_cart_items).layoutParams
            val pxConvert = LayoutUtil.convertDpToPixel(280f, this)
            param.height = pxConvert
            findViewById<RecyclerView>(R.id.list_cart_items).layoutParams = param
        } else if (cartItems.isEmpty()) {
            cartSlidingLayout.panelState = SlidingUpPanelLayout.PanelState.HIDDEN
        } else {
            val param = findViewById<RecyclerView>(R.id.list_cart_items).layoutParams
            param.height = ViewGroup.LayoutParams.WRAP_CONTENT
            findViewById<RecyclerView>(R.id.list_cart_items).layoutParams = param
        }
    }

    /**
     * Runs from onCreate and again after the refresh in getRestaurant, so it must tolerate being
     * called twice.
     */
    private fun updateUI() {
        setupRestaurantImages()

        findViewById<TextView>(R.id.toolbar_title).text = restaurant.name
        findViewById<TextView>(R.id.restaurant_name).text = restaurant.name
        // With a distance of "2 km", the text is "2 km · " followed by the address.
        findViewById<TextView>(R.id.restaurant_description).text = if (distance != null) {
            "$distance · ${restaurant.address}"
        } else {
            restaurant.address
        }

        val isClosed = restaurant.isClosed

        if (isClosed) {
            findViewById<TextView>(R.id.restaurant_closed).visibility = View.VISIBLE
        }

        // The order-ahead label is considered only for a closed restaurant.
        if (isClosed) {
            if (restaurant.canOrderAhead()) {
                findViewById<TextView>(R.id.restaurant_order_ahead).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Both image views are hidden first, so a second run shows at most one of them. More than one
     * gallery image uses the carousel; otherwise the main image is used when present, and if
     * neither applies nothing is shown.
     */
    private fun setupRestaurantImages() {
        findViewById<CardView>(R.id.restaurant_image_layout).visibility = View.GONE
        findViewById<RecyclerView>(R.id.restaurant_gallery).visibility = View.GONE

        val gallery = restaurant.getGallery()
        val mainImage = restaurant.getImage()

        if (gallery != null &&
            gallery.size > 1
        ) {
            loadRestaurantGallery(gallery)
        } else if (mainImage != null) {
            loadRestaurantImage(mainImage)
        }
    }

    /**
     * updateUI can run from a network callback after the activity is gone, and Glide refuses to
     * start a load for a destroyed activity.
     */
    private fun loadRestaurantImage(imageUrl: String) {
        if (isDestroyed) {
            return
        }

        findViewById<CardView>(R.id.restaurant_image_layout).visibility = View.VISIBLE

        Glide
            .with(this)
            .load(imageUrl)
            .listener(ImageLoadingListener(findViewById<ProgressBar>(R.id.restaurant_image_loading)))
            .into(findViewById<ImageView>(R.id.restaurant_image))
    }

    /**
     * Sets up a horizontal carousel that snaps to one image at a time.
     */
    private fun loadRestaurantGallery(gallery: List<Image>) {
        findViewById<RecyclerView>(R.id.restaurant_gallery).visibility = View.VISIBLE

        val adapterList = RestaurantGalleryAdapter(gallery)
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        findViewById<RecyclerView>(R.id.restaurant_gallery).itemAnimator = null
        findViewById<RecyclerView>(R.id.restaurant_gallery).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.restaurant_gallery).adapter = adapterList
        findViewById<RecyclerView>(R.id.restaurant_gallery).layoutManager = layoutManager
        // attachToRecyclerView throws if the RecyclerView already has a fling listener, so it is
        // cleared first.
        findViewById<RecyclerView>(R.id.restaurant_gallery).onFlingListener = null

        val snapHelper = LinearSnapHelper()
        snapHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.restaurant_gallery))
    }

    private fun updateFavorite() {
        // Without a saved user id the error handler runs, as in onCreate, and the button is left
        // as it is.
        val userId = sessionHandler.getSavedUser()?.id ?: return ErrorHandling.handleError14(this)
        // The button stays hidden during the request, which blocks a second tap until the result
        // arrives.
        findViewById<ImageView>(R.id.btn_favorite).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progress_favorite).visibility = View.VISIBLE

        // The button stays hidden until the request's listener calls updateFavoriteUI.
        if (isFavorite) {
            Analytics.logEvent(this, Event.Interaction(Screen.RESTAURANT, Action.FAVORITE_REMOVE))
            // The boolean given to the listener is the intended new state: false for removal, true
            // for adding.
            FavoritesClient.delete(userId, restaurant.id, UpdateFavoriteListener(this, false))
        } else {
            Analytics.logEvent(this, Event.Interaction(Screen.RESTAURANT, Action.FAVORITE_ADD))
            FavoritesClient.add(userId, restaurant.id, UpdateFavoriteListener(this, true))
        }
    }

    /**
     * An empty cart leaves at once. Otherwise the user must confirm, since leaving would drop the
     * cart.
     */
    private fun validateScreenExit() {
        if (cartItems.isEmpty()) {
            finish()
        } else {
            Analytics.logEvent(this, Event.View(Screen.RESTAURANT_EXIT_MODAL))
            alertExitWarning.show()
        }
    }

    /**
     * setCancelable(false) means only the two buttons close the dialog. The stay handler reads
     * alertExitWarning, which onCreate assigns from this return value before any click can happen.
     */
    private fun buildExitWarningAlert(): AlertDialog {
        val inflater = LayoutInflater.from(this)

        val popUpView = inflater.inflate(R.layout.restaurant_exit_modal, null)
        val dialogButtonStay: TextView = popUpView.findViewById(R.id.stay_modal_btn)
        val dialogButtonLeave: TextView = popUpView.findViewById(R.id.leave_modal_btn)

        dialogButtonStay.setOnClickListener {
            alertExitWarning.dismiss()
        }

        dialogButtonLeave.setOnClickListener {
            Analytics.logEvent(this, Event.Interaction(Screen.RESTAURANT_EXIT_MODAL, Action.EXIT))
            finish()
        }

        val alertBuilder = AlertDialog.Builder(this)
        alertBuilder.setView(popUpView)
        alertBuilder.setCancelable(false)

        return alertBuilder.create()
    }

    /**
     * Both adapters are bound to the shared lists declared above, so later changes need only a
     * notify.
     */
    private fun setupAdapters() {
        cartAdapter = CartAdapter(this, this, cartItems)
        findViewById<RecyclerView>(R.id.list_cart_items).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.list_cart_items).adapter = cartAdapter
        findViewById<RecyclerView>(R.id.list_cart_items).layoutManager = LinearLayoutManager(this)

        groupedDishesAdapter = RestaurantDishesAdapter(
            this,
            groupedDishes,
            promotions,
            restaurant.isClosed.let { if (it) restaurant.canOrderAhead() else true }
        )
        findViewById<RecyclerView>(R.id.list_dishes).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.list_dishes).adapter = groupedDishesAdapter
        findViewById<RecyclerView>(R.id.list_dishes).layoutManager = LinearLayoutManager(this)
    }

    /**
     * Collapses an expanded or mid-drag panel. A hidden panel stays hidden, and a collapsed one is
     * left untouched.
     */
    private fun collapseCart() {
        if (cartSlidingLayout.panelState != SlidingUpPanelLayout.PanelState.HIDDEN) {
            if (cartSlidingLayout.panelState != SlidingUpPanelLayout.PanelState.COLLAPSED) {
                cartSlidingLayout.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
            }
        }
    }

    private fun setListeners() {
        findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            validateScreenExit()
        }

        findViewById<ImageView>(R.id.btn_favorite).setOnClickListener {
            updateFavorite()
        }

        findViewById<ImageView>(R.id.btn_info).setOnClickListener {
            val intent = Intent(this, RestaurantInfoActivity::class.java)
            intent.putExtra("Restaurant", this.restaurant)
            intent.putExtra("Distance", this.distance)
            startActivity(intent)
        }

        findViewById<FloatingActionButton>(R.id.btn_category_menu).setOnClickListener {
            findViewById<View>(R.id.restaurant_overlay).visibility = View.VISIBLE
            findViewById<View>(R.id.menu_category).visibility = View.VISIBLE
            collapseCart()
        }

        findViewById<TextView>(R.id.btn_confirm_cart).setOnClickListener {
            val intent = Intent(this, CheckoutActivity::class.java)
            intent.putExtra("Restaurant", this.restaurant)
            // mutableListOf returns a java.util.ArrayList, which is Serializable, so the cast
            // holds.
            intent.putExtra("CartItems", cartItems as Serializable)
            startActivity(intent)

            Analytics.logEvent(this, Event.Interaction(Screen.RESTAURANT, Action.PROCEED_CHECKOUT))
        }

        // Returning true consumes every touch on the overlay, so taps do not reach the dishes
        // behind it. Each touch closes both the cart and the category menu.
        findViewById<View>(R.id.restaurant_overlay).setOnTouchListener { _, _ ->
            collapseCart()
            findViewById<View>(R.id.restaurant_overlay).visibility = View.GONE
            findViewById<View>(R.id.menu_category).visibility = View.GONE
            true
        }

        // Fade the toolbar title in once the restaurant name scrolls out of view
        findViewById<NestedScrollView>(R.id.restaurant_scroll).viewTreeObserver.addOnScrollChangedListener(object : ViewTreeObserver.OnScrollChangedListener {
                override fun onScrollChanged() {
                    // getLocalVisibleRect returns true while any part of the name is on screen,
                    // and the title fades out in that case.
                    if (findViewById<TextView>(R.id.restaurant_name)
                        .getLocalVisibleRect(scrollBounds)
                    ) {
                        findViewById<TextView>(R.id.toolbar_title).clearAnimation()
                        findViewById<TextView>(R.id.toolbar_title)
                            .animate()
                            .alpha(0.0f)
                            .setDuration(300)
                    } else {
                        findViewById<TextView>(R.id.toolbar_title).clearAnimation()
                        findViewById<TextView>(R.id.toolbar_title)
                            .animate()
                            .alpha(1.0f)
                            .setDuration(300)
                    }
                }
            })

        // The overlay tracks the drag. Below an offset of 0.1 it is hidden, and above that its
        // alpha equals the offset, so 0.6 makes it 60% opaque.
        cartSlidingLayout.addPanelSlideListener(object : SlidingUpPanelLayout.PanelSlideListener {
                override fun onPanelSlide(panel: View?, slideOffset: Float) {
                    if (slideOffset < 0.1f) {
                        findViewById<View>(R.id.restaurant_overlay).visibility = View.GONE
                    } else {
                        findViewById<View>(R.id.restaurant_overlay).visibility = View.VISIBLE
                        findViewById<View>(R.id.restaurant_overlay).alpha = slideOffset
                    }
                }

                override fun onPanelStateChanged(
                    panel: View?,
                    previousState: SlidingUpPanelLayout.PanelState?,
                    newState: SlidingUpPanelLayout.PanelState?
                ) {
                    // HIDDEN undoes the margins that updateCartUI added when it revealed the
                    // panel.
                    if (newState == SlidingUpPanelLayout.PanelState.HIDDEN) {
                        updateScreenMargin(false)
                    }

                    if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                        Analytics.logEvent(this@RestaurantActivity, Event.View(Screen.CART))
                    }
                }
            })
    }
}
