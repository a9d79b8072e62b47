/*
 * Builds an about/disclaimer screen. It underlines four link-style labels, fills a version label,
 * and turns taps on those labels into an email chooser, a browser page, or the terms and privacy
 * helpers. All view work runs in onViewCreated through requireView(), so it must stay after
 * onCreateView has returned the inflated layout. newInstance stores two strings in the arguments
 * bundle, and onCreate reads them back into param1 and param2.
 */
package com.cydavo.qr.code.creator

import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.cydavo.qr.code.creator.helpers.showPrivacy
import com.cydavo.qr.code.creator.helpers.showTerms

/**
 * Keys shared by newInstance and onCreate; each string must match on both sides or the value reads
 * back as null.
 */
internal const val ARG_PARAM1 = "param1"
internal const val ARG_PARAM2 = "param2"

class DisclaimerFragment : Fragment() {
    // TODO: Rename and change types of parameters
    private var param1: String? = null
    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment made with the plain constructor instead of newInstance has no arguments, so
        // both params stay null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_disclaimer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both helpers call requireView(), which would throw IllegalStateException if run from
        // onCreate, before the view exists.
        underLineText()
        setUpData()

        requireView().findViewById<TextView>(R.id.tvEmail).setOnClickListener {
            email()
        }

        requireView().findViewById<TextView>(R.id.tvWebsite).setOnClickListener {
            openWebsite()
        }

        requireView().findViewById<TextView>(R.id.tvTermsOfUse).setOnClickListener {
            // context is null once the fragment is detached; the tap then does nothing instead of
            // crashing.
            context?.also { showTerms(it) }
        }

        requireView().findViewById<TextView>(R.id.tvPrivacyPolicy).setOnClickListener {
            context?.also {  showPrivacy(context= it) }
        }
    }

    private fun setUpData() {
        requireView().findViewById<TextView>(R.id.tvAppVersion).apply {
            // The resource string and the build's version name are joined with one space between
            // them.
            text = this@DisclaimerFragment.resources.getString(R.string.app_version) + " " + BuildConfig.VERSION_NAME
        }
    }

    fun email() {
        val addresses = arrayOf("contact@studio.example")
        val mailto = "mailto:contact@studio.example"

        // ACTION_SENDTO with a mailto URI limits the candidates to apps that handle mail;
        // EXTRA_EMAIL also fills the recipient field.
        val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.parse(mailto).buildUpon().build())
        emailIntent.putExtra(Intent.EXTRA_EMAIL, addresses)
        // Wrapping in a chooser makes the system show the app picker every time rather than
        // reusing a default.
        startActivity(Intent.createChooser(emailIntent, "Send mail..."))
    }

    fun openWebsite() {
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://apps.studio.example/"))
        startActivity(browserIntent)
    }

    private fun underLineText() {
        requireView().findViewById<TextView>(R.id.tvWebsite).apply {
            // OR-ing keeps the flags already set on the paint and only adds underlining; assigning
            // the flag alone would clear the rest.
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }
        requireView().findViewById<TextView>(R.id.tvEmail).apply {
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }

        requireView().findViewById<TextView>(R.id.tvTermsOfUse).apply {
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }

        requireView().findViewById<TextView>(R.id.tvPrivacyPolicy).apply {
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }
    }
    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment DisclaimerFragment.
         */
        // TODO: Rename and change types and number of parameters
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            DisclaimerFragment().apply {
                // Arguments are kept in a Bundle so they are restored with the fragment after
                // recreation and read again in onCreate.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
