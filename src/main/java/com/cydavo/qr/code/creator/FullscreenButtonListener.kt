/*
 * Swaps the fragment's list for a full-screen view of one QR code's image and hides the dialog,
 * then sets a click on that view to undo both changes.
 */
package com.cydavo.qr.code.creator

import android.app.Dialog
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

class FullscreenButtonListener(
    private val fragment: ScannedFavoritesFragment,
    private val qrCode: QRcode,
    private val dialog: Dialog
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Toggling these two views is the whole full-screen mode; the click handler below flips
        // the same two views back.
        fragment.requireView().findViewById<RelativeLayout>(
            R.id.layoutViewContent
        ).visibility = View.VISIBLE
        fragment.requireView().findViewById<RecyclerView>(
            R.id.list_recycler_view
        ).visibility = View.GONE
        fragment.requireView().findViewById<ImageView>(R.id.imageViewQRFullScreen)
            .setImageBitmap(
                Common.getImage(qrCode.imageUrl)
            )
        // Tapping the full-screen view returns to the list and reopens the dialog
        fragment.requireView().findViewById<RelativeLayout>(R.id.layoutViewContent)
            .setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        fragment.requireView().findViewById<RelativeLayout>(
                            R.id.layoutViewContent
                        ).visibility = View.GONE
                        fragment.requireView().findViewById<RecyclerView>(
                            R.id.list_recycler_view
                        ).visibility = View.VISIBLE
                        dialog.show()
                    }
                }
            )
        // The dialog is only dismissed, so the handler above can show the same instance again;
        // each click re-sets that handler, replacing any earlier one.
        dialog.dismiss()
    }
}
