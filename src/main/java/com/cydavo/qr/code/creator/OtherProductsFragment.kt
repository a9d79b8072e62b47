/*
 * Shows a list of thirteen product names, and a tap on any of them opens that product's store
 * page. Once the view exists, onViewCreated underlines every name and gives each one the shared
 * onClickProduct listener. That listener hands the tapped view to openStore, which maps the view
 * id to a string resource holding a package name, and openInPlayStore then opens the page for that
 * package. The market scheme is tried first, and the store's web page opens only when no app can
 * handle that scheme.
 */
package com.cydavo.qr.code.creator

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

class OtherProductsFragment : Fragment() {
    /**
     * Root inflated in onCreateView. Every helper below finds its labels through it, so they may
     * only run after onCreateView has returned, or the lateinit read throws.
     */
    private lateinit var mView: View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mView = inflater.inflate(R.layout.activity_products, container, false)
        // With attachToRoot false the inflated view has no parent yet, so rootView is that same
        // inflated view.
        return mView.rootView
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        customizeActionbar()
        // Runs here rather than in onCreateView because underLineText also reads the fragment's
        // view, which is set only after onCreateView has returned.
        underLineText()
        setOnClickListener()

    }

    /**
     * All labels share one listener, so the label's view id is the only thing openStore has to
     * tell which product was tapped.
     */
    private fun setOnClickListener() {
        mView.findViewById<TextView>(R.id.txt1ProductName).setOnClickListener(onClickProduct);
        mView.findViewById<TextView>(R.id.txt2ProductName).setOnClickListener(onClickProduct);
        mView.findViewById<TextView>(R.id.txt3ProductName).setOnClickListener(onClickProduct);
        mView.findViewById<TextView>(R.id.txt4ProductName).setOnClickListener(onClickProduct);
        mView.findViewById<TextView>(R.id.txt5ProductName).setOnClickListener(onClickProduct);
        mView.findViewById<TextView>(R.id.txt6ProductName).setOnClickListener(onClickProduct);
        mView.findViewById<TextView>(R.id.txt7ProductName).setOnClickListener(onClickProduct);
        mView.findViewById<TextView>(R.id.txt8ProductName).setOnClickListener(onClickProduct);
        mView.findViewById<TextView>(R.id.txt9ProductName).setOnClickListener(onClickProduct);
        mView.findViewById<TextView>(R.id.txt10ProductName).setOnClickListener(onClickProduct);
        mView.findViewById<TextView>(R.id.txt11ProductName).setOnClickListener(onClickProduct);
        mView.findViewById<TextView>(R.id.txt12ProductName).setOnClickListener(onClickProduct);
        mView.findViewById<TextView>(R.id.txt13ProductName).setOnClickListener(onClickProduct);
    }

    private fun customizeActionbar() {
    }

    /**
     * Each label gets UNDERLINE_TEXT_FLAG through a bitwise or, so the paint flags it already has
     * stay set. mView and the fragment's view are the same tree here, so each statement reads and
     * writes one label.
     */
    private fun underLineText() {
        mView.findViewById<TextView>(R.id.txt1ProductName).paintFlags =
            view!!.findViewById<TextView>(R.id.txt1ProductName).paintFlags or Paint.UNDERLINE_TEXT_FLAG
        mView.findViewById<TextView>(R.id.txt2ProductName).paintFlags =
            view!!.findViewById<TextView>(R.id.txt2ProductName).paintFlags or Paint.UNDERLINE_TEXT_FLAG
        mView.findViewById<TextView>(R.id.txt3ProductName).paintFlags =
            view!!.findViewById<TextView>(R.id.txt3ProductName).paintFlags or Paint.UNDERLINE_TEXT_FLAG
        mView.findViewById<TextView>(R.id.txt4ProductName).paintFlags =
            view!!.findViewById<TextView>(R.id.txt4ProductName).paintFlags or Paint.UNDERLINE_TEXT_FLAG
        mView.findViewById<TextView>(R.id.txt5ProductName).paintFlags =
            view!!.findViewById<TextView>(R.id.txt5ProductName).paintFlags or Paint.UNDERLINE_TEXT_FLAG
        mView.findViewById<TextView>(R.id.txt6ProductName).paintFlags =
            view!!.findViewById<TextView>(R.id.txt6ProductName).paintFlags or Paint.UNDERLINE_TEXT_FLAG
        mView.findViewById<TextView>(R.id.txt7ProductName).paintFlags =
            view!!.findViewById<TextView>(R.id.txt7ProductName).paintFlags or Paint.UNDERLINE_TEXT_FLAG
        mView.findViewById<TextView>(R.id.txt8ProductName).paintFlags =
            view!!.findViewById<TextView>(R.id.txt8ProductName).paintFlags or Paint.UNDERLINE_TEXT_FLAG
        mView.findViewById<TextView>(R.id.txt9ProductName).paintFlags =
            view!!.findViewById<TextView>(R.id.txt9ProductName).paintFlags or Paint.UNDERLINE_TEXT_FLAG
        mView.findViewById<TextView>(R.id.txt10ProductName).paintFlags =
            view!!.findViewById<TextView>(R.id.txt10ProductName).paintFlags or Paint.UNDERLINE_TEXT_FLAG
        mView.findViewById<TextView>(R.id.txt11ProductName).paintFlags =
            view!!.findViewById<TextView>(R.id.txt11ProductName).paintFlags or Paint.UNDERLINE_TEXT_FLAG
        mView.findViewById<TextView>(R.id.txt12ProductName).paintFlags =
            view!!.findViewById<TextView>(R.id.txt12ProductName).paintFlags or Paint.UNDERLINE_TEXT_FLAG
        mView.findViewById<TextView>(R.id.txt13ProductName).paintFlags =
            view!!.findViewById<TextView>(R.id.txt13ProductName).paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }


    /**
     * Declared once as a property so that every label holds the same instance. It only forwards
     * the tapped view to openStore.
     */
    val onClickProduct = View.OnClickListener { v ->
        openStore(v)
    }

    /**
     * Chooses the package by the tapped view's id: txtN and imgN both lead to playstore_N_app_id.
     * For example, a tap on txt4ProductName reads playstore_4_app_id and passes it to
     * openInPlayStore. A null view, or an id outside these pairs, matches no branch, and nothing
     * opens.
     */
    fun openStore(view: View?) {
        when (view?.id) {
            R.id.txt1ProductName, R.id.img1Product -> {
                val appId = getString(R.string.playstore_1_app_id)
                openInPlayStore(appId)
            }
            R.id.txt2ProductName, R.id.img2Product -> {
                val appId = getString(R.string.playstore_2_app_id)
                openInPlayStore(appId)
            }
            R.id.txt3ProductName, R.id.img3Product -> {
                val appId = getString(R.string.playstore_3_app_id)
                openInPlayStore(appId)
            }
            R.id.txt4ProductName, R.id.img4Product -> {
                val appId = getString(R.string.playstore_4_app_id)
                openInPlayStore(appId)
            }
            R.id.txt5ProductName, R.id.img5Product -> {
                val appId = getString(R.string.playstore_5_app_id)
                openInPlayStore(appId)
            }
            R.id.txt6ProductName, R.id.img6Product -> {
                val appId = getString(R.string.playstore_6_app_id)
                openInPlayStore(appId)
            }
            R.id.txt7ProductName, R.id.img7Product -> {
                val appId = getString(R.string.playstore_7_app_id)
                openInPlayStore(appId)
            }
            R.id.txt8ProductName, R.id.img8Product -> {
                val appId = getString(R.string.playstore_8_app_id)
                openInPlayStore(appId)
            }
            R.id.txt9ProductName, R.id.img9Product -> {
                val appId = getString(R.string.playstore_9_app_id)
                openInPlayStore(appId)
            }
            R.id.txt10ProductName, R.id.img10Product -> {
                val appId = getString(R.string.playstore_10_app_id)
                openInPlayStore(appId)
            }
            R.id.txt11ProductName, R.id.img11Product -> {
                val appId = getString(R.string.playstore_11_app_id)
                openInPlayStore(appId)
            }
            R.id.txt12ProductName, R.id.img12Product -> {
                val appId = getString(R.string.playstore_12_app_id)
                openInPlayStore(appId)
            }
            R.id.txt13ProductName, R.id.img13Product -> {
                val appId = getString(R.string.playstore_13_app_id)
                openInPlayStore(appId)
            }
        }
    }

    /**
     * Builds a details URI with the package name as its id parameter. startActivity throws
     * ActivityNotFoundException when no installed app handles the market scheme, and the catch
     * then opens the same details page over https.
     */
    fun openInPlayStore(appPackageName: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
        } catch (anfe: ActivityNotFoundException) {
            startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName"))
            )
        }

    }

}
