/*
 * Displays a PDF whose path arrives in the launching intent. The companion's start functions store
 * the path under the PATH extra, and onCreate reads that same key. It asks PDFManager for the
 * file's stream, loads the stream into the PDFView and builds the action-bar title from the path.
 * The up arrow closes the screen, and the base context is passed through LocaleManager before it
 * is attached.
 */
package com.cydavo.qr.code.creator.grdp

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.github.barteksc.pdfviewer.PDFView
import com.cydavo.qr.code.creator.LocaleManager
import com.cydavo.qr.code.creator.R

class PdfViewer : AppCompatActivity()
{
   var pdfView:PDFView? = null

   var pdfManager:PDFManager?=null



   override fun onCreate(savedInstanceState: Bundle?)
   {
       super.onCreate(savedInstanceState)

       setContentView(R.layout.activity_pdf_viewer)

       pdfView = findViewById(R.id.pdfView)

       supportActionBar!!.setDisplayHomeAsUpEnabled(true)

       // Launching through start(context) adds no extra, so nothing loads and the default title
       // stays.
       if(intent.hasExtra(PATH))
       {
            val name = intent.getStringExtra(PATH)

            pdfManager=PDFManager.instance(this)

            val  pdfFile=pdfManager!!.getPdfFileFromPath(name)

            // A null result from getPdfFileFromPath leaves the view empty, but the title is still
            // set below.
            if(pdfFile!=null)
            {
                pdfView!!.fromStream(pdfFile).load()
            }
            setTitle(name!!)
       }
   }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(LocaleManager.setLocale(base!!))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean  = when (item.itemId)
    {
        android.R.id.home ->
        {

            finish()

            true
        }

        else -> super.onOptionsItemSelected(item)
    }

   // Shows the file name without directory and extension in the action bar
   fun setTitle(path:String)
   {
        // Example: "/docs/menu.pdf" gives startIndex 6, then "menu.pdf", endIndex 4 and the title
        // "menu"; a path with no slash gives startIndex 0, so the whole string is kept.
        val startIndex = path.lastIndexOf("/")+1

        var titleText = path.substring(startIndex)

        val endIndex = titleText.lastIndexOf(".")

        titleText = titleText.substring(0,endIndex)

        supportActionBar!!.setTitle(titleText)
   }


    companion object
    {
        var PATH= "path"

        // Starts the viewer with no path extra.
        fun start(context:Context) = context.startActivity(Intent(context, PdfViewer::class.java))

        fun start(activity:Context,path:String?)
        {
            val intent = Intent(activity,PdfViewer::class.java)

            intent.putExtra(PATH,path)

            activity.startActivity(intent)
        }
    }
}
