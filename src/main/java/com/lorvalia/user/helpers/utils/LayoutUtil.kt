/*
 * View and layout helpers exposed to Java as statics: converting dp to pixels, sizing a ListView
 * to fit all its rows, applying margins, padding or fixed sizes, reading the display size, and
 * building an AlertDialog. The margin and padding setters take dp and convert it through
 * convertDpToPixel, while setHeight and setWidth take raw pixels. No state is kept between calls.
 */
package com.lorvalia.user.helpers.utils

import android.app.AlertDialog
import android.content.Context
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import android.widget.ListView

class LayoutUtil {
    companion object {
        @JvmStatic
        fun convertDpToPixel(dp: Float, context: Context): Int {
            val resources = context.resources
            val metrics = resources.displayMetrics
            // At 160dpi one dp equals one pixel. At 480dpi, 16dp gives 16 * 3 = 48px, and the
            // result is rounded to the nearest integer.
            val px = dp * (metrics.densityDpi / 160f)
            return Math.round(px)
        }

        @JvmStatic
        fun justifyListViewHeightBasedOnChildren(listView: ListView) {
            // Without an adapter the height is left unchanged.
            val adapter = listView.adapter ?: return

            var totalHeight = 0

            for (i in 0 until adapter.count) {
                // Passing null as the recycled view makes the adapter build a new row for each
                // position, so every row is created once just to be measured.
                val itemView = adapter.getView(i, null, listView)
                // Zero specs are UNSPECIFIED in both dimensions, so each row reports its natural
                // height whatever the list width is.
                itemView.measure(0, 0)
                totalHeight += itemView.measuredHeight
            }
            val params = listView.layoutParams
            // n rows have n - 1 dividers; three 100px rows with a 2px divider give 304px, and no
            // rows give 0.
            params.height = totalHeight + listView.dividerHeight * maxOf(adapter.count - 1, 0)
            listView.layoutParams = params
            listView.requestLayout()
        }

        @JvmStatic
        fun setMargins(view: View, left: Int, top: Int, right: Int, bottom: Int) {
            // Does nothing when the view's params do not support margins.
            if (view.layoutParams is ViewGroup.MarginLayoutParams) {
                val p = view.layoutParams as ViewGroup.MarginLayoutParams
                p.setMargins(
                    convertDpToPixel(left.toFloat(), view.context),
                    convertDpToPixel(top.toFloat(), view.context),
                    convertDpToPixel(right.toFloat(), view.context),
                    convertDpToPixel(bottom.toFloat(), view.context)
                )
                view.requestLayout()
            }
        }

        @JvmStatic
        fun setPadding(view: View, left: Int, top: Int, right: Int, bottom: Int) {
            view.setPadding(
                convertDpToPixel(left.toFloat(), view.context),
                convertDpToPixel(top.toFloat(), view.context),
                convertDpToPixel(right.toFloat(), view.context),
                convertDpToPixel(bottom.toFloat(), view.context)
            )
        }

        @JvmStatic
        fun setHeight(view: View, height: Int) {
            // Takes pixels, not dp. Assigning the params back is what makes the view lay out
            // again. The view must already have params, for example from being added to a parent.
            val params = view.layoutParams
            params.height = height
            view.layoutParams = params
        }

        @JvmStatic
        fun setWidth(view: View, width: Int) {
            // Follows the same rules as setHeight, applied to the width.
            val params = view.layoutParams
            params.width = width
            view.layoutParams = params
        }

        @JvmStatic
        fun getScreenHeight(): Int {
            // Read from the system resources, so no context is needed.
            return Resources.getSystem().displayMetrics.heightPixels
        }

        @JvmStatic
        fun getScreenWidth(): Int {
            return Resources.getSystem().displayMetrics.widthPixels
        }

        @JvmStatic
        fun buildNativeAlert(
            context: Context,
            title: String,
            message: String,
            positiveMessage: String? = null,
            positiveListener: (() -> Unit)? = null,
            negativeMessage: String? = null,
            negativeListener: (() -> Unit)? = null
        ): AlertDialog {
            val builder: AlertDialog.Builder = AlertDialog.Builder(context)
            builder.setTitle(title)
            builder.setMessage(message)

            // Each button is added only when both its label and its listener are given. Adding
            // either button makes the dialog non-cancelable, so with no buttons it can still be
            // cancelled.
            if (positiveMessage != null && positiveListener != null) {
                builder.setCancelable(false)
                    .setPositiveButton(
                        positiveMessage
                    ) { _, _ -> positiveListener.invoke() }
            }
            if (negativeMessage != null && negativeListener != null) {
                builder.setCancelable(false)
                    .setNegativeButton(
                        negativeMessage
                    ) { _, _ -> negativeListener.invoke() }
            }
            // The dialog is created but not shown, so the caller must call show().
            return builder.create()
        }
    }
}
