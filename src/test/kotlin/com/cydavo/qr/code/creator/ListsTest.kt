/*
 * Tests the favourites and history pages of the home pager and the dialog each one opens for a
 * row. Before each test the app is launched in scan mode and three codes are stored directly
 * through Common: URL, a scanned code; TEXT, a scanned favourite; and Flyer, a created favourite.
 * Pages are looked up again on every use, and rows are reached through a measured RecyclerView so
 * that their view holders exist.
 */
package com.cydavo.qr.code.creator

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ListsTest {
    private lateinit var activity: MainActivity
    /**
     * Both getters search the pager's child fragments anew each time they are read.
     */
    private val favorites get() = Phone.page(activity, ScannedFavoritesFragment::class.java)
    private val history get() = Phone.page(activity, ScannedHistoryFragment::class.java)

    private fun save(title: String, type: Int, content: String, favorite: Boolean, scanned: Boolean) {
        // Each code gets its own image file by inserting its title before the .jpg extension, so
        // the three images do not overwrite one another.
        val image = Common.getImageURL(activity).replace(".jpg", "-$title.jpg")
        Common.saveImage(activity, Common.generateQRcode(activity, content, 256), image)
        // Each is saved with false as a new entry, and later saves come first, so the history
        // reads Flyer, TEXT, URL.
        Common.saveScannedQRcode(activity, QRcode(title, type, content, favorite, scanned, image, Date(), 256), false)
    }

    private fun tab(id: Int) {
        // After a tab is selected the looper runs for 1100 ms, so the page switch has finished
        // before the page is read.
        activity.selectBottomTabItem(id)
        Phone.idle(1100)
    }

    /**
     * Reads the titles the adapter holds, not the rows drawn on screen.
     */
    private fun shown(fragment: Fragment) = (Phone.list(fragment).adapter as ListAdapter).list.map { it.title }

    @Before
    fun start() {
        Common.varIsScanMode = true
        activity = Phone.launch().get() as MainActivity
        Phone.acceptTerms()
        save("URL", 0, "https://www.example.com/a", false, true)
        save("TEXT", 1, "Hello", true, true)
        save("Flyer", 0, "https://www.example.com/flyer", true, false)
    }

    @Test
    fun historyShowsTheModesCodesAndTheStarTogglesAtOnce() {
        tab(R.id.historyScannedMenuId)
        // In scan mode the history lists only the two scanned codes, newest first.
        assertEquals(listOf("TEXT", "URL"), shown(history))
        // The star on a history row toggles at once without asking; removing a star shows the
        // removed-from-favourite toast.
        Phone.clickItem(history, 1, R.id.imageViewStar)
        assertTrue(Phone.history().first { it!!.title == "URL" }!!.isFavorite)
        Phone.clickItem(history, 0, R.id.imageViewStar)
        assertFalse(Phone.history().first { it!!.title == "TEXT" }!!.isFavorite)
        assertEquals(activity.getString(R.string.removed_from_favorite), Phone.toast())

        // Switching to create mode from this page shows the create form, and the history tab then
        // shows only the created Flyer.
        Phone.click(history.requireView().findViewById<View>(R.id.layoutGenerateQRCode))
        assertFalse(Common.varIsScanMode)
        assertTrue(activity.findViewById<View>(R.id.generateBtn).isShown)
        tab(R.id.historyScannedMenuId)
        assertEquals(listOf("Flyer"), shown(history))
    }

    @Test
    fun favoritesAskBeforeRemovingAStar() {
        tab(R.id.favouriteScannedMenuId)
        assertEquals(listOf("TEXT"), shown(favorites))
        Phone.clickItem(favorites, 0, R.id.imageViewStar)
        // On the favourites page, removing a star asks first. The negative button keeps it; the
        // positive one removes it, and the empty-list text appears.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        Phone.idle()
        assertEquals(listOf("TEXT"), shown(favorites))
        Phone.clickItem(favorites, 0, R.id.imageViewStar)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Phone.idle()
        assertEquals(emptyList<String>(), shown(favorites))
        assertEquals(activity.getString(R.string.no_favorites_for_scanned_qr_codes_),
            favorites.requireView().findViewById<TextView>(R.id.textViewNoData).text)
    }

    @Test
    fun favoritesDialogCopiesShowsFullscreenAndContentAndDeletes() {
        tab(R.id.favouriteScannedMenuId)
        Phone.clickItem(favorites, 0)
        val dialog = Phone.dialog()!!
        assertEquals("Hello", Phone.dialogText(dialog, R.id.textViewContent))
        Phone.click(dialog, R.id.copyBtn)
        // Copy puts the content in as the first item of the primary clip.
        assertEquals("Hello", (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)

        Phone.click(dialog, R.id.fullscreenBtn)
        // Here full screen is a view inside the favourites page, not a separate fragment. Tapping
        // it hides it, and the row's dialog stays open.
        val fullscreen = favorites.requireView().findViewById<View>(R.id.layoutViewContent)
        assertEquals(View.VISIBLE, fullscreen.visibility)
        Phone.click(fullscreen)
        assertEquals(View.GONE, fullscreen.visibility)
        assertTrue(dialog.isShowing)

        // For a text code, showing the content opens a second dialog; cancelling it returns to the
        // first.
        Phone.click(dialog, R.id.displayContentBtn)
        val content = Phone.dialog()!!
        assertEquals("Hello", Phone.dialogText(content, R.id.textViewContent))
        Phone.click(content, R.id.cancelBtn)
        assertTrue(dialog.isShowing)

        Phone.click(dialog, R.id.emailBtn)
        assertEquals(Intent.ACTION_SEND, shadowOf(activity).nextStartedActivity.action)
        Phone.click(dialog, R.id.deleteBtn)
        // Deleting TEXT from its dialog removes it from the store and empties the favourites page.
        assertEquals(listOf("Flyer", "URL"), Phone.history().map { it!!.title })
        assertEquals(emptyList<String>(), shown(favorites))
    }

    @Test
    fun historyDialogOpensTheWebAddressShowsTextAndFullscreen() {
        tab(R.id.historyScannedMenuId)
        // Row 1 is the URL code. Showing its content starts a view intent for the address instead
        // of opening a dialog.
        Phone.clickItem(history, 1)
        Phone.click(Phone.dialog()!!, R.id.displayContentBtn)
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://www.example.com/a", web.action to web.dataString)

        Phone.clickItem(history, 0)
        Phone.click(Phone.dialog()!!, R.id.displayContentBtn)
        assertEquals("Hello", Phone.dialogText(Phone.dialog()!!, R.id.textViewContent))

        Phone.clickItem(history, 0)
        val dialog = Phone.dialog()!!
        Phone.click(dialog, R.id.favoriteBtn)
        assertTrue(Phone.history().first { it!!.title == "TEXT" }!!.isFavorite)
        Phone.click(dialog, R.id.fullscreenBtn)
        // From the history dialog, full screen is a dialog fragment found by its tag.
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("FullscreenQRCodeFragment"))

        Phone.clickItem(history, 1)
        Phone.click(Phone.dialog()!!, R.id.deleteBtn)
        assertEquals(listOf("TEXT"), shown(history))
    }

    @Test
    fun tapsOnARowThatIsBeingReloadedAreIgnored() {
        tab(R.id.historyScannedMenuId)
        // The row's views are clicked directly with no idling in between, so all three taps land
        // while the first star change is still being reloaded.
        val row = Phone.list(history).findViewHolderForAdapterPosition(0)!!.itemView
        row.findViewById<View>(R.id.imageViewStar).performClick()
        row.findViewById<View>(R.id.imageViewStar).performClick()
        row.performClick()
        // TEXT started as a favourite. Only the first tap counted, since a second star tap would
        // have set it back.
        assertFalse(Phone.history().first { it!!.title == "TEXT" }!!.isFavorite)
        // Once the looper has run, a tap on the row opens its dialog again.
        Phone.clickItem(history, 0)
        assertEquals("Hello", Phone.dialogText(Phone.dialog()!!, R.id.textViewContent))
    }

    @Test
    fun listPagesKeepTheirKindWhenTheSystemRecreatesThem() {
        // Each page is hosted in a bare FragmentActivity and added under the tag page; recreate
        // rebuilds it from saved state. The rebuilt page must still list what the argument given
        // to newInstance selected from the three stored codes.
        for ((page, titles) in listOf(ScannedFavoritesFragment.newInstance(true) to listOf("TEXT", "URL"),
                                       ScannedHistoryFragment.newInstance(false) to listOf("TEXT"))) {
            val host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
            host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, page, "page").commitNow()
            host.recreate()
            assertEquals(titles, shown(host.get().supportFragmentManager.findFragmentByTag("page")!!))
        }
    }
}
