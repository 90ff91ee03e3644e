/*
 * Fixes GenericCallback to CouponCampaign, so the listener receives one campaign.
 */
package com.lorvalia.network.callbacks.coupons

import com.lorvalia.network.callbacks.GenericCallback
import com.lorvalia.network.model.coupons.CouponCampaign

interface CouponCampaignCallback: GenericCallback<CouponCampaign>
