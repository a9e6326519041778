/*
 * Animator listener that makes the target view visible when an animation starts and passes start
 * and end events to an optional OnAnimated callback.
 */
package telteria.apps.nordelia.utils.appUtils

import android.animation.Animator
import android.view.View

class SlideAnimationListener(private val onAnimated: OnAnimated?, private val view: View) : Animator.AnimatorListener {

    override fun onAnimationRepeat(p0: Animator?) {

    }

    override fun onAnimationEnd(p0: Animator?) {
        onAnimated?.onAnimationEnd()
    }

    override fun onAnimationCancel(p0: Animator?) {

    }

    override fun onAnimationStart(p0: Animator?) {
        // Visibility is set before the callback runs, so the callback already sees a visible view.
        view.visibility = View.VISIBLE
        onAnimated?.onAnimationStart()
    }
}
