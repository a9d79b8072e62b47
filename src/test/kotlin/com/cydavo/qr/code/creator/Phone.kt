/*
 * Helpers shared by the tests and AppStart for driving the app under Robolectric: launching,
 * tapping, idling the main looper, and finding dialogs, toasts, pages and list rows. Most actions
 * end by idling the looper, so posted and delayed work runs before the caller checks anything.
 * Dialog and toast lookups return the latest one, so a check reads whatever appeared last.
 */
package com.cydavo.qr.code.creator

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import me.dm7.barcodescanner.zbar.ZBarScannerView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.time.Duration

// What the tests and the start share: a phone with external storage that starts the app from its launcher.
object Phone {
    val app: App get() = RuntimeEnvironment.getApplication() as App

    fun launch(): ActivityController<out Activity> {
        // Gives the emulated phone an external storage directory before the app starts.
        ShadowEnvironment.addExternalDir("sdcard0")
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The activity class comes from the launch intent, so the test starts whichever activity
        // the launcher would.
        val activityClass = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // setup takes the activity through create, start and resume, and visible attaches its
        // window so that views get measured and drawn. The 1500 ms idle lets delayed startup work
        // run.
        val controller = Robolectric.buildActivity(activityClass, intent).setup().visible()
        idle(1500)
        return controller
    }

    /**
     * Taps btnAccept in the latest dialog, which a fresh launch leaves showing.
     */
    fun acceptTerms() = click(dialog()!!, R.id.btnAccept)

    fun history() = Common.getAllHistory(app)

    // Plays the camera: a preview frame (luminance bytes) that shows the code, handed to the scanner view.
    fun showToCamera(activity: Activity, text: String, format: BarcodeFormat = BarcodeFormat.QR_CODE) {
        val scanner = activity.findViewById<ViewGroup>(R.id.containerScanner).getChildAt(0) as ZBarScannerView
        val matrix = MultiFormatWriter().encode(text, format, 300, if (format == BarcodeFormat.QR_CODE) 300 else 120)
        // The frame has one byte per pixel, row by row: a dark module becomes 0 and a light one
        // -1, which is 255 as an unsigned luminance. For a 300-wide matrix, index 301 is x 1, y 1.
        // QR codes are square at 300 pixels; other formats are 300 by 120.
        val frame = ByteArray(matrix.width * matrix.height) { i -> if (matrix.get(i % matrix.width, i / matrix.width)) 0 else -1 }
        scanner.onPreviewFrame(frame, matrix.width, matrix.height)
        // Idling runs any work the frame queued on the main looper.
        idle()
    }

    // A page of the home screen's pager, as MainActivity holds it.
    fun <T : Fragment> page(activity: MainActivity, type: Class<T>): T =
        activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments[0]
            .childFragmentManager.fragments.filterIsInstance(type).first()

    fun list(fragment: Fragment): RecyclerView = fragment.requireView().findViewById<RecyclerView>(R.id.list_recycler_view).apply {
        // Measuring and laying out at a fixed 720 by 1280 pixels makes the RecyclerView create
        // rows, so findViewHolderForAdapterPosition has holders to return.
        measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        layout(0, 0, 720, 1280)
    }

    // Taps a list row, or a view in it.
    fun clickItem(fragment: Fragment, position: Int, id: Int? = null) {
        val row = list(fragment).findViewHolderForAdapterPosition(position)!!.itemView
        click(if (id == null) row else row.findViewById(id))
    }

    /**
     * Advances the main looper's clock by millis and runs every task due by then; with 0 it runs
     * only what is due now.
     */
    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    fun click(view: View) {
        view.performClick()
        // Idling 1100 ms after each tap lets work delayed by up to that long run before the next
        // step.
        idle(1100)
    }

    fun click(dialog: Dialog, id: Int) = click(dialog.findViewById<View>(id))

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()

    fun dialogText(dialog: Dialog, id: Int): String = dialog.findViewById<TextView>(id).text.toString()
}
