package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.posts

import android.content.Context

/**
 * Created by the post screens; they call nothing on it yet.
 */
class PostViewModel(context: Context)
