/*
 * Binds a category heading row in a RecyclerView list, looking up its text view once and writing
 * the given name into it.
 */
package com.lorvalia.user.adapters.viewholders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvalia.user.R

class DishCategoryVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val categoryNameView: TextView = itemView.findViewById(R.id.category_name)

    fun showCategoryName(categoryName: String) {
        categoryNameView.text = categoryName
    }

}
