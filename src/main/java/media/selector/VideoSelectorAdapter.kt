/*
 * Shows albums and their video entries, reusing the parent adapter's album mode and its
 * currentGroup state. Media tiles use a video layout and a holder that adds a duration label. The
 * selector is never hidden here, so selection is shown by the order number and the check icon
 * always stays visible. The image loader is given the entry id with a 1, not the 0 and URI that
 * the parent passes.
 */
package media.selector

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import loader.AsyncLoader
import model.Album
import res.IdRes
import app.video.LayoutRes
import app.util.TimeFormatter

class VideoSelectorAdapter(
    imageLoader: AsyncLoader?,
    context: Context?,
    imageClickListener: View.OnClickListener,
    items: List<Album>?,
    itemSize: Int
) : MediaSelectorAdapter(
    imageLoader,
    context,
    imageClickListener,
    items,
    itemSize,
    false
) {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int
    ): RecyclerView.ViewHolder {
        // Album rows are built by the parent unchanged.
        return if (type == 0) {
            super.onCreateViewHolder(parent, type)
        } else {
            val view =
                LayoutInflater.from(parent.context).inflate(
                    LayoutRes.item_video_selector,
                    parent,
                    false
                )
            val layoutParams = view.layoutParams as RecyclerView.LayoutParams
            layoutParams.setMargins(5, 5, 5, 5)
            // Unlike the parent, the tile keeps the full itemSize, so with itemSize 200 it takes
            // 210 including its 5 margins.
            layoutParams.width = itemSize
            layoutParams.height = itemSize
            view.layoutParams = layoutParams

            val imageHolder =
                VideoViewHolder(view, imageClickListener)
            // Same badge size as the parent: 60 for itemSize 200.
            imageHolder.countText.width = (itemSize * 0.3).toInt()
            imageHolder.countText.height = (itemSize * 0.3).toInt()

            imageHolder
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The loader arguments here carry 1 and the id, without the URI that
        // MediaSelectorAdapter adds.
        val mediaType = 1
        if (viewHolder is AlbumViewHolder) {
            val album = items!![position]
            viewHolder.nameText.text = album.name
            viewHolder.countText.text = "${album.getMediaCount()}"
            if (imageLoader != null) {
                val entity = album.getMedia(0)
                imageLoader.loadImage(
                    entity!!.id.toString(),
                    arrayOf(mediaType, entity.id),
                    viewHolder.selectorIcon
                )
            }
            viewHolder.itemView.tag = album
        } else if (viewHolder is ImageViewHolder) {
            val entity = items!![currentGroup].getMedia(position)

            // Only the count badge and background mark selection, and overlayIcon is left
            // untouched.
            if (entity!!.selectedIndex > 0) {
                viewHolder.countText.visibility = View.VISIBLE
                viewHolder.countText.text = "${entity.selectedIndex}"
                viewHolder.itemView.background = selectedBackground
            } else {
                viewHolder.countText.visibility = View.GONE
                viewHolder.itemView.background = null
            }

            // The cast holds because every media tile from onCreateViewHolder here is a
            // VideoViewHolder.
            viewHolder as VideoViewHolder

            // Set visible on each bind, so a reused holder keeps showing it.
            viewHolder.checkIcon!!.visibility = View.VISIBLE

            viewHolder.checkIcon!!.tag = entity
            // A duration of 0 or less gives empty text, which also clears text left from a reused
            // holder.
            if (entity.getDuration() > 0) {
                viewHolder.videoText.text = TimeFormatter.formatDuration(entity.getDuration(), false)
            } else {
                viewHolder.videoText.text = ""
            }

            // The id string is the load key, and the arguments carry no URI.
            if (imageLoader != null) {
                imageLoader.loadImage(
                    entity.id.toString(),
                    arrayOf(mediaType, entity.id),
                    viewHolder.selectorIcon
                )
            }

            // The entry tag lets the shared click listener resolve the tapped video.
            viewHolder.itemView.tag = entity
        }
    }

    /**
     * Adds the duration label to the parent tile holder and keeps its click wiring.
     */
    private class VideoViewHolder(itemView: View, listener: View.OnClickListener) :
        ImageViewHolder(itemView, listener) {
        val videoText: TextView = itemView.findViewById<View>(
            IdRes.item_video_tv
        ) as TextView
    }
}
