/*
 * Binds a video feed entry to its list row. After the shared EntityHolder binding, it loads a
 * thumbnail with Glide and writes the formatted duration into the duration label. The first video
 * in media.videos supplies both when present; otherwise the media object's own thumbnailUrl and
 * videoDuration are used. With no media, neither the image nor the duration is touched. Sharing is
 * hidden on every video row.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.doctorProfile.feedsAdapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import nordelia.telteria.net.service.store.models.Entity

class EntityVideoHolder(view: View, clickListener: View.OnClickListener?, likeListener: View.OnClickListener?, canShare: Boolean) : EntityHolder(view, clickListener, likeListener, canShare) {
    var image: ImageView? = null
    var imageCard: CardView? = null
    private val requestOptions = RequestOptions()

    var duration:TextView?=null
    init {
        findViews(itemView)
    }

    private fun findViews(itemView: View) {
        image = itemView.findViewById(R.id.image_articles)
        duration=itemView.findViewById(R.id.txt_durion)
        // Hides the inherited share view, if the superclass has set it, so video rows show no
        // share control.
        share?.visibility = View.GONE
    }


    override fun onBind(_context: Context, entity: Entity, screenType: Int,postion:Int) {
        super.onBind(_context, entity, screenType,postion)
        requestOptions.placeholder(R.drawable.image_place_holder_rectangle);
        requestOptions.error(R.drawable.image_place_holder_rectangle);

        if (entity.entity?.media != null&&!entity.entity?.media?.videos.isNullOrEmpty()) {
       Glide.with(itemView.context).load(entity.entity?.media?.videos!![0].thumbnailUrl).apply(requestOptions).into(
                image!!
            )
            // Converted to Long for GeneralUtils.calculateTime; a null videoDuration throws at the
            // !!.
            duration?.text=GeneralUtils.calculateTime(entity.entity?.media?.videos!![0].videoDuration!!.toLong())
        }else if (entity.entity?.media != null){
            Glide.with(itemView.context).load(entity.entity!!.media!!.thumbnailUrl).apply(requestOptions).into(
                image!!
            )
            duration?.text=GeneralUtils.calculateTime(entity.entity?.media?.videoDuration!!.toLong())

        }

    }
}
