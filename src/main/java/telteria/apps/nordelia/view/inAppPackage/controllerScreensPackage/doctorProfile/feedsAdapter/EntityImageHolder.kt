/*
 * Binds an image feed entry to its list row. After the shared EntityHolder binding runs, it picks
 * one image source from the entity's media and loads it with Glide into the row's image view,
 * using the same rectangle drawable as the placeholder and the error image. The view lookup in
 * init must run before onBind, because onBind dereferences image with !!.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.doctorProfile.feedsAdapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.cardview.widget.CardView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.util.Random
import telteria.apps.nordelia.R
import nordelia.telteria.net.service.store.models.Entity

class EntityImageHolder(view: View, clickListener: View.OnClickListener?, likeListener: View.OnClickListener?, canShare: Boolean) : EntityHolder(view, clickListener, likeListener, canShare) {
    var image: ImageView? = null
    var imageCard: CardView? = null
    /**
     * One options instance per holder, reused across binds and given the placeholder and error
     * drawable again on every onBind.
     */
    private val requestOptions = RequestOptions()

    init {
        findViews(itemView)
    }

    private fun findViews(itemView: View) {
        image = itemView.findViewById(R.id.image_articles)
    }


    override fun onBind(_context: Context, entity: Entity, screenType: Int,postion:Int) {
        super.onBind(itemView.context, entity, screenType,postion)
        requestOptions.placeholder(R.drawable.image_place_holder_rectangle);
        requestOptions.error(R.drawable.image_place_holder_rectangle);
        // Prefer the first attached image, otherwise fall back to the media url
        if (entity.entity!!.media?.images != null && !(entity.entity!!.media?.images!!.isEmpty())) {
            Glide.with(itemView.context).load(entity.entity!!.media!!.images!![0].url).apply(requestOptions).into(
                image!!
            )
        } else if (entity.entity?.media != null && entity.entity!!.media?.url != null) {
            Glide.with(itemView.context).load(entity.entity!!.media!!.url).apply(requestOptions).into(
                image!!
            )
        } else {
            // Reached when media has no url either; media is still dereferenced with !!, so a null
            // media throws here.
            Glide.with(itemView.context).load(entity.entity!!.media!!.url).apply(requestOptions).into(
                image!!
            )
        }
    }
    /**
     * Returns a uniformly random element of array; an empty list makes Random.nextInt(0) throw
     * IllegalArgumentException.
     */
    fun getRandom(array:ArrayList<Int>): Int {
        return array.get(Random().nextInt(array.size))
    }
}
