/*
 * Replaces an open dialog with a non-cancelable one showing a QR code's title and content; its
 * cancel button closes it and reshows the first dialog.
 */
package com.cydavo.qr.code.creator

import android.app.Dialog
import android.view.View
import android.view.Window
import android.widget.TextView

class DisplayContentButtonListener(
    private val fragment: ScannedFavoritesFragment,
    private val dialog: Dialog,
    private val qrCode: QRcode
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Dismissed rather than discarded, so the cancel handler below can show this same dialog
        // instance again.
        dialog.dismiss()
        val contentDialog = Dialog(fragment.requireActivity())
        contentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back and outside taps cannot close it, so the cancel button, which restores the first
        // dialog, is the only way out.
        contentDialog.setCancelable(false)
        contentDialog.setContentView(R.layout.content_dialog_layout)
        val textViewName = contentDialog.findViewById<TextView>(R.id.textViewName)
        val textViewContent = contentDialog.findViewById<TextView>(R.id.textViewContent)
        textViewName.text = qrCode.title
        textViewContent.visibility = View.VISIBLE
        textViewContent.text = qrCode.content
        val cancelBtn = contentDialog.findViewById<TextView>(R.id.cancelBtn)
        // Closing the content dialog brings back the original dialog
        cancelBtn.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    contentDialog.dismiss()
                    dialog.show()
                }
            }
        )
        contentDialog.show()
    }
}
