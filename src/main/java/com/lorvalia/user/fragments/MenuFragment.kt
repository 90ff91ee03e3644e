/*
 * Shows the account menu page with the profile name and photo, the app version, and buttons that
 * open other screens or log the user out. After the view is created, updateUI looks up the views
 * through the host activity, configures the menu items, attaches listeners, and fills in the
 * version and profile. The same chain runs again when the edit-profile result comes back as
 * RESULT_OK. Logout goes through a confirmation dialog, then either a server call with the saved
 * device token or a direct local session clear, and ends on the onboarding screen in a fresh task.
 */
package com.lorvalia.user.fragments

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.crashlytics.android.Crashlytics
import com.lorvalia.network.SessionHandler
import com.lorvalia.network.callbacks.GenericCallback
import com.lorvalia.network.clients.AuthClient
import com.lorvalia.network.model.error.Error
import com.lorvalia.user.BuildConfig
import com.lorvalia.user.EditProfileActivity
import com.lorvalia.user.FavoritesActivity
import com.lorvalia.user.FreeMealsActivity
import com.lorvalia.user.LegalActivity
import com.lorvalia.user.MyCouponsActivity
import com.lorvalia.user.OnboardingActivity
import com.lorvalia.user.OrderHistoryActivity
import com.lorvalia.user.R
import com.lorvalia.user.SettingsActivity
import com.lorvalia.user.SupportActivity
import com.lorvalia.user.helpers.utils.ErrorUtil
import com.lorvalia.user.helpers.utils.GeneralUtil
import com.lorvalia.user.listeners.others.ImageLoadingListener
import com.lorvalia.user.views.MenuItemView

import retrofit2.Call
import retrofit2.Response

class MenuFragment : Fragment() {

    /**
     * Request code used to launch the edit-profile screen; onActivityResult compares against it to
     * decide whether to reload the page.
     */
    private val RC_EDIT: Int = 79

    /**
     * Host activity, set in onAttach. It is the context for view lookups, dialogs, Glide and every
     * intent in this class.
     */
    private lateinit var fragmentContext: Activity
    private lateinit var profileImage: ImageView
    private lateinit var loadingProfileImage: ProgressBar
    private lateinit var userName: TextView
    private lateinit var btnEditProfile: TextView
    private lateinit var btnOrderHistory: MenuItemView
    private lateinit var btnFavorites: MenuItemView
    private lateinit var btnCoupons: MenuItemView
    private lateinit var btnFreeMeals: MenuItemView
    private lateinit var btnSettings: MenuItemView
    private lateinit var btnSupport: MenuItemView
    private lateinit var btnLogout: MenuItemView
    private lateinit var appVersion: TextView
    private lateinit var btnLegal: TextView
    /**
     * Shared by the logout flow: the confirm handler shows it, and it is dismissed on a failed
     * logout or passed to clearSession on success.
     */
    private lateinit var loadingDialog: ProgressDialog
    /**
     * Rebuilt by findViews on every updateUI run; the logout button reads this field at click
     * time, so it always shows the latest instance.
     */
    private lateinit var alertLogout: AlertDialog

