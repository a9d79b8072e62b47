/*
 * Robolectric tests of MainActivity's start-up and of ContentHelper.absolutePathFromUri.
 * assertOnScannerPage checks that the bottom bar is visible with the scan item selected, and that
 * the scanner container's first child is a shown ZBarScannerView whose camera is started. The same
 * check runs after a second launch and after a recreate. MediaProvider, registered under a test
 * authority, answers every query with one row whose DATA column is built from the URI's last path
 * segment, so content URI lookups give a known path.
 */
package com.cydavo.qr.code.creator

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.database.MatrixCursor
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomnavigation.BottomNavigationView
import me.dm7.barcodescanner.zbar.ZBarScannerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    private fun assertOnScannerPage(activity: MainActivity) {
        val bottomBar = activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        assertEquals(View.VISIBLE, bottomBar.visibility)
        assertEquals(R.id.qrScanMenuId, bottomBar.selectedItemId)
        // The cast fails the test if the first child is not the scanner view.
        val scanner = activity.findViewById<ViewGroup>(R.id.containerScanner).getChildAt(0) as ZBarScannerView
        // isCameraStarted is true only between startCamera and stopCamera, so this shows the
        // camera is running now.
        assertTrue(scanner.isShown && scanner.isCameraStarted)
    }

    @Test
    fun launcherStartsOnTheScannerPageWithTheBottomBar() {
        assertOnScannerPage(Phone.launch().get() as MainActivity)
    }

    @Test
    fun aSecondStartAndARecreateShowTheScannerAgain() {
        val first = Phone.launch()
        // Takes the first instance through to destroy before the second launch, as when the app is
        // closed and opened again.
        first.pause().stop().destroy()
        val second = Phone.launch()
        assertOnScannerPage(second.get() as MainActivity)
        second.recreate()
        // Idle time lets the recreated activity finish building its scanner page before the check.
        Phone.idle(1500)
        assertOnScannerPage(second.get() as MainActivity)
    }

    class MediaProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
            MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { addRow(arrayOf("/sdcard/DCIM/${uri.lastPathSegment}.jpg")) }
        /**
         * Only query is used; the other operations return null or 0.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun absolutePathFromUriReadsFilesAndContentProviders() {
        Robolectric.setupContentProvider(MediaProvider::class.java, "media.test")
        val context = Phone.app
        assertEquals("/sdcard/a.png", ContentHelper.absolutePathFromUri(context, Uri.parse("file:///sdcard/a.png")))
        assertEquals("/sdcard/DCIM/42.jpg", ContentHelper.absolutePathFromUri(context, Uri.parse("content://media.test/images/42")))
        // An authority with no provider and a web URL both give null rather than an exception.
        assertNull(ContentHelper.absolutePathFromUri(context, Uri.parse("content://nobody.here/images/42")))
        assertNull(ContentHelper.absolutePathFromUri(context, Uri.parse("https://example.com/a.png")))

        // the Downloads provider's ids need not be numbers
        val downloads = "com.android.providers.downloads.documents"
        // Registering the downloads authority for PROVIDER_INTERFACE makes the built URIs count as
        // documents of that provider.
        shadowOf(context.packageManager).addResolveInfoForIntent(Intent(DocumentsContract.PROVIDER_INTERFACE),
            ResolveInfo().apply { providerInfo = ProviderInfo().apply { authority = downloads } })
        assertEquals("/storage/emulated/0/Download/menu.pdf",
            ContentHelper.absolutePathFromUri(context, DocumentsContract.buildDocumentUri(downloads, "raw:/storage/emulated/0/Download/menu.pdf")))
        // An msf: id is not a number, and no path is found for it.
        assertNull(ContentHelper.absolutePathFromUri(context, DocumentsContract.buildDocumentUri(downloads, "msf:31")))
    }
}
