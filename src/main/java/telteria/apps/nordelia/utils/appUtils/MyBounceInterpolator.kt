package telteria.apps.nordelia.utils.appUtils

import android.view.animation.Interpolator

/**
 * A damped oscillation around the end value: amplitude sets how slowly the bounce dies out,
 * frequency how many bounces there are.
 */
class MyBounceInterpolator(private val amplitude: Double, private val frequency: Double) : Interpolator {

    override fun getInterpolation(time: Float): Float =
            (-1 * Math.pow(Math.E, -time / amplitude) * Math.cos(frequency * time) + 1).toFloat()
}
