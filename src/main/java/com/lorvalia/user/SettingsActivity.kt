/*
 * Shows the settings menu: each row gets its label and icon, a click on a row opens the matching
 * settings screen, and the back button closes this one.
 */
package com.lorvalia.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.lorvalia.user.views.MenuItemView

/**
 * Unlike the other two screens here, it extends BaseActivity, so any shared setup there runs
 * through super.onCreate.
 */
class SettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        // Labels and icons are set before listeners are attached, and both steps look up the same
        // view ids, which must be present in activity_settings.
        setupCustomViews()

        setListeners()
    }

    /**
     * Set label and icon of each menu item
     */
    private fun setupCustomViews() {
        findViewById<MenuItemView>(R.id.btn_my_payments).setup(R.string.settings_payments, R.drawable.ic_card_grey)
        findViewById<MenuItemView>(R.id.btn_my_addresses).setup(R.string.settings_my_addresses, R.drawable.ic_addresses_grey)
        findViewById<MenuItemView>(R.id.btn_marketing).setup(R.string.settings_direct_marketing, R.drawable.ic_marketing_grey)
        findViewById<MenuItemView>(R.id.btn_data_transfer).setup(R.string.settings_transfer_data, R.drawable.ic_person_grey)
    }

    /**
     * All Activity listeners
     */
    private fun setListeners() {
        findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            finish()
        }

        // Each click starts a new screen on top and leaves this one in the back stack, so pressing
        // back returns here.
        findViewById<View>(R.id.btn_my_payments).setOnClickListener {
            startActivity(
                Intent(this, PaymentSettingsActivity::class.java)
            )
        }

        findViewById<View>(R.id.btn_my_addresses).setOnClickListener {
            startActivity(
                Intent(this, MyAddressesActivity::class.java)
            )
        }

        findViewById<View>(R.id.btn_marketing).setOnClickListener {
            startActivity(
                Intent(this, MarketingSettingsActivity::class.java)
            )
        }

        findViewById<View>(R.id.btn_data_transfer).setOnClickListener {
            startActivity(
                Intent(this, PersonalDataSettingsActivity::class.java)
            )
        }
    }
}
