package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.mainHomeAdapter

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.hbb20.CCPCountry
import com.hbb20.CountryCodePicker

import de.hdodenhof.circleimageview.CircleImageView

import telteria.apps.nordelia.R

import nordelia.telteria.net.service.store.response.DoctorContent

/**
 * The click listener is attached to main_cell, so the item and position tags go on main_cell too.
 */
class HealthDoctorViewHolder : RecyclerView.ViewHolder {
    private var requestOptions: RequestOptions = RequestOptions()


    var name: TextView? = null
    var sp: TextView? = null
    var videoCount: TextView? = null
    var paintCount: TextView? = null
    var image: CircleImageView? = null
    var imageCard: View? = null
    var mainCell: View? = null
    var status: View? = null

    constructor(view: View, clickListener: View.OnClickListener?) : super(view) {
        findViews(itemView)
        this.mainCell?.setOnClickListener(clickListener)

    }

    private fun findViews(itemView: View) {
        this.image = itemView.findViewById(R.id.image_profile)
        this.imageCard = itemView.findViewById(R.id.card_view)
        this.status = itemView.findViewById(R.id.statusLinear)

        this.mainCell = itemView.findViewById(R.id.main_cell)
        this.name = itemView.findViewById(R.id.txt_name)
        this.sp = itemView.findViewById(R.id.txt_sp)
        this.videoCount = itemView.findViewById(R.id.txt_VideosNo)
        this.paintCount = itemView.findViewById(R.id.txt_PatientsNo)
    }

    fun onBind(context: Context, doctorModel: DoctorContent, position: Int) {

        // Set on each bind so the holder's own options always carry the user placeholder.
        requestOptions.placeholder(R.drawable.user_place_holder)
        requestOptions.error(R.drawable.user_place_holder)
        name?.text = doctorModel.poc.name

        // The country text is only refreshed when the doctor lists at least one speciality.
        if (doctorModel.poc.specialities.size > 0) {
        try {

            if (doctorModel.poc != null && doctorModel.poc.country != null && doctorModel.poc.country!!.iso != null) {

                    // Show the doctor's country name in Arabic
                    if (sp != null) {
                        // Looks up the Arabic country name by ISO code in the picker library's
                        // master list. An unknown code makes the lookup fail; the exception is
                        // caught below and sp keeps its text.
                        sp?.setText(CCPCountry.getCountryForNameCodeFromLibraryMasterList(itemView.context, CountryCodePicker.Language.ARABIC, doctorModel.poc.country?.iso).name)

                    }

            } else sp?.setText("")
             } catch (ex: Exception) {
            ex.printStackTrace()

    }
        }
        // The adapter's click listener reads these tags.
        mainCell?.setTag(R.string.item_tag, doctorModel)

        mainCell?.setTag(R.string.position_tag, position)

        if (doctorModel.poc != null && doctorModel.poc.image != null)
            Glide.with(context)
                    .load(doctorModel.poc.image.url)
                    .apply(requestOptions)
                    .into(image!!)
        // totalUnreadCount is a string, and toInt throws on non-numeric text. The adapter stores
        // "0" when the count is null. Any positive count gives the avatar the active background.
        if (doctorModel.totalUnreadCount.toInt() > 0) {
            image!!.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_active_small))

        }
    }
}
