/*
 * Shows a loading indicator while Glide loads an image and hides it when the request ends, whether
 * it succeeds or fails. The constructor starts the indicator at once, so the listener should be
 * made just before the request starts. Both finishing callbacks undo what the constructor did, and
 * a failure is also reported to Crashlytics.
 */
package com.lorvalia.user.listeners.others

import android.view.View
import android.widget.ProgressBar
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.crashlytics.android.Crashlytics
import io.supercharge.shimmerlayout.ShimmerLayout

class ImageLoadingListener<T>(private val loadingView: View): RequestListener<T> {

    init {
        // Only ShimmerLayout and ProgressBar are accepted; any other view makes construction
        // throw, before Glide is involved.
        when(loadingView) {
            is ShimmerLayout -> loadingView.startShimmerAnimation()
            is ProgressBar -> loadingView.visibility = View.VISIBLE
            else -> throw Exception("Unsupported loading view")
        }
    }

    private fun dismissLoading() {
        when(loadingView) {
            is ShimmerLayout -> loadingView.stopShimmerAnimation()
            is ProgressBar -> loadingView.visibility = View.GONE
            else -> throw Exception("Unsupported loading view")
        }
    }

    override fun onResourceReady(
        resource: T?,
        model: Any?,
        target: Target<T>?,
        dataSource: DataSource?,
        isFirstResource: Boolean): Boolean {

        dismissLoading()
        // Returning false lets Glide go on to put the image into its target itself.
        return false
    }

    override fun onLoadFailed(e: GlideException?,
                              model: Any?,
                              target: Target<T>?,
                              isFirstResource: Boolean): Boolean {
        dismissLoading()
        Crashlytics.logException(e)
        return false
    }
}
