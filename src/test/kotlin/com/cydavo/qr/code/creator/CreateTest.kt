/*
 * Drives the create screen end to end. Each test launches the app, accepts the first dialog and
 * switches the home page to create mode, then fills the form and presses generate. Results are
 * checked three ways: the dialog that shows the new code, the history store, and the saved image
 * decoded back with ZXing. BillingData.access_Granted is shared state that decides whether
 * generating is allowed, so tests that need it set it to true and the @After method always clears
 * it for the next test.
 */
package com.cydavo.qr.code.creator

import android.app.AlertDialog
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager
import com.cydavo.qr.code.creator.helpers.BillingData
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class CreateTest {
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        // varIsScanMode outlives a test, so it is put back to scan mode before launching; the
        // click below then moves to create mode.
        Common.varIsScanMode = true
        activity = Phone.launch().get() as MainActivity
        Phone.acceptTerms()
        Phone.click(activity.findViewById<View>(R.id.layoutGenerateQRCode))
    }

    @After
    fun unpaid() {
        BillingData.access_Granted = false
    }

    private fun <T : View> find(id: Int): T = activity.findViewById(id)

    /**
     * The type and size are radio buttons picked by their view ids. Every click idles the main
     * looper, so the screen has settled before the next step.
     */
    private fun create(name: String, type: Int, content: String, size: Int = R.id.output256) {
        Phone.click(find<View>(type))
        Phone.click(find<View>(size))
        find<EditText>(R.id.name).setText(name)
        find<EditText>(R.id.contents).setText(content)
        Phone.click(find<View>(R.id.generateBtn))
    }

    /**
     * Reads the title of the latest alert, which is where the create screen puts its validation
     * and purchase messages.
     */
    private fun alertTitle() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString()

    // The saved image as a scanner sees it: its width and the text it holds.
    private fun read(path: String): Pair<Int, String> {
        val bitmap = BitmapFactory.decodeFile(path)
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        // The PURE_BARCODE hint tells the reader that the image holds only an upright code, which
        // is how the saved file looks. Returning the width with the text lets one assertion check
        // both size and content.
        return bitmap.width to QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source)), mapOf(DecodeHintType.PURE_BARCODE to true)).text
    }

    @Test
    fun createsEachKindAtEachSizeWithFullAccess() {
        BillingData.access_Granted = true
        // Three kinds times three sizes give nine codes. Each name adds the pixel size to the
        // content, so no two created codes share a name, which would otherwise count as a
        // duplicate and not be saved.
        for ((type, content) in listOf(R.id.inputUrl to "https://www.example.com/shop", R.id.inputText to "Gate code 4711", R.id.inputEmail to "shop@example.com")) {
            for ((size, pixels) in listOf(R.id.output256 to 256, R.id.output512 to 512, R.id.output1024 to 1024)) {
                create("$content $pixels", type, content, size)
                val dialog = Phone.dialog()!!
                assertEquals("$content $pixels", Phone.dialogText(dialog, R.id.textViewName))
                // The newest code comes first in the history, so index 0 is the one just created.
                val saved = Phone.history()[0]!!
                assertEquals(listOf(content, false, pixels), listOf(saved.content, saved.isScanned, saved.sizeQR))
                assertEquals(pixels to content, read(saved.imageUrl))
                // Cancel closes the result dialog, so the next round starts from the form.
                Phone.click(dialog, R.id.cancelBtn)
            }
        }
        // Reversed, the history is in creation order: three codes of type 0 from the web address
        // button, then three of type 1 from text, then three of type 2 from email.
        assertEquals(listOf(0, 0, 0, 1, 1, 1, 2, 2, 2), Phone.history().map { it!!.typeQR }.reversed())
    }

    @Test
    fun invalidInputShowsItsMessage() {
        // Each case pairs a name, kind and content with the expected message. The first case has a
        // valid address, so the missing name alone is reported.
        for ((input, message) in listOf(
            Triple("", R.id.inputUrl, "https://a.example.com") to R.string.please_enter_code_name,
            Triple("Shop", R.id.inputUrl, "") to R.string.please_enter_valid_url,
            Triple("Shop", R.id.inputUrl, "not a web address") to R.string.please_enter_valid_url,
            Triple("Shop", R.id.inputText, "") to R.string.please_enter_text_for_qr_code,
            Triple("Shop", R.id.inputEmail, "shop@") to R.string.please_enter_a_valid_email_)) {
            create(input.first, input.second, input.third)
            assertEquals(activity.getString(message), alertTitle())
        }
        assertTrue(Phone.history().isEmpty())
    }

    @Test
    fun withoutFullAccessTheCreatorAsksForTheFullVersion() {
        create("Shop", R.id.inputUrl, "https://www.example.com")
        assertEquals(activity.getString(R.string.full_version_is_required_), alertTitle())
        // Declining the purchase prompt clears the form and still saves nothing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        Phone.idle()
        assertEquals("", find<EditText>(R.id.name).text.toString())
        assertTrue(Phone.history().isEmpty())
    }

    @Test
    fun resultDialogFavoriteEmailFullscreenAndDelete() {
        BillingData.access_Granted = true
        create("Shop", R.id.inputUrl, "https://www.example.com")
        val dialog = Phone.dialog()!!
        Phone.click(dialog, R.id.favoriteBtn)
        assertTrue(Phone.history()[0]!!.isFavorite)

        Phone.click(dialog, R.id.emailBtn)
        val email = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, email.action)
        // The image is attached through a content URI rather than a file path.
        assertEquals("content", email.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.scheme)

        Phone.click(dialog, R.id.fullscreenBtn)
        // From the create result, full screen is a dialog fragment found by its tag; tapping its
        // view removes it.
        val fullscreen = activity.supportFragmentManager.findFragmentByTag("FullscreenQRCodeFragment") as DialogFragment
        assertEquals("Shop", fullscreen.requireView().findViewById<android.widget.TextView>(R.id.textViewName).text)
        Phone.click(fullscreen.requireView())
        assertNull(activity.supportFragmentManager.findFragmentByTag("FullscreenQRCodeFragment"))

        create("Other", R.id.inputText, "hello")
        // Deleting from the dialog of the code just made removes it and shows the deleted toast.
        Phone.click(Phone.dialog()!!, R.id.deleteBtn)
        assertEquals(listOf("Shop"), Phone.history().map { it!!.title })
        assertEquals(activity.getString(R.string.deleted), Phone.toast())

        // a name saved before: the dialog deletes that code, not the newest one
        create("Other", R.id.inputText, "hello")
        Phone.click(Phone.dialog()!!, R.id.cancelBtn)
        // Shop is already stored, so this save is skipped as a duplicate name while the dialog
        // still shows Shop. Its delete removes the stored Shop rather than the newest entry,
        // Other.
        create("Shop", R.id.inputUrl, "https://www.example.com")
        Phone.click(Phone.dialog()!!, R.id.deleteBtn)
        assertEquals(listOf("Other"), Phone.history().map { it!!.title })
    }

    @Test
    fun createdCodeFromHistoryCanBeEditedSavedAndCancelled() {
        BillingData.access_Granted = true
        create("Note", R.id.inputText, "Gate code 4711")
        Phone.click(Phone.dialog()!!, R.id.cancelBtn)
        create("Shop", R.id.inputUrl, "https://www.example.com")
        Phone.click(Phone.dialog()!!, R.id.favoriteBtn)
        Phone.click(Phone.dialog()!!, R.id.cancelBtn)
        // The form is in create mode, so the history tab lists created codes, newest first: Shop,
        // then Note. The 1100 ms idle lets the tab switch finish.
        activity.selectBottomTabItem(R.id.historyScannedMenuId)
        Phone.idle(1100)
        val history = Phone.page(activity, ScannedHistoryFragment::class.java)
        Phone.clickItem(history, 0)
        // Showing the content of a created code loads it into the form with its name locked.
        Phone.click(Phone.dialog()!!, R.id.displayContentBtn)

        assertEquals("Shop", find<EditText>(R.id.name).text.toString())
        assertFalse(find<EditText>(R.id.name).isEnabled)
        // The first press of editBtn unlocks the content and the second saves it. The entry keeps
        // its place at the front and its star, and the pager returns to the history page at index
        // 2.
        Phone.click(find<Button>(R.id.editBtn))
        find<EditText>(R.id.contents).setText("https://www.example.com/new")
        Phone.click(find<Button>(R.id.editBtn))
        assertEquals(listOf("https://www.example.com/new", "Gate code 4711"), Phone.history().map { it!!.content })
        assertTrue(Phone.history()[0]!!.isFavorite)
        assertEquals("Edited successfully!", Phone.toast())
        assertEquals(2, activity.findViewById<ViewPager>(R.id.viewPager).currentItem)

        Phone.clickItem(history, 0)
        Phone.click(Phone.dialog()!!, R.id.displayContentBtn)
        // Cancel leaves the edit, returns to the history page and gives the form back its generate
        // button.
        Phone.click(find<Button>(R.id.cancelBtn))
        assertEquals(2, activity.findViewById<ViewPager>(R.id.viewPager).currentItem)
        assertEquals(View.VISIBLE, find<View>(R.id.generateBtn).visibility)

        // a code of another mode than the one selected keeps its contents
        Phone.clickItem(history, 1)
        Phone.click(Phone.dialog()!!, R.id.displayContentBtn)
        assertEquals("Gate code 4711", find<EditText>(R.id.contents).text.toString())
        assertTrue(find<RadioButton>(R.id.inputText).isChecked)
    }
}
