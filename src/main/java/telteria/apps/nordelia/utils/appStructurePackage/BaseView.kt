/*
 * Base fragment for screens. onCreateView reads the ALayoutableView annotation on the concrete
 * subclass to choose the layout to inflate, then turns the status bar white and applies the "ar"
 * context wrapper. onAttach stores the host activity, and onDetach and onDestroy clear it, so
 * hostActivity is non-null only between attach and detach. Every subclass must carry the
 * annotation with a non-zero id, or inflation throws.
 */
package telteria.apps.nordelia.utils.appStructurePackage

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import me.yokeyword.swipebackfragment.SwipeBackFragment
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.view.BaseActivity

open class BaseView : SwipeBackFragment() , ViewInterface
{
    private val inValidFormatMessage = "Missing %s annotation for view class %s";
    var hostActivity: Activity? = null
    var isInAppViews: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(extractLayoutIdFromAnnotation(), container, false)
        activity?.let {
            GeneralUtils.changeStatusBarColor(it, Color.WHITE)
        }
        GeneralUtils.setContextWrapper(context!!, "ar")

        return view
    }
    // javaClass is the runtime subclass, so the annotation must be on each concrete view. A
    // missing annotation or a layoutId of 0 throws a RuntimeException naming both classes.
    private fun extractLayoutIdFromAnnotation(): Int {
        val aClass: Class<*> = javaClass
        val layout = aClass.getAnnotation(ALayoutableView::class.java)
        if (layout != null && layout.layoutId != 0) {
            return layout.layoutId
        }
        throw RuntimeException(String.format(inValidFormatMessage, ALayoutableView::class.java.name, aClass.name))
    }

    // Both branches do the same thing, and any context is cast to Activity, so attaching with a
    // non-Activity context throws ClassCastException.
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is BaseActivity) {
            isInAppViews = true
            hostActivity = context as Activity
        }
        else {
            isInAppViews = true
            hostActivity = context as Activity
        }
    }
    override fun onDetach() {
        super.onDetach()
        hostActivity = null
    }

    open override fun onBack(): Boolean {
        println("Base onback")
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        hostActivity = null
    }
}
