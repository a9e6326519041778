/*
 * Callbacks for the moment an animation starts and ends.
 */
package telteria.apps.nordelia.utils.appUtils

interface OnAnimated {
    fun onAnimationStart()
    fun onAnimationEnd()
}
