/*
 * Sets up process-wide state when the app starts. It stores the application context in a companion
 * field for static access, then passes it to a utility, to crash reporting and to the service
 * layer, and registers default header and footer creators for the refresh layout.
 */
package telteria.apps.nordelia

import android.app.Application
import android.content.Context

import com.crashlytics.android.Crashlytics
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.SpinnerStyle
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader

import io.fabric.sdk.android.Fabric

import telteria.apps.nordelia.utils.ServiceLayerInitializer
import telteria.apps.nordelia.utils.appUtils.GeneralUtils

class TelteriaApplication : Application(){

    companion object {
        /**
         * Stays null until onCreate runs, so reading it earlier gives null.
         */
        var context: Context? = null
        var usageTime: Int = 0
        var isPaid: Boolean = false
        /**
         * Starts at 1080, while halfScreenWidth starts null; neither is changed here.
         */
        var deviceWidth: Int? = 1080
        var halfScreenWidth: Int? = null
    }

    override fun onCreate() {
        super.onCreate()
        context =  applicationContext
        // Runs after context is assigned on the line above, so the !! cannot fail here.
        GeneralUtils.setContextWrapper(context!!, "ar")

        //Initialization from crashlytics library
        Fabric.with(this, Crashlytics())

        //initializing service layer
        ServiceLayerInitializer.initializeLayer(applicationContext)

        //creating default header for smartRefreshLayout library
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ ->
            ClassicsHeader(context).setSpinnerStyle(SpinnerStyle.Translate)
        }

        //creating default footer for smartRefreshLayout library
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ ->
            ClassicsFooter(context).setSpinnerStyle(SpinnerStyle.Translate)
        }

    }
}
