/*
 * Maps each AnimationType value to an animation resource, loads it with AnimationUtils and starts
 * it on the given view at once. The loaded Animation is returned, so callers can attach listeners
 * or cancel it. The constructor is private, so callers reach it through the companion's shared
 * instance.
 */
package com.zennolor.mandoob.utils

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.zennolor.mandoob.R

class CustomAnimationUtils private constructor() {
    /**
     * Each constant selects one resource in startAnimation, so adding a constant needs a matching
     * branch there.
     */
    enum class AnimationType {
        FadeIn,
        ZoomIn,
        Wave,
        shake,
        EnterFormRight,
        Scale,
        googleDemo,
        ExitoutUp
    }

    fun startAnimation(
        context: Context,
        animationType: AnimationType,
        view: View
    ): Animation? {
        var animation: Animation? = null
        // Every branch assigns animation, and loadAnimation throws rather than returning null when
        // a resource cannot be loaded.
        when (animationType) {
            AnimationType.FadeIn -> animation = AnimationUtils.loadAnimation(context, R.anim.fade_in)
            AnimationType.ZoomIn -> animation = AnimationUtils.loadAnimation(context, R.anim.zoom_in)
            AnimationType.Wave -> animation = AnimationUtils.loadAnimation(context, R.anim.wave)
            AnimationType.shake -> animation = AnimationUtils.loadAnimation(context, R.anim.shake)
            AnimationType.EnterFormRight -> animation = AnimationUtils.loadAnimation(context, R.anim.slide_form_right)
            AnimationType.Scale -> animation = AnimationUtils.loadAnimation(context, R.anim.scale)
            AnimationType.googleDemo -> animation = AnimationUtils.loadAnimation(context, R.anim.google_demo_scale)
            AnimationType.ExitoutUp -> animation = AnimationUtils.loadAnimation(context, R.anim.exit_out_up)
        }
        view.startAnimation(animation)
        return animation
    }

    companion object {
        /**
         * The class has no fields, so this one eagerly created instance serves every caller.
         */
        val instance: CustomAnimationUtils = CustomAnimationUtils()
    }
}
