/*
 * Robolectric tests of scanning in MainActivity. Each test launches the activity, accepts the
 * terms and clears vibration, then shows text to the scanner and checks the result dialog, the
 * newest history entry (index 0) and effects such as the clipboard, vibration and started intents.
 * The scanner view gives one result and then no more until the preview is resumed. So a code shown
 * while a dialog is open adds nothing, and the dialog's buttons decide when scanning goes on.
 */
package com.cydavo.qr.code.creator

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.zxing.BarcodeFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVibrator
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ScanTest {
    private lateinit var activity: MainActivity

    /**
     * Defaults to QR_CODE, so most tests pass only the text.
     */
    private fun show(text: String, format: BarcodeFormat = BarcodeFormat.QR_CODE) = Phone.showToCamera(activity, text, format)

    private fun history() = Phone.history()

    @Before
    fun start() {
        activity = Phone.launch().get() as MainActivity
        Phone.acceptTerms()
        // Clears recorded vibration so that isVibrating sees only this test's scans.
        ShadowVibrator.reset()
    }

    @Test
    fun scanningUrlEmailAndTextSavesHistoryAndShowsTheResult() {
        val vibrator = shadowOf(activity.getSystemService(Context.VIBRATOR_SERVICE) as android.os.Vibrator)
        // Each triple pairs the content with its expected typeQR and title: a web address gives 0
        // and URL, an e-mail address 2 and EMAIL, other text 1 and TEXT.
        for ((content, type, label) in listOf(
            Triple("https://www.example.com/menu", 0, "URL"),
            Triple("someone@example.com", 2, "EMAIL"),
            Triple("Table 12, window side", 1, "TEXT"))) {
            show(content)
            val dialog = Phone.dialog()!!
            // The dialog shows the label, a newline, then the content.
            assertEquals("$label\n$content", Phone.dialogText(dialog, R.id.textViewName))
            val newest = history()[0]!!
            assertEquals(listOf(label, type, content, true), listOf(newest.title, newest.typeQR, newest.content, newest.isScanned))
            // The saved image must exist and hold some bytes.
            assertTrue(File(newest.imageUrl).length() > 0)
            assertTrue(vibrator.isVibrating)
            // Cancel must close the dialog so that the next scan can open a new one.
            Phone.click(dialog, R.id.cancelBtn)
            assertFalse(dialog.isShowing)
        }
        assertEquals(3, history().size)
    }

    @Test
    fun resultDialogButtonsCopyFavoriteEmailAndDelete() {
        show("https://www.example.com/a")
        val dialog = Phone.dialog()!!
        Phone.click(dialog, R.id.copyBtn)
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("https://www.example.com/a", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals(activity.getString(R.string.copied), Phone.toast())

        Phone.click(dialog, R.id.favoriteBtn)
        assertTrue(history()[0]!!.isFavorite)

        Phone.click(dialog, R.id.emailBtn)
        val email = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, email.action)
        val stream = email.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", stream.scheme)
        // The attachment goes out as a content URI of the app's FileProvider, not as a file path.
        assertEquals("com.cydavo.qr.code.creator.FileProvider", stream.authority)

        // nothing new comes while the dialog is up
        show("https://www.example.com/b")
        assertEquals(1, history().size)

        Phone.click(dialog, R.id.deleteBtn)
        assertFalse(dialog.isShowing)
        // Delete removes the entry and closes the dialog, and scanning resumes, as the next scan
        // shows.
        assertTrue(history().isEmpty())
        show("https://www.example.com/b")
        assertEquals("https://www.example.com/b", history()[0]!!.content)
    }

    @Test
    fun aCodeScannedAgainIsTheOneItsDialogCopiesAndDeletes() {
        show("https://www.example.com/a")
        Phone.click(Phone.dialog()!!, R.id.cancelBtn)
        show("Table 12")
        Phone.click(Phone.dialog()!!, R.id.cancelBtn)
        // The first URL again: its dialog must act on that content, not on the Table 12 entry
        // scanned in between.
        show("https://www.example.com/a")
        val dialog = Phone.dialog()!!
        Phone.click(dialog, R.id.copyBtn)
        assertEquals("https://www.example.com/a", (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
        Phone.click(dialog, R.id.deleteBtn)
        // After delete, no entry of the repeated URL is left in history.
        assertEquals(listOf("Table 12"), history().map { it!!.content })
    }

    @Test
    fun anotherKindOfBarcodeSavesNothingAndScanningGoesOn() {
        // An EAN_13 code is not saved; the QR scan that follows shows that scanning went on.
        show("4006381333931", BarcodeFormat.EAN_13)
        assertTrue(history().isEmpty())
        show("hello")
        assertEquals("hello", history()[0]!!.content)
    }
}
