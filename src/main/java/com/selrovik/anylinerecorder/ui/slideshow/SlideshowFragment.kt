/*
 * Runs a six-page Leanback onboarding flow in which each page shows an animated GIF in one shared
 * ImageView, with app_name as every title and an empty description. The framework reads the page
 * count, titles and descriptions, builds the background and content views, and calls onPageChanged
 * on every move; that method fades the image out, loads pageImages[newPage] when the fade-out
 * ends, then fades it back in. Swipes on the image call the framework's page moves. onCreateView
 * reads the shared preferences that both back handling and onFinishFragment use to pick where to
 * go, so it must run before either.
 */
package com.selrovik.anylinerecorder.ui.slideshow

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.leanback.app.OnboardingSupportFragment
import androidx.navigation.fragment.findNavController
import com.selrovik.anylinerecorder.util.OnSwipeTouchListener
import com.selrovik.recorder.samplecollector.R
import com.bumptech.glide.Glide

class SlideshowFragment : OnboardingSupportFragment() {
    private var sharedPreferences: SharedPreferences? = null
    private var mContentView: ImageView? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState:
        Bundle?
    ): View? {
        sharedPreferences = activity?.getSharedPreferences(
            "recorderSharedPrefs",
            Context.MODE_PRIVATE
        )
        setLogoResourceId(R.drawable.ic_anyline_logo)

        // Registered with viewLifecycleOwner, so the callback is removed when the fragment's view
        // is destroyed and is not added twice across view recreations.
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {

                // The default is true, so a missing "first_start" key closes the activity instead
                // of navigating back.
                if (sharedPreferences?.getBoolean("first_start", true) == true) {
                    activity?.finish()
                } else {
                    findNavController().navigateUp()
                }
            }
        }

        this.requireActivity().onBackPressedDispatcher
            .addCallback(this.viewLifecycleOwner, callback)

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onFinishFragment() {

        // If sharedPreferences is null, this is null and no navigation happens; a missing key
        // defaults to false and leads to the privacy agreement.
        val completedOnBoarding = sharedPreferences?.getBoolean("completed_onboarding", false)
        if (completedOnBoarding != null) {
            if (completedOnBoarding) {
                findNavController().navigate(R.id.action_global_nav_recorder)
            } else {
                findNavController().navigate(R.id.action_nav_slideshow_to_nav_privacy_agreement)
            }
        }
    }

    /**
     * pageTitles, pageDescriptions and pageImages are indexed by the same page index, and the page
     * count comes from pageTitles, so all three must keep the same length or a lookup goes out of
     * range.
     */
    private val pageTitles = intArrayOf(
        R.string.app_name,            //slide 1
        R.string.app_name,            //slide 2
        R.string.app_name,            //slide 3
        R.string.app_name,            //slide 4
        R.string.app_name,            //slide 5
        R.string.app_name,            //slide 6
    )

    override fun getPageCount(): Int {
        return pageTitles.size
    }

    override fun getPageTitle(pageIndex: Int): String {
        return getString(pageTitles[pageIndex])
    }

    private val pageDescriptions = intArrayOf(
        R.string.empty,                     //slide 1
        R.string.empty,                     //slide 2
        R.string.empty,                     //slide 3
        R.string.empty,                     //slide 4
        R.string.empty,                     //slide 5
        R.string.empty                      //slide 6
    )

    override fun getPageDescription(pageIndex: Int): String {
        return getString(pageDescriptions[pageIndex])
    }

    override fun onCreateBackgroundView(inflater: LayoutInflater, container: ViewGroup?): View? {
        val backgroundView = View(activity)
        backgroundView.setBackgroundColor(resources.getColor(android.R.color.black))
        return backgroundView
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?): View? {
        val imageView = ImageView(activity)
        mContentView = imageView
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE)
        // Padding is in pixels: 32 px above and below the image.
        imageView.setPadding(0, 32, 0, 32)

        //add swipe listener to image
        imageView?.setOnTouchListener(object : OnSwipeTouchListener(activity) {
            override fun onSwipeLeft() {
                moveToNextPage()
            }

            override fun onSwipeRight() {
                moveToPreviousPage()
            }
        })

        if (mContentView != null) {
            // Loads page 0's GIF at creation, so the first page has an image before any page
            // change happens.
            Glide.with(this)
                .asGif()
                .load(pageImages[0])
                .into(mContentView!!)
        }

        return mContentView
    }

    /**
     * Each change takes about 1000 ms: 500 ms fading out, then 500 ms fading in.
     */
    override fun onPageChanged(newPage: Int, previousPage: Int) {

        //fade out current icon
        val lastFragmentFadeOut = ObjectAnimator.ofFloat(mContentView, View.ALPHA, 1f, 0f)
            .setDuration(ANIMATION_DURATION)

        lastFragmentFadeOut.addListener(object : AnimatorListenerAdapter() {
            // The GIF is swapped only after the image is fully transparent, so the change cannot
            // be seen.
            override fun onAnimationEnd(animation: Animator) {
                //change icon
                val gifImg = mContentView
                // If the fragment is no longer attached when the fade-out ends, no image is
                // loaded.
                activity?.let {
                    if (gifImg != null) {
                        Glide.with(it)
                            .asGif()
                            .load(pageImages[newPage])
                            .into(gifImg)
                    }
                }
            }
        }
        )

        //fade in new icon
        val newFragmentFadeIn = ObjectAnimator.ofFloat(mContentView, View.ALPHA, 0f, 1f)
            .setDuration(ANIMATION_DURATION)

        //play animations (fade out current icon->change gif ressource-> fade in)
        val animatorSet = AnimatorSet()
        // Playing in sequence makes the fade-in start only after the fade-out's end listener has
        // started the new load.
        animatorSet.playSequentially(lastFragmentFadeOut, newFragmentFadeIn)


        animatorSet.start()

    }

    private val pageImages = intArrayOf(
        R.drawable.onboarding_full_1,      //full icon 1
        R.drawable.onboarding_full_2,      //full icon 2
        R.drawable.onboarding_full_3,      //full icon 3
        R.drawable.onboarding_full_4,      //full icon 4
        R.drawable.onboarding_full_5,      //full icon 5
        R.drawable.onboarding_full_6,      //full icon 6
    )

    private val ANIMATION_DURATION = 500L

    /**
     * Scales the content's width from 20% to full size over 500 ms when the onboarding appears.
     */
    override fun onCreateEnterAnimation(): Animator? {
        return ObjectAnimator.ofFloat(mContentView, View.SCALE_X, 0.2f, 1.0f)
            .setDuration(ANIMATION_DURATION)
    }

    override fun onCreateForegroundView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return null
    }

    override fun onProvideTheme(): Int {
        return androidx.leanback.R.style.Theme_Leanback_Onboarding
    }
}
