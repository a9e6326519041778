/*
 * When the see-all dialog action fires, asks the doctor view model for doctors. It then sets
 * totalUnreadCount to "0" on each doctor already in mainView.doctors and notifies the adapter.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome

import telteria.apps.nordelia.utils.appUtils.OnActionDialog

class SeeAllActionListener(private val clickListener: InitViewClickListener) : OnActionDialog {

    override fun onAction() {
        clickListener.mainView.doctorViewModel.getDoctors(clickListener.mainView.activity!!,null,false,true)
        // A null or empty doctors list skips the loop, so no reset happens and the adapter is not
        // notified.
        if (clickListener.mainView.doctors!=null && clickListener.mainView.doctors!!.size>0)
            for (i in 0 until clickListener.mainView.doctors!!.size ){
                clickListener.mainView.doctors!![i].totalUnreadCount="0"
                clickListener.mainView.doctorListAdapter?.notifyDataSetChanged()

            }

    }

}
