/*
 * Shows one button that offers the app to others. A tap builds a plain-text send intent with the
 * app name as subject and a share message as body. It then opens the system chooser under its own
 * title. Nothing is kept between taps.
 */
package com.cydavo.qr.code.creator

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment

class ShareFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_share, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.shareBtn).setOnClickListener {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text))
            // Wrapping the intent in createChooser makes the system list every app that accepts
            // text/plain and ask each time, instead of going to a default app.
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_this_app)))
        }
    }
}
