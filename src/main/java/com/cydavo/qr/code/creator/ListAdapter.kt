/*
 * Shows a list of QRcode items in RecyclerView rows. Each holder looks up its views once, and bind
 * fills them for one item. Taps on a row and on its star are handed to the onItemClick and
 * onChangeFavorite callbacks, looking the item up by its adapter position at tap time. Replacing
 * list does not itself refresh the rows.
 */
package com.cydavo.qr.code.creator

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class ListAdapter(var list: List<QRcode>) :
    RecyclerView.Adapter<ListAdapter.QRcodeViewHolder>() {

    /**
     * While a callback is null, the matching tap does nothing.
     */
    var onItemClick: ((QRcode) -> Unit)? = null
    var onChangeFavorite: ((QRcode) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QRcodeViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return QRcodeViewHolder(inflater, parent)
    }

    override fun onBindViewHolder(holder: QRcodeViewHolder, position: Int) {
        holder.bind(list[position])
    }

    override fun getItemCount(): Int = list.size

    /**
     * Provide a reference to the views for each data item
     */
    inner class QRcodeViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(inflater.inflate(R.layout.list_item, parent, false)) {

        /**
         * Nullable because findViewById returns null for an id missing from the layout; every use
         * goes through ?.
         */
        private var mTitleView: TextView? = null
        private var mContentView: TextView? = null
        private var mYearView: TextView? = null
        private var mQRImageView: ImageView? = null
        private var mStarImageView: ImageView? = null

        init {
            mTitleView = itemView.findViewById(R.id.list_title)
            mContentView = itemView.findViewById(R.id.list_description)
            mYearView = itemView.findViewById(R.id.list_date)
            mQRImageView = itemView.findViewById(R.id.imageViewQRCode)
            mStarImageView = itemView.findViewById(R.id.imageViewStar)

            // a row being removed or reloaded has no position: its taps are ignored
            itemView.setOnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION) onItemClick?.invoke(list[adapterPosition])
            }
        }

        fun bind(qrcode: QRcode) {
            mTitleView?.text = qrcode.title
            mContentView?.text = qrcode.content
            mYearView?.text = qrcode.date.toString()
            // The bitmap is produced by Common.getImage on each bind, including when a recycled
            // holder is rebound.
            mQRImageView?.setImageBitmap(Common.getImage(qrcode.imageUrl))
            setStarImage(qrcode.isFavorite)

            // The listener is replaced on every bind, so a recycled holder never keeps one tied to
            // its previous row.
            mStarImageView?.setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                onChangeFavorite?.invoke(list[adapterPosition])
                // Redraws from the captured item's flag, so the icon changes only if the callback
                // updated that same object's isFavorite.
                setStarImage(qrcode.isFavorite)
            }
            // Both branches set all three properties, because a recycled holder would otherwise
            // keep the previous row's visibility and alignment.
            if (qrcode.isScanned) {
                mTitleView?.visibility = View.GONE
                mQRImageView?.visibility = View.GONE
                mYearView?.textAlignment = View.TEXT_ALIGNMENT_TEXT_END
            } else {
                mTitleView?.visibility = View.VISIBLE
                mQRImageView?.visibility = View.VISIBLE
                mYearView?.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
            }
        }

        fun setStarImage(isFavorite: Boolean) {
            when(isFavorite) {
                // The filled star marks a favourite, and the plain star is shown otherwise.
                true -> mStarImageView?.setImageResource(R.mipmap.starselected)
                false -> mStarImageView?.setImageResource(R.mipmap.star)
            }
        }
    }

}
