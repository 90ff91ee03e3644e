/*
 * Records how many of one food extra were picked within one option group.
 */
package com.lorvalia.network.model.order

import java.io.Serializable

data class OrderOptionGroup(
	val status: Boolean,
	val optionGroupId: Int,
	val foodExtraId: Int,
	val quantity: Int
) : Serializable
