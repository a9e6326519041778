/*
 * Shows a list of search strings in a RecyclerView and forwards taps to an OnSearchItemClicked. A
 * single click listener, created once, serves every row. Rows carry their own text and position,
 * so the adapter never tracks which row was tapped.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainSearch

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import telteria.apps.nordelia.R

class SearchAdapter(val context: Context, val data: ArrayList<String>,
                    onItemClicked: OnSearchItemClicked) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    // Item text and position are stored as view tags by the view holder
    private val clickListener= View.OnClickListener {
        when(it.id){

            // Only clicks on the view whose id is root are handled; any other id falls through and
            // does nothing.
            R.id.root-> {

                // The casts expect a String and an Int in these tags; a missing tag gives null,
                // and the non-null cast then throws.
                val query = it.getTag(R.string.item_tag) as String
                val position=it.getTag(R.string.position_tag)as Int
                onItemClicked.onSearchClicked(query, position)

            }

        }
    }

    /**
     * Inflates item_search without attaching it to the parent, since RecyclerView attaches rows
     * itself, and passes the same listener to every holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            SearchViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_search,parent,false)
            ,context, clickListener )

    override fun getItemCount(): Int =data.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val query=data[position]
        (holder as SearchViewHolder).updateSearchText(query ,position)
    }

}
