/*
 * Loads an image from a URL into the ImageView that a ViewSwitcher currently hides, and flips the
 * switcher to it once Glide delivers the drawable. Setting imageUrl drives everything: a non-null
 * value starts a load through show, and null routes to clear. The shared listener is the only
 * place that calls showNext. So the switch happens only on a successful load, and a failure just
 * logs and leaves the visible image in place.
 */
package com.selrovik.recorder.samplecollector.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log
import android.widget.ImageView
import android.widget.ViewSwitcher
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

/**
 * Helper class to load images into Imagsswitchers.
 *
 */
class GlideSwitcher
/**
 * Constructor.
 * @param viewSwitcher
 */
(private val context: Context, private val viewSwitcher: ViewSwitcher) {

    private val listener = object : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>?,
            isFirstResource: Boolean
        ): Boolean {
            Log.d("AnylineSampleCollector", "Error loading image")
            // Returning true marks the failure as handled, so Glide does not go on to notify the
            // target of the error.
            return true
        }

        override fun onResourceReady(
            resource: Drawable?,
            model: Any?,
            target: Target<Drawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            viewSwitcher.showNext()
            // Returning false lets Glide still put the drawable into nextImage, which showNext has
            // just made the visible child.
            return false
        }
    }

    /**
     * Set the URL of the image that should be shown; null clears the current image.
     */
    var imageUrl: String? = null
        set(value) {
            if (value != null) {
                show(value)
            } else {
                clear()
            }

            // The new value is stored only after show or clear has been started.
            field = value
        }

    private fun show(url: String) {

        // Both casts assume the switcher's two children are ImageViews; any other child type
        // throws ClassCastException.
        val currentImage: ImageView = viewSwitcher.currentView as ImageView
        val nextImage: ImageView = viewSwitcher.nextView as ImageView

        Glide.with(context)
            .load(url)
            .apply(RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .override(currentImage.width, currentImage.height)
                .centerCrop()
            )
            .listener(listener)
            .into(nextImage)


    }

    private fun clear() {
        // Both views are cleared: the hidden one too, so that a load still running into it is
        // cancelled.
        val currentImage: ImageView = viewSwitcher.currentView as ImageView

        Glide.with(context)
            .clear(currentImage)
        Glide.with(context)
            .clear(viewSwitcher.nextView as ImageView)

    }
}
