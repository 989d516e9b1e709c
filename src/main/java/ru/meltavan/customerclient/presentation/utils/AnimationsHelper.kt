/*
 * Stateless helpers that animate Views for show and hide transitions using ViewPropertyAnimator, a
 * ValueAnimator for height, and circular reveal. Show helpers set the view VISIBLE before
 * animating so the motion can be seen. Hide helpers change visibility only in an end action, so
 * the view stays drawn until the animation finishes. Circular reveal runs only from Lollipop on
 * and only on a view attached to a window.
 */
package ru.meltavan.customerclient.presentation.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.Build
import android.view.View
import android.view.ViewAnimationUtils
import android.view.animation.AccelerateDecelerateInterpolator

import androidx.constraintlayout.widget.ConstraintLayout

object AnimationsHelper {

    /**
     * The view is made VISIBLE even when no reveal can run. The radius is the larger side, so a
     * 300x500 view reveals out to 500 px from (x, y).
     */
    fun showWithCercularReveal(view: View, x: Int, y: Int) {
        val finalRadius = Math.max(view.width, view.height)
        view.visibility = View.VISIBLE
        if (isBiggerThanLollipopSDK()) {
            if (view.isAttachedToWindow) {
                val animator = ViewAnimationUtils.createCircularReveal(view, x, y, 0f, finalRadius.toFloat())
                animator.start()
            }
        }
    }

    /**
     * The view becomes INVISIBLE only when the animation ends, so it stays visible while it
     * shrinks. Below Lollipop, or when the view is not attached, it is hidden at once.
     */
    fun hideWithCercularReveal(view: View, x: Int, y: Int) {
        val finalRadius = Math.max(view.width, view.height)
        if (isBiggerThanLollipopSDK() && view.isAttachedToWindow) {
            val anim = ViewAnimationUtils.createCircularReveal(view, x, y, finalRadius.toFloat(), 0f)
            anim.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    view.visibility = View.INVISIBLE
                }
            })
            anim.start()
        } else {
            // no circular reveal available, just hide the view
            view.visibility = View.INVISIBLE
        }
    }

    fun showSlideDown(view: View, endPosition: Int) {
        view.visibility = View.VISIBLE
        view.animate()
                .yBy(view.top.toFloat())
                .y(endPosition.toFloat())
                .start()
    }

    /**
     * At the end, additionalView becomes INVISIBLE; the animated view itself keeps its visibility.
     */
    fun hideSlideUp(view: View, startPosition: Int, additionalView: View) {
        view.animate()
                .yBy(view.top.toFloat())
                .y(startPosition.toFloat())
                .withEndAction {
                    additionalView.visibility = View.INVISIBLE
                }
                .start()
    }

    fun showSlideLeft(view: View, position: Float) {
        view.visibility = View.VISIBLE
        view.animate()
                .xBy(view.x)
                .x(position)
                .start()
    }

    /**
     * The view is forced VISIBLE first so the slide is seen, then becomes INVISIBLE when it ends.
     */
    fun hideSlideRight(view: View, position: Float) {
        view.visibility = View.VISIBLE
        view.animate()
                .xBy(view.x)
                .x(position)
                .withEndAction {
                    view.visibility = View.INVISIBLE
                }
                .start()
    }

    fun showSlideUp(view: View, initialPosition: Float, finalPosition: Float) {
        view.visibility = View.VISIBLE
        view.animate()
                .yBy(initialPosition)
                .y(finalPosition)
                .alphaBy(0f)
                .alpha(1f)
                .start()
    }

    /**
     * Visibility is left unchanged. Any hiding or follow-up work must be passed in endAction,
     * which runs after the slide.
     */
    fun hideSlideDown(view: View,
                      initialPosition: Float, finalPosition: Float,
                      endAction: () -> Unit = {}) {
        view.animate()
                .yBy(initialPosition)
                .y(finalPosition)
                .withEndAction {
                    endAction()
                }
                .start()
    }

    @JvmStatic
    fun showIn(view: View, duration: Int) {
        val animator = view.animate()

        view.visibility = View.VISIBLE

        animator
                .scaleXBy(0.1f)
                .scaleX(1f)
                .scaleYBy(0.1f)
                .scaleY(1f)
                .setDuration(duration.toLong())
                .start()
    }

    @JvmStatic
    fun hideOut(view: View, duration: Int) {
        val animator = view.animate()

        animator
                .scaleXBy(1f)
                .scaleX(0.1f)
                .scaleYBy(1f)
                .scaleY(0.1f)
                .withEndAction {
                    view.visibility = View.INVISIBLE
                }
                .setDuration(duration.toLong())
                .start()
    }

    @JvmStatic
    fun rotate(view: View, value: Float) {
        view.animate()
                .rotation(value)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .start()
    }

    @JvmStatic
    fun changeHeight(view: View, oldHeight: Int, newHeight: Int) {
        val va = ValueAnimator.ofInt(oldHeight, newHeight)
        val duration = 300

        va.duration = duration.toLong()
        val params = view.layoutParams as ConstraintLayout.LayoutParams

        va.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            params.height = value
            view.layoutParams = params
        }
        va.start()
    }

    /**
     * Fades the view to alpha 0 over 200 ms, then sets it GONE, so it no longer takes layout
     * space.
     */
    fun hide(view: View) {
        val animator = view.animate()
        animator
                .alphaBy(1f)
                .alpha(0f)
                .setDuration(200)
                .withEndAction {
                    view.visibility = View.GONE
                }
    }

    /**
     * Sets the view VISIBLE and fades it to full opacity over 200 ms.
     */
    fun show(view: View) {
        view.visibility = View.VISIBLE
        val animator = view.animate()
                .alphaBy(0f)
                .alpha(1f)
        animator.setDuration(200)
    }

    /**
     * Also true on Lollipop itself, since the comparison is greater-or-equal.
     */
    private fun isBiggerThanLollipopSDK(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
}
