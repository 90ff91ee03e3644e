/*
 * Shows the user's coupons that are not yet bound to an order, grouped by campaign type. When
 * opened with both a restaurant id and an order total, it also lets the user pick one coupon and
 * returns it to the caller. The list is fetched again on every resume and on pull-to-refresh, and
 * the result is kept in the coupons field. It is then split into up to four groups and handed to a
 * new adapter. Dismissing a coupon calls the client by id and, on success, removes that coupon
 * from the local list and rebuilds the groups.
 */
package com.lorvalia.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.lorvalia.network.callbacks.coupons.CouponCallback
import com.lorvalia.network.callbacks.coupons.CouponsCallback
import com.lorvalia.network.clients.CouponClient
import com.lorvalia.network.model.coupons.Coupon
import com.lorvalia.network.model.coupons.CouponCampaign
import com.lorvalia.network.model.error.Error
import com.lorvalia.user.adapters.CouponGroupAdapter
import com.lorvalia.user.callbacks.CouponDismissCallback
import com.lorvalia.user.callbacks.CouponSelectionCallback
import com.lorvalia.user.helpers.analytics.Analytics
import com.lorvalia.user.helpers.analytics.Event
import com.lorvalia.user.helpers.analytics.actions.Action
import com.lorvalia.user.helpers.analytics.actions.Screen
import com.lorvalia.user.helpers.utils.ErrorUtil
import kotlinx.android.synthetic.main.activity_my_coupons.*
import retrofit2.Call
import retrofit2.Response

class MyCouponsActivity : BaseActivity(), CouponSelectionCallback, CouponDismissCallback
{
    // Selection mode is true only when both extras were supplied; for example, RestaurantId 12
    // with no OrderTotal keeps it false.
    private var couponSelection = false

    private var selectedRestaurantId = -1
    private var orderTotal = -1F

