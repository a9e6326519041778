/*
 * Binds one category row of a self-selection screen: a title plus a two-column grid of the
 * category's child Feed items, toggled by taps through a SubCategorySelfSelectAdapter. The holder
 * looks up its views once at construction. Each onBind builds a fresh child adapter whose tap
 * callback flips the item's isChecked state, forwards the tap to the caller's OnItemClicked and
 * redraws that grid cell. Selecting a new item is refused with an alert once the DoctorContent's
 * subscription count reaches its self-enrollment limit.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainPrescription.mainPrescriptionAdapter

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import carbon.widget.ViewPager

import com.ogaclejapan.smarttablayout.SmartTabLayout

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterAdapter.SubCategorySelfSelectAdapter

import nordelia.telteria.net.service.store.models.Feed
import nordelia.telteria.net.service.store.response.DoctorContent

open class CategorySelfSelectHolder(view: View, clickListener: View.OnClickListener?) :
    RecyclerView.ViewHolder(view) {
    var channelsTitle: TextView? = null

    private val DP: Float
    var viewPagerTabv: SmartTabLayout? = null
    var topChannelViewPagerv: ViewPager? = null
    var seeAll: TextView? = null
    var recyclerView: RecyclerView? = null
    var adapter: SubCategorySelfSelectAdapter? = null
    var mainCell: View? = null
    /**
     * Running count of selections, seeded from subscription_count in onBind and moved by one on
     * each accepted toggle; the limit check below reads subscription_count, not this field.
     */
    var i: Int = 0

    init {
        DP = Resources.getSystem().displayMetrics.density
        val root = itemView
        findViews(root)
    }

    private fun findViews(root: View) {
        channelsTitle = root.findViewById(R.id.txt_channelsTitle)
        mainCell = root.findViewById(R.id.cell_channel)
        recyclerView = root.findViewById(R.id.channelRecyclerv)

    }

    open fun onBind(
        _context: Context,
        channelsModel: Feed,
        postion: Int,
        onItemClicked: SubCategorySelfSelectAdapter.OnItemClicked,
        doctorContent: DoctorContent
    ) {
        val rootView = itemView

        // Stores the bound Feed on the cell under item_tag so a click handler can read it back
        // from the view.
        mainCell?.setTag(R.string.item_tag, channelsModel)
        channelsTitle?.setText(channelsModel.title)
        recyclerView?.setLayoutManager(GridLayoutManager(rootView.context, 2))

        // When the count is null, i is left as it was, so a recycled holder keeps the value from
        // its previous bind.
        if(doctorContent.poc.subscription_count != null){
            i=  doctorContent.poc.subscription_count!!
        }
        adapter = SubCategorySelfSelectAdapter(_context, channelsModel.children!!,
            object : SubCategorySelfSelectAdapter.OnItemClicked {

                override fun onInterestClicked(interest: Feed, position: Int) {
                    // In both branches the caller is notified before isChecked is flipped, so it
                    // sees the item's state as it was at the tap.
                    if (interest.isChecked!!) {
                        i--

                        onItemClicked.onInterestClicked(interest, position)

                        interest.isChecked = false
                        interest.unsubScribed = true
                        adapter?.notifyItemChanged(position)

                    } else{

                        // refuse the selection once the self-enrollment limit is reached
                        if(doctorContent.poc!!.subscription_count != null && doctorContent.poc!!.subscription_count!! >= doctorContent.poc!!.self_enrollment_count!!){
                            // With self_enrollment_count 3 and subscription_count 3 the check
                            // holds, the alert is shown, and the return below skips both the
                            // callback and the checkmark, leaving the item unselected.
                            GeneralUtils.alert(rootView.context as Activity, String.format(GeneralUtils.getSelfSelectionSubjectContErrorTxt(doctorContent.poc!!.self_enrollment_count!!), (doctorContent.poc?.self_enrollment_count)),R.color.alertred).show()

                            return
                        }

                        i++
                        onItemClicked.onInterestClicked(interest, position)
                        interest.isChecked = true
                        adapter?.notifyItemChanged(position)

                    }

                }

            })
        recyclerView?.setAdapter(adapter)


    }


}
