/*
 * Shows a stored code full screen in a dialog. show puts the code's title and imageUrl into the
 * argument bundle and adds the dialog, and onCreateView reads them back to fill the layout.
 * Passing the data as arguments, not fields, lets the fragment manager restore it when the system
 * re-creates the fragment.
 */
package com.cydavo.qr.code.creator

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

// A code's saved image over the whole screen, with its title; a tap closes it.
class FullscreenQRCodeFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run in onCreate, because the style has to be set before the dialog is built.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_fullscreen_qrcode, container, false)
        view.findViewById<TextView>(R.id.textViewName).text = requireArguments().getString(ARG_TITLE)
        view.findViewById<ImageView>(R.id.imageViewQRFullScreen)
            .setImageBitmap(Common.getImage(requireArguments().getString(ARG_IMAGE_URL)!!))
        view.setOnClickListener { dismiss() }
        return view
    }

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_IMAGE_URL = "imageUrl"

        fun show(qrCode: QRcode, activity: FragmentActivity) {
            val fragment = FullscreenQRCodeFragment()
            fragment.arguments = Bundle().apply {
                putString(ARG_TITLE, qrCode.title)
                putString(ARG_IMAGE_URL, qrCode.imageUrl)
            }
            // The tag names the dialog in the fragment manager. Each call adds a new instance,
            // even if one is already on screen.
            fragment.show(activity.supportFragmentManager, "FullscreenQRCodeFragment")
        }
    }
}
