package com.lorvalia.network.model.dish

import java.io.Serializable

/**
 * Represents a category that groups related [Dish] items within a restaurant's menu.
 * For example: "Appetizers", "Main Courses", "Desserts", "Beverages".
 *
 * @property foodItems The list of [Dish] items belonging to this category.
 * @property restaurantId The ID of the restaurant this category belongs to.
 * @property name The name of the food category (e.g., "Pizzas", "Salads").
 * @property id The unique identifier of the food category.
 */
data class FoodCategory(
    val foodItems: List<Dish>,
    val restaurantId: Int,
    val name: String,
    val id: Int
) : Serializable
