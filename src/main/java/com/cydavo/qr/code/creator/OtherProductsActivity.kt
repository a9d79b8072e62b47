package com.cydavo.qr.code.creator

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import kotlinx.android.synthetic.main.activity_products.*
import kotlinx.android.synthetic.main.custom_actionbar.*

class OtherProductsActivity : AppCompatActivity()
{

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_products)

        customizeActionbar()
        underLineText()
        setOnClickListener()

    }
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(LocaleManager.setLocale(base!!))
    }

    private fun customizeActionbar()
    {
        supportActionBar!!.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        supportActionBar!!.setDisplayShowCustomEnabled(true)
        supportActionBar!!.setCustomView(R.layout.custom_actionbar)
        supportActionBar!!.elevation = 0f
        val view = supportActionBar!!.customView

        titleTextView.visibility = View.VISIBLE
        titleTextView.text = getString(R.string.other_products)
    }

    private fun setOnClickListener()
    {
        txt1ProductName.setOnClickListener(onClickProduct)
        txt2ProductName.setOnClickListener(onClickProduct)
        txt3ProductName.setOnClickListener(onClickProduct)
        txt4ProductName.setOnClickListener(onClickProduct)
        txt5ProductName.setOnClickListener(onClickProduct)
        txt6ProductName.setOnClickListener(onClickProduct)
        txt7ProductName.setOnClickListener(onClickProduct)
        txt8ProductName.setOnClickListener(onClickProduct)
        txt9ProductName.setOnClickListener(onClickProduct)
        txt10ProductName.setOnClickListener(onClickProduct)
        txt11ProductName.setOnClickListener(onClickProduct)
        txt12ProductName.setOnClickListener(onClickProduct)
        txt13ProductName.setOnClickListener(onClickProduct)

    }

    private fun underLineText()
    {
        txt1ProductName.paintFlags = (txt1ProductName.paintFlags or Paint.UNDERLINE_TEXT_FLAG)
        txt2ProductName.paintFlags = (txt2ProductName.paintFlags or Paint.UNDERLINE_TEXT_FLAG)
        txt3ProductName.paintFlags = (txt3ProductName.paintFlags or Paint.UNDERLINE_TEXT_FLAG)
        txt4ProductName.paintFlags = (txt4ProductName.paintFlags or Paint.UNDERLINE_TEXT_FLAG)
        txt5ProductName.paintFlags = (txt5ProductName.paintFlags or Paint.UNDERLINE_TEXT_FLAG)
        txt6ProductName.paintFlags = (txt6ProductName.paintFlags or Paint.UNDERLINE_TEXT_FLAG)
        txt7ProductName.paintFlags = (txt7ProductName.paintFlags or Paint.UNDERLINE_TEXT_FLAG)
        txt8ProductName.paintFlags = (txt8ProductName.paintFlags or Paint.UNDERLINE_TEXT_FLAG)
        txt9ProductName.paintFlags = (txt9ProductName.paintFlags or Paint.UNDERLINE_TEXT_FLAG)
        txt10ProductName.paintFlags = (txt10ProductName.paintFlags or Paint.UNDERLINE_TEXT_FLAG)
        txt11ProductName.paintFlags = (txt11ProductName.paintFlags or Paint.UNDERLINE_TEXT_FLAG)
        txt12ProductName.paintFlags = (txt12ProductName.paintFlags or Paint.UNDERLINE_TEXT_FLAG)
        txt13ProductName.paintFlags = (txt13ProductName.paintFlags or Paint.UNDERLINE_TEXT_FLAG)

    }

    fun openStore(view: View?) {
        if (view?.id == R.id.img1Product||
            view?.id == R.id.txt1ProductName) {
            openInPlayStore(getString(R.string.playstore_1_app_id))
        } else if (view?.id == R.id.img2Product||
            view?.id == R.id.txt2ProductName) {
            openInPlayStore(getString(R.string.playstore_2_app_id))
        } else if (view?.id == R.id.img3Product||
            view?.id == R.id.txt3ProductName) {
            openInPlayStore(getString(R.string.playstore_3_app_id))
        } else if (view?.id == R.id.img4Product||
            view?.id == R.id.txt4ProductName) {
            openInPlayStore(getString(R.string.playstore_4_app_id))
        } else if (view?.id == R.id.img5Product||
            view?.id == R.id.txt5ProductName) {
            openInPlayStore(getString(R.string.playstore_5_app_id))
        } else if (view?.id == R.id.img6Product||
            view?.id == R.id.txt6ProductName) {
            openInPlayStore(getString(R.string.playstore_6_app_id))
        } else if (view?.id == R.id.img7Product||
            view?.id == R.id.txt7ProductName) {
            openInPlayStore(getString(R.string.playstore_7_app_id))
        } else if (view?.id == R.id.img8Product||
            view?.id == R.id.txt8ProductName) {
            openInPlayStore(getString(R.string.playstore_8_app_id))
        } else if (view?.id == R.id.img9Product||
            view?.id == R.id.txt9ProductName) {
            openInPlayStore(getString(R.string.playstore_9_app_id))
        } else if (view?.id == R.id.img10Product||
            view?.id == R.id.txt10ProductName) {
            openInPlayStore(getString(R.string.playstore_10_app_id))
        }
        else if (view?.id == R.id.img11Product||
            view?.id == R.id.txt11ProductName) {
            openInPlayStore(getString(R.string.playstore_11_app_id))
        }
        else if (view?.id == R.id.img12Product||
            view?.id == R.id.txt12ProductName) {
            openInPlayStore(getString(R.string.playstore_12_app_id))
        }
        else if (view?.id == R.id.img13Product||
            view?.id == R.id.txt13ProductName) {
            openInPlayStore(getString(R.string.playstore_13_app_id))
        }
    }

    val onClickProduct = View.OnClickListener {view->
        openStore(view)
    }

    fun openInPlayStore(appPackageName: String) {
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$appPackageName")
                )
            )
        } catch (anfe: ActivityNotFoundException) {
            // No store app installed: fall back to the web page
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                )
            )
        }

    }


}