    override fun onAttach(context: Context) {
        super.onAttach(context)
        fragmentContext = requireActivity()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.page_menu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must exist before updateUI, because the logout alert built inside it references this
        // dialog. Being non-cancelable, it stays up until the logout flow dismisses or hands it
        // off.
        loadingDialog = ProgressDialog(view.context)
        loadingDialog.setMessage(getString(R.string.loading_dialog))
        loadingDialog.setCancelable(false)
        updateUI()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == RC_EDIT && resultCode == Activity.RESULT_OK) {
            // Restores the activity reference if it was never set, since every step of updateUI
            // reads it.
            if(!this::fragmentContext.isInitialized) fragmentContext = requireActivity()
            updateUI()
        }
    }

    /**
     * Order matters: findViews assigns the lateinit fields that the later steps read, so running
     * any of them first would throw UninitializedPropertyAccessException.
     */
    private fun updateUI() {
        findViews()
        setupCustomViews()
        setListeners()
        showAppVersion()
        loadProfile()
    }

    private fun loadProfile() {
        // A missing saved user leaves the name text null and the view showing only the
        // placeholder.
        val user = SessionHandler.getInstance().getSavedUser()
        userName.text = user?.fullName
        // A random holder is set first, so something is visible when the user has no image. Glide
        // also gets its own separately chosen random placeholder.
        profileImage.setImageDrawable(GeneralUtil.getRandomProfilePicHolder(fragmentContext))
        if(user?.image != null) {
            // The spinner is made visible before the request starts, and the bar is handed to
            // ImageLoadingListener.
            loadingProfileImage.visibility = View.VISIBLE
            Glide.with(fragmentContext)
                .load(user.image!!.original)
                .apply(RequestOptions.placeholderOf(GeneralUtil.getRandomProfilePicHolder(fragmentContext)))
                .listener(ImageLoadingListener(loadingProfileImage))
                .into(profileImage)
        }
    }

    private fun showAppVersion() {
        try {
            val packageInfo: PackageInfo
            val version: String?
            if(BuildConfig.FLAVOR == "staging") {
                packageInfo = fragmentContext.packageManager.getPackageInfo(fragmentContext.packageName, 0)
                version = packageInfo.versionCode.toString()
            } else {
                packageInfo = fragmentContext.packageManager.getPackageInfo(fragmentContext.packageName, 0)
                version = packageInfo.versionName
            }
            appVersion.text = version
        } catch (e: PackageManager.NameNotFoundException) {
            // On failure the version text keeps its layout default and the exception is only
            // reported.
            Crashlytics.logException(e)
        }
    }

    private fun buildLogoutAlert() {
        val builder = AlertDialog.Builder(fragmentContext)
        builder.setMessage(getString(R.string.settings_logout_alert_description))
        // With a saved device token the server logout runs first. Without one, the user is logged
        // out locally right away.
        builder.setPositiveButton(getString(R.string.ok)) { _, _ ->
            loadingDialog.show()
            val notificationDevice = SessionHandler.getInstance().notificationDevice
            if(notificationDevice?.deviceToken != null) {
                logoutUser(notificationDevice.deviceToken)
            } else {
                redirectLoggedOutUser()
            }
        }
        builder.setNegativeButton(getString(R.string.current_orders_order_cancel_button)) { dialogInterface, _ -> dialogInterface.dismiss() }
        alertLogout = builder.create()
    }

    /**
     * On success the user is redirected. On error the progress dialog closes and the session is
     * kept, so the user stays logged in.
     */
    private fun logoutUser(deviceToken: String) {
        AuthClient.logout(deviceToken, object : GenericCallback<Void> {
            override fun onSuccess(response: Response<Void>?) {
                redirectLoggedOutUser()
            }

            override fun onError(error: Error?, call: Call<Void>?, t: Throwable?) {
                loadingDialog.dismiss()
                // activity is the current host and is null once the fragment is detached, unlike
                // fragmentContext, which keeps the reference captured at attach.
                if(activity != null) ErrorUtil.handleError(activity!!, error, t)
                else ErrorUtil.logErrors(error, t)
            }
        })
    }

    /**
     * Clears the session and deletes the instance ID before starting onboarding. NEW_TASK with
     * CLEAR_TASK drops the existing back stack, so Back cannot return to this menu.
     */
    private fun redirectLoggedOutUser() {
        GeneralUtil.clearSession(fragmentContext, loadingDialog)
        GeneralUtil.deleteInstanceId()
        val intent = Intent(fragmentContext, OnboardingActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // Through the activity, as the fragment may be detached when the logout call returns.
        fragmentContext.startActivity(intent)
    }

    private fun setListeners() {
        btnEditProfile.setOnClickListener {
            // Started through the activity with RC_EDIT, while the other buttons use the
            // fragment's own startActivity.
            fragmentContext.startActivityForResult(Intent(fragmentContext, EditProfileActivity::class.java), RC_EDIT)
        }
        btnOrderHistory.setOnClickListener {
            val intent = Intent(fragmentContext, OrderHistoryActivity::class.java)
            startActivity(intent)
        }
        btnFavorites.setOnClickListener {
            val intent = Intent(fragmentContext, FavoritesActivity::class.java)
            startActivity(intent)
        }
        btnCoupons.setOnClickListener {
            startActivity(Intent(fragmentContext, MyCouponsActivity::class.java))
        }
        btnFreeMeals.setOnClickListener {
            startActivity(Intent(fragmentContext, FreeMealsActivity::class.java))
        }
        btnSettings.setOnClickListener {
            startActivity(Intent(fragmentContext, SettingsActivity::class.java))
        }
        btnSupport.setOnClickListener {
            startActivity(Intent(fragmentContext, SupportActivity::class.java))
        }
        btnLogout.setOnClickListener {
            alertLogout.show()
        }
        btnLegal.setOnClickListener {
            startActivity(Intent(fragmentContext, LegalActivity::class.java))
        }
    }

    /**
     * Each item gets its label and icon resources here. btnEditProfile and btnLegal are plain
     * TextViews and are not set up.
     */
    private fun setupCustomViews() {
        btnOrderHistory.setup(R.string.settings_order_history, R.drawable.ic_history_grey)
        btnFavorites.setup(R.string.favorites_screen_title, R.drawable.ic_heart_grey)
        btnCoupons.setup(R.string.settings_coupons, R.drawable.ic_coupons_grey)
        btnFreeMeals.setup(R.string.settings_free_meals, R.drawable.ic_free_meals_grey)
        btnSettings.setup(R.string.menu_settings_button, R.drawable.ic_settings_grey)
        btnSupport.setup(R.string.settings_support, R.drawable.ic_support_grey)
        btnLogout.setup(R.string.settings_logout, R.drawable.ic_lock_grey)
    }

    private fun findViews() {
        // Activity-level findViewById searches the whole activity hierarchy and returns the first
        // match, so these IDs must not repeat elsewhere in that activity.
        profileImage = fragmentContext.findViewById(R.id.profile_image)
        loadingProfileImage = fragmentContext.findViewById(R.id.loading_profile_image)
        userName = fragmentContext.findViewById(R.id.user_name)
        btnEditProfile = fragmentContext.findViewById(R.id.btn_edit_profile)
        btnOrderHistory = fragmentContext.findViewById(R.id.btn_order_history)
        btnFavorites = fragmentContext.findViewById(R.id.btn_favorites)
        btnCoupons = fragmentContext.findViewById(R.id.btn_coupons)
        btnFreeMeals = fragmentContext.findViewById(R.id.btn_free_meals)
        btnSettings = fragmentContext.findViewById(R.id.btn_settings)
        btnSupport = fragmentContext.findViewById(R.id.btn_support)
        btnLogout = fragmentContext.findViewById(R.id.btn_logout)
        appVersion = fragmentContext.findViewById(R.id.app_version)
        btnLegal = fragmentContext.findViewById(R.id.btn_legal)
        // Built here, after the views are found, so the alert exists before setListeners wires the
        // logout button to it.
        buildLogoutAlert()
        // The underline is OR-ed into the existing flags, so repeated updateUI runs leave it set
        // once without clearing other paint flags.
        btnLegal.paintFlags = btnLegal.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }

}