    // This holds the last fetched coupons that are not bound to an order; selection and dismissal
    // look coupons up here by id.
    private var coupons: MutableList<Coupon> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_my_coupons)

        selectedRestaurantId = intent.getIntExtra("RestaurantId", -1)
        orderTotal = intent.getFloatExtra("OrderTotal", -1F)

        // Both extras default to -1, so selection mode needs each of them to carry some other
        // value.
        if (selectedRestaurantId != -1 && orderTotal != -1F)
            couponSelection = true

        setListeners()

        // The spinner is shown right away, but the fetch itself starts in onResume, which runs
        // after onCreate.
        refresh_coupons.isRefreshing = true

        Analytics.logEvent(this, Event.View(Screen.SETTINGS_COUPON))
    }

    override fun onResume()
    {
        super.onResume()
        getCoupons()
    }

    override fun onCouponSelection(coupon: Coupon)
    {
        // first throws NoSuchElementException if no coupon with that id is in the local list. The
        // coupon returned is the local copy, not the argument.
        val selectedCoupon = coupons.first { it.id == coupon.id }

        Analytics.logEvent(this, Event.Interaction(Screen.SETTINGS_COUPON, Action.SELECT_COUPON))

        val returnIntent = Intent()
        // With RESULT_OK, the caller reads the chosen coupon from the "coupon" extra.
        returnIntent.putExtra("coupon", selectedCoupon)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    override fun onCouponDismiss(couponId: Int)
    {
        refresh_coupons.isRefreshing = true

        // The coupon in the response is not read; a successful call only triggers removal from the
        // local list.
        CouponClient.getById(couponId, object : CouponCallback
        {
            override fun onSuccess(response: Response<Coupon>?)
            {
                val couponIndex = coupons.indexOfFirst { it.id == couponId }
                // If the id is not in the local list, nothing is redrawn, so the spinner has to be
                // stopped here rather than by parseCoupons.
                if (couponIndex != -1)
                {
                    coupons.removeAt(couponIndex)
                    parseCoupons(coupons)
                }
                else
                    refresh_coupons.isRefreshing = false
            }

            override fun onError(error: Error?, call: Call<Coupon>?, t: Throwable?)
            {
                refresh_coupons.isRefreshing = false
                ErrorUtil.logErrors(error, t)
            }
        })
    }

    private fun getCoupons()
    {
        refresh_coupons.isRefreshing = true

        CouponClient.get(object : CouponsCallback
        {
            override fun onSuccess(response: Response<List<Coupon>>?)
            {
                // Only coupons not yet bound to an order are shown
                val userCoupons = response?.body()?.filter { it.orderId == null }
                // A missing response or a null body is routed to onError with all arguments null.
                if (userCoupons != null)
                {
                    // The list is replaced rather than appended to, so repeated refreshes do not
                    // duplicate entries.
                    coupons.clear()
                    coupons.addAll(userCoupons)

                    parseCoupons(userCoupons)
                }
                else
                    onError(null, null, null)
            }

            override fun onError(error: Error?, call: Call<List<Coupon>>?, t: Throwable?)
            {
                refresh_coupons.isRefreshing = false
                ErrorUtil.handleError(this@MyCouponsActivity, error, t)
            }
        })
    }

    private fun parseCoupons(coupons: List<Coupon>)
    {
        // updateEmptyState also stops the spinner, so every successful load ends it, even when
        // there are no coupons. When the list is empty, the recycler is hidden and its old adapter
        // is left in place.
        updateEmptyState(coupons.isEmpty())

        if (coupons.isNotEmpty())
        {
            val couponGroups: MutableList<List<Coupon>> = ArrayList()

            // Groups appear in the fixed order NewUser, Referral, Restaurant, Promotion, and empty
            // groups are skipped. For example, two Referral coupons and one Promotion coupon give
            // two groups; coupons of any other type are not shown.
            val userCoupons = coupons.filter { it.couponCampaign.type == CouponCampaign.CouponType.NewUser }
            val referralCoupons = coupons.filter { it.couponCampaign.type == CouponCampaign.CouponType.Referral }
            val restaurantCoupons = coupons.filter { it.couponCampaign.type == CouponCampaign.CouponType.Restaurant }
            val promotionCoupons = coupons.filter { it.couponCampaign.type == CouponCampaign.CouponType.Promotion }

            if (userCoupons.isNotEmpty())
                couponGroups.add(userCoupons)

            if (referralCoupons.isNotEmpty())
                couponGroups.add(referralCoupons)

            if (restaurantCoupons.isNotEmpty())
                couponGroups.add(restaurantCoupons)

            if (promotionCoupons.isNotEmpty())
                couponGroups.add(promotionCoupons)

            showCoupons(couponGroups)
        }
    }

    private fun showCoupons(coupons: List<List<Coupon>>)
    {
        // Only selection mode passes this activity as the callbacks, along with the restaurant id
        // and order total.
        val mAdapter = if (couponSelection)
            CouponGroupAdapter(coupons, this, this, this.selectedRestaurantId, this.orderTotal)
        else
            CouponGroupAdapter(coupons, this)

        val mLayoutManager = LinearLayoutManager(this)
        // A new adapter and layout manager are built on every load and every dismissal.
        recycler_coupons.setHasFixedSize(true)
        recycler_coupons.adapter = mAdapter
        recycler_coupons.layoutManager = mLayoutManager
    }

    private fun updateEmptyState(isEmpty: Boolean)
    {
        refresh_coupons.isRefreshing = false

        if (isEmpty)
        {
            empty_state_coupons.visibility = View.VISIBLE
            recycler_coupons.visibility = View.GONE
        }
        else
        {
            empty_state_coupons.visibility = View.GONE
            recycler_coupons.visibility = View.VISIBLE
        }
    }

    private fun setListeners()
    {
        toolbar_coupons.setBtnExitClickListener(View.OnClickListener {
            // Exit reports RESULT_CANCELED, so a caller waiting for a coupon receives no extra.
            setResult(Activity.RESULT_CANCELED)
            finish()
        })

        toolbar_coupons.setBtnActionClickListener(View.OnClickListener {
            // Coupons redeemed there appear on return, because onResume fetches the list again.
            startActivity(Intent(this, CouponRedeemActivity::class.java))
        })

        refresh_coupons.setOnRefreshListener {
            getCoupons()
        }

        btn_coupons_share.setOnClickListener {
            startActivity(Intent(this, FreeMealsActivity::class.java))
        }

    }
}
