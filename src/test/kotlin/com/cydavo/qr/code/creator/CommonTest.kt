/*
 * Checks the history store behind Common directly, without any screen: saving with its duplicate
 * rules, editing in place, deleting by content, listing by mode and favourites, and the web
 * address and email checks. Every test reads back through getAllHistory, whose list holds the
 * newest entry first, and each test relies on starting with an empty history. varIsScanMode is
 * shared state that the listing test changes, so that test sets it back to true at the end.
 */
package com.cydavo.qr.code.creator

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class CommonTest {
    private val context get() = Phone.app

    /**
     * Every code built here has type 1, a placeholder image path and size 256; only its title,
     * content and the two flags vary.
     */
    private fun code(title: String, content: String, scanned: Boolean, favorite: Boolean = false) =
        QRcode(title, 1, content, favorite, scanned, "/none.jpg", Date(), 256)

    private fun titles() = Common.getAllHistory(context).map { it!!.title }

    @Test
    fun savingPutsTheNewestFirstAndSkipsDuplicates() {
        // The last argument false adds a new entry; true, as in the next test, replaces an
        // existing one.
        Common.saveScannedQRcode(context, code("TEXT", "a", true), false)
        Common.saveScannedQRcode(context, code("Card", "b", false), false)
        Common.saveScannedQRcode(context, code("TEXT", "a", true), false)     // same scanned content
        Common.saveScannedQRcode(context, code("Card", "other", false), false) // same created name
        // The two duplicates are dropped, not moved, so the first Card stays at the front with its
        // content b.
        assertEquals(listOf("Card", "TEXT"), titles())
        assertEquals("b", Common.getAllHistory(context)[0]!!.content)
    }

    @Test
    fun editingReplacesTheEntryInPlace() {
        Common.saveScannedQRcode(context, code("Card", "old", false), false)
        Common.saveScannedQRcode(context, code("TEXT", "x", true), false)
        // Saving with true finds the Card entry and overwrites it where it stands: it stays
        // second, behind the newer TEXT, instead of jumping to the front.
        Common.saveScannedQRcode(context, code("Card", "new", false, favorite = true), true)
        val all = Common.getAllHistory(context)
        assertEquals(listOf("TEXT", "Card"), titles())
        assertEquals("new", all[1]!!.content)
        assertTrue(all[1]!!.isFavorite)
    }

    @Test
    fun deleteRemovesTheCodeWithThatContent() {
        Common.saveScannedQRcode(context, code("A", "a", true), false)
        Common.saveScannedQRcode(context, code("B", "b", true), false)
        // The third argument true limits the deletion to scanned codes. Deleting content that is
        // not stored leaves the list as it was.
        Common.deleteQRwith(context, "a", true)
        assertEquals(listOf("B"), titles())
        Common.deleteQRwith(context, "missing", true)
        assertEquals(listOf("B"), titles())
        // a scanned and a created code with the same content: only the one asked for goes
        Common.saveScannedQRcode(context, code("Card", "b", false), false)
        Common.deleteQRwith(context, "b", true)
        assertEquals(listOf("Card"), titles())
    }

    @Test
    fun listsFilterByModeAndFavorites() {
        Common.saveScannedQRcode(context, code("scanned", "1", true), false)
        Common.saveScannedQRcode(context, code("scanned star", "2", true, favorite = true), false)
        Common.saveScannedQRcode(context, code("created star", "3", false, favorite = true), false)
        // getQRcodes follows varIsScanMode. With true as its second argument it returns every code
        // of the current mode, newest first; with false it returns only that mode's favourites.
        Common.varIsScanMode = true
        assertEquals(listOf("scanned star", "scanned"), Common.getQRcodes(context, true).map { it.title })
        assertEquals(listOf("scanned star"), Common.getQRcodes(context, false).map { it.title })
        Common.varIsScanMode = false
        assertEquals(listOf("created star"), Common.getQRcodes(context, true).map { it.title })
        assertEquals(listOf("created star"), Common.getQRcodes(context, false).map { it.title })
        Common.varIsScanMode = true
    }

    @Test
    fun validationOfWebAddressesAndEmails() {
        // A scheme is not needed and a port is accepted. Text with spaces, a broken scheme and the
        // empty string are rejected.
        for (url in listOf("https://www.example.com/a?b=c", "example.com", "https://shop.example.com:8443/menu")) assertTrue(url, Common.isValidURL(url))
        for (url in listOf("not a url", "http//", "")) assertFalse(url, Common.isValidURL(url))
        assertTrue(Common.isValidEmail("someone@example.com"))
        for (email in listOf("", "someone@", "@example.com", "some one@example.com")) assertFalse(email, Common.isValidEmail(email))
    }

    @Test
    fun contentTypeFollowsTheTypeNumber() {
        // Type numbers 0, 1 and 2 map to web address, text and email, in that order.
        assertEquals(listOf(ContentType.TypeWebURL, ContentType.TypeText, ContentType.TypeEmail),
            (0..2).map { QRcode("t", it, "c", false, true, "", Date(), 1).contentType })
    }
}
