/*
 * Adapts a list of albums to a RecyclerView in two modes. When currentGroup is -1 it shows one row
 * per album; otherwise it shows one tile per media entry of the album at that index. currentGroup
 * is shared state read by getItemCount, getItemViewType and onBindViewHolder, so it must change
 * only together with a full rebind, which syncGroup does. Binding stores the Album or media entry
 * as the view tag, so the one click listener passed in can read what was tapped.
 */
package media.selector

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import loader.AsyncLoader
import model.Album
import res.IdRes
import app.video.LayoutRes

open class MediaSelectorAdapter(
    val imageLoader: AsyncLoader?,
    context: Context?,
    val imageClickListener: View.OnClickListener,
    val items: List<Album>?,
    val itemSize: Int,
    private val hideSelector: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null leaves each text view with its layout's own typeface.
     */
    private var typeface: Typeface? = null

    /**
     * -1 selects album mode; any other value is an index into items.
     */
    var currentGroup = -1

    var selectedBackground: Drawable? = null

    /**
     * syncGroup copies this into currentGroup.
     */
    private var pendingGroup = -1

    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int
    ): RecyclerView.ViewHolder {
        // Type 0 comes from getItemViewType in album mode, so any other type builds a media tile.
        if (type == 0) {
            val view =
                LayoutInflater.from(parent.context).inflate(
                    LayoutRes.item_album_selector,
                    parent,
                    false
                )
            val albumViewHolder = AlbumViewHolder(view, imageClickListener)
            // The cast assumes the icon sits in a LinearLayout, and the icon is sized to a square
            // of itemSize.
            val layoutParams = albumViewHolder.selectorIcon.layoutParams as LinearLayout.LayoutParams
            layoutParams.width = itemSize
            layoutParams.height = itemSize
            albumViewHolder.selectorIcon.layoutParams = layoutParams
            // The typeface is applied only when a holder is created, so setTypeface affects only
            // holders made afterwards.
            if (typeface != null) {
                albumViewHolder.nameText.typeface = typeface
                albumViewHolder.countText.typeface = typeface
            }
            return albumViewHolder
        } else {
            val view =
                LayoutInflater.from(parent.context).inflate(
                    LayoutRes.item_image_selector,
                    parent,
                    false
                )
            // With itemSize 200 the tile is 190 by 190 plus 5 on each side, so it takes 200 in
            // total.
            val layoutParams = view.layoutParams as RecyclerView.LayoutParams
            layoutParams.setMargins(5, 5, 5, 5)
            layoutParams.width = itemSize - 10
            layoutParams.height = itemSize - 10
            view.layoutParams = layoutParams

            val imageHolder = ImageViewHolder(view, imageClickListener)
            // The count badge is 30% of itemSize, for example 60 by 60 when itemSize is 200.
            imageHolder.countText.width = (itemSize * 0.3).toInt()
            imageHolder.countText.height = (itemSize * 0.3).toInt()

            return imageHolder
        }
    }

    // Applies the pending group; returns false when the shown group had to change.
    fun syncGroup(): Boolean {
        if (currentGroup != pendingGroup) {
            currentGroup = pendingGroup
            // A full rebind is needed because the item count and the view type of every position
            // change with the group.
            notifyDataSetChanged()
            return false
        }
        return true
    }

    fun setTypeface(typeface: Typeface?) {
        this.typeface = typeface
    }

    override fun getItemCount(): Int {
        // With 2 albums and currentGroup 3 the count is 0, not an error.
        return if (currentGroup == -1) {
            items!!.size
        } else if (currentGroup < items!!.size) {
            items[currentGroup].getMediaCount()
        } else {
            0
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Position is ignored, because every item in one mode shares one type.
        return if (currentGroup == -1) 0 else 1
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The 0 goes first in the loader arguments, after the id string used as key.
        val mediaType = 0
        if (viewHolder is AlbumViewHolder) {
            val album = items!![position]
            viewHolder.nameText.text = album.name
            viewHolder.countText.text = "${album.getMediaCount()}"
            if (imageLoader != null) {
                // The album row shows its first media entry as the cover.
                val entity = album.getMedia(0)
                imageLoader.loadImage(
                    entity!!.id.toString(),
                    arrayOf(mediaType, entity.id, entity.getUri()),
                    viewHolder.selectorIcon
                )
            }
            viewHolder.itemView.tag = album
        } else if (viewHolder is ImageViewHolder) {
            val entity = items!![currentGroup].getMedia(position)

            // With hideSelector true, selection is shown by the overlay and not by a number.
            if (hideSelector) {
                viewHolder.checkIcon?.visibility = View.GONE
            }

            // selectedIndex above 0 marks a selected entry and is shown as its order number.
            if (entity!!.selectedIndex > 0) {
                if (hideSelector) {
                    viewHolder.countText.visibility = View.GONE
                    viewHolder.overlayIcon!!.visibility = View.VISIBLE
                } else {
                    viewHolder.overlayIcon!!.visibility = View.GONE
                    viewHolder.countText.visibility = View.VISIBLE
                    viewHolder.countText.text = "${entity.selectedIndex}"
                }
                viewHolder.itemView.background = selectedBackground
            } else {
                // Visibility and background are reset here because holders are reused and would
                // keep a previous entry's state.
                viewHolder.overlayIcon!!.visibility = View.GONE
                viewHolder.countText.visibility = View.GONE
                viewHolder.itemView.background = null
            }
            if (imageLoader != null) {
                imageLoader.loadImage(
                    entity.id.toString(),
                    arrayOf(mediaType, entity.id, entity.getUri()),
                    viewHolder.selectorIcon
                )
            }
            viewHolder.itemView.tag = entity

            // The check icon gets the same tag, so a click on it also shows the listener the
            // entry.
            viewHolder.checkIcon!!.tag = entity
        }
    }

    class AlbumViewHolder(itemView: View, listener: View.OnClickListener) :
        RecyclerView.ViewHolder(itemView) {
        val selectorIcon: ImageView = itemView.findViewById<View>(
            IdRes.item_selector_iv
        ) as ImageView
        val nameText: TextView = itemView.findViewById<View>(
            IdRes.item_selector_name_tv
        ) as TextView
        val countText: TextView = itemView.findViewById<View>(
            IdRes.item_selector_count_tv
        ) as TextView

        init {
            itemView.setOnClickListener(listener)
        }
    }

    open class ImageViewHolder(itemView: View, listener: View.OnClickListener) :
        RecyclerView.ViewHolder(itemView) {
        val selectorIcon: ImageView = itemView.findViewById<View>(
            IdRes.item_selector_iv
        ) as ImageView
        val countText: TextView = itemView.findViewById<View>(
            IdRes.item_count_tv
        ) as TextView
        /**
         * checkIcon and overlayIcon are read as nullable casts, so a layout without these views
         * gives null instead of a cast failure.
         */
        val checkIcon: ImageView? = itemView.findViewById<View>(
            IdRes.item_check_iv
        ) as ImageView?
        val overlayIcon: ImageView? = itemView.findViewById<View>(
            IdRes.item_overlay_iv
        ) as ImageView?

        init {
            // Both the check icon and the whole tile report to one listener, which can tell them
            // apart by the clicked view.
            checkIcon?.setOnClickListener(listener)
            itemView.setOnClickListener(listener)
        }
    }
}
