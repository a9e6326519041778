package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.mainHomeAdapter

import android.view.View

/**
 * Holder for rows without content (no items, footer progress). It never allows sharing and is
 * never bound.
 */
class FeedEmptyHolder(view: View, clickListener: View.OnClickListener?, likeListener: View.OnClickListener?) : FeedHolder(view, clickListener, likeListener, false)
