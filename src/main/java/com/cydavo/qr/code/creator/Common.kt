/*
 * Holds shared preference keys, process-wide UI state and helpers used across screens. The history
 * is one JSON list of QRcode entries kept under KEY_ALL_HISTORY in the "General" preferences;
 * every read parses the whole list with Gson, and every change rewrites it and saves it with a
 * synchronous commit. Which entries count as a match or belong to the current list depends on the
 * global varIsScanMode and on each code's scanned flag. The other helpers render codes with
 * AwesomeQRCode, save and load JPEG files, share a code by email, show a code's content and check
 * typed input.
 */
package com.cydavo.qr.code.creator

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.text.TextUtils
import android.util.Patterns
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity

import com.cydavo.qr.code.creator.helpers.BillingData
import com.github.sumimakito.awesomeqr.AwesomeQRCode

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

object Common {
    val PREFS_NAME = "General"
    val KEY_ALL_HISTORY = "history"
    val KEY_BEEP = "beep"
    val KEY_VIBRATE = "vibrate"
    val KEY_TYPE = "qrType"
    val KEY_SIZE = "qrSize"
    val KEY_LANGUAGE = "LANGUAGE"

    val TEXT_TO_GENERATE = "Text for QR Code"
    val EMAIL_TO_GENERATE = "Email for QR Code"

    val ACCEPTED_GDPR = "ACCEPTED_GDPR"
    val KEY_INTERSTITIAL_COUNT_SCAN = "interstitialCountScan"
    val KEY_INTERSTITIAL_COUNT_CREATE = "interstitialCountCreate"

    /**
     * Picks which half of the history getQRcodes returns: scanned entries when true, created
     * entries when false.
     */
    var varIsScanMode = true
    var varSelectedQRcode: QRcode? = null
    var varSelectedTab = 0
    var varPreviouslySelectedTab = 0
    var varCreatedQRcount = 0
    var varScannedQRcount = 0
    var varScannerText = ""

    // Keeps the name typed in the creator.
    fun setScannerText(text: String) {
        varScannerText = text
    }

    // Save Bitmap object as an image.
    fun saveImage(context: Context, image: Bitmap, imageURL: String) {
        try {
            val stream = ByteArrayOutputStream()
            // Quality 100 JPEG; any failure here or in the write, such as a missing folder, is
            // caught and only reported with a toast, so callers cannot tell it failed.
            image.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            val byteArray = stream.toByteArray()
            val imageFile = File(imageURL)
            // use closes the stream even when write throws.
            FileOutputStream(imageFile).use { fos -> fos.write(byteArray) }
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(context, "Failed to save the image.", Toast.LENGTH_LONG).show()
        }
    }

    // Get Bitmap from the image file's path.
    fun getImage(imageURL: String): Bitmap? {
        val bmOptions = BitmapFactory.Options()
        // decodeFile returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(imageURL, bmOptions)
    }

    fun getImageURL(context: Context): String {
        // The name comes from the current time to the second, so two saves within the same second
        // get the same path and the later one overwrites the earlier.
        val df = SimpleDateFormat("d MMM yyyy, HH-mm-ss", Locale.getDefault())
        val imageName = df.format(Date()) + ".jpg"
        return QRCreatorFragment.publicContainer(context).absolutePath + "/" + imageName
    }

    fun generateQRcode(context: Context, text: String, size: Int): Bitmap {
        // Renders a square bitmap of size pixels, black dots on white, with no margin and no logo.
        return AwesomeQRCode.Renderer()
            .contents(text)
            .size(size)
            .margin(0)
            .dotScale(1f)
            .colorDark(Color.BLACK)
            .colorLight(Color.WHITE)
            .background(null)
            .whiteMargin(false)
            .autoColor(true)
            .roundedDots(false)
            .binarize(true)
            .binarizeThreshold(0)
            .logo(null)
            .logoMargin(0)
            .logoRadius(0)
            .logoScale(1f)
            .render()
    }

    fun getQRcodes(context: Context, isHistory: Boolean): ArrayList<QRcode> {
        val arrayList = ArrayList<QRcode>()
        for (item in getAllHistory(context)) {
            // History mode accepts every entry and favorites mode only favorites; both then keep
            // only the scanned or only the created entries, per varIsScanMode. Example: isHistory
            // false and varIsScanMode true give only favorite scanned codes. Null entries never
            // pass.
            if ((isHistory || item != null && item.isFavorite) && ((varIsScanMode && item != null && item.isScanned) || (!varIsScanMode && item != null && !item.isScanned))) {
                arrayList.add(item!!)
            }
        }
        return arrayList
    }

    fun getAllHistory(context: Context): ArrayList<QRcode?> {
        val settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val gson = Gson()
        val allHistory = settings.getString(KEY_ALL_HISTORY, "")
        // A missing or empty preference yields an empty list without calling Gson.
        if (allHistory.isNullOrEmpty()) return ArrayList()

        // The TypeToken keeps the generic element type so Gson builds QRcode objects rather than
        // generic maps.
        val type = object : TypeToken<ArrayList<QRcode?>>() {}.type
        return gson.fromJson(allHistory, type)
    }

    // Delete a scanned QR-code from the user's histroy list (a scanned and a created code may share content).
    fun deleteQRwith(context: Context, content: String, isScanned: Boolean) {
        var arrayList = getAllHistory(context)
        val iter = arrayList.iterator()
        while (iter.hasNext()) {
            val item = iter.next()
            // Only the first entry matching both content and scanned flag is removed; breaking
            // right after the removal means the iterator is never advanced over the changed list.
            if (item!!.content == content && item.isScanned == isScanned) {
                arrayList.remove(item)
                break
            }
        }
        // The list is written back even when nothing matched.
        val settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val editor = settings.edit()
        val gson = Gson()
        val json = gson.toJson(arrayList)
        editor.putString(KEY_ALL_HISTORY, json)
        editor.commit()
    }

    // Index of the matching code in the list, or -1 if there is none.
    fun isScannedCodeExists(code: QRcode, array: ArrayList<QRcode?>): Int {
        var existingIndex = -1
        for (qRcode in array) {
            // && binds tighter than ||, so a scanned code matches by content and a created code
            // matches by title, whatever the stored entry's own flag. The first match wins.
            if (qRcode!!.content == code.content && code.isScanned || qRcode!!.title == code.title && !code.isScanned) {
                existingIndex = array.indexOf(qRcode)
                break
            }
        }
        return existingIndex
    }

    // Save a scanned QR-code and add in the user's history.
    fun saveScannedQRcode(context: Context, code: QRcode, isEditing: Boolean) {
        val oldArray = getAllHistory(context)
        val existingIndex = isScannedCodeExists(code, oldArray)
        // An existing match without editing leaves the history unchanged.
        if (existingIndex != -1 && !isEditing) return

        val newList = ArrayList<QRcode?>()
        newList.addAll(oldArray)

        // Editing swaps the old entry for the new one at the same index; a new code goes to the
        // front. Example: [A, B, C] editing B gives [A, B', C], while adding D gives [D, A, B, C].
        if (isEditing && existingIndex >= 0) {
            newList.removeAt(existingIndex)
        }

        newList.add(if (existingIndex < 0) 0 else existingIndex, code)

        val settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val editor = settings.edit()
        val gson = Gson()
        val json = gson.toJson(newList)
        editor.putString(KEY_ALL_HISTORY, json)
        editor.commit()
    }

    /**
     * The caller must pass the index of a non-null entry; -1 throws IndexOutOfBoundsException.
     */
    fun getScannedQRcode(atIndex: Int, array: ArrayList<QRcode?>): QRcode {
        return array[atIndex]!!
    }

    // The saved entry of a code just shown: a code saved before keeps its older place in the history.
    fun getSavedQRcode(context: Context, code: QRcode): QRcode {
        val array = getAllHistory(context)
        // The code must already have a match in the history, or the -1 index throws.
        return getScannedQRcode(isScannedCodeExists(code, array), array)
    }

    // Send an email to someone with the QR code image and details.
    fun sendEmail(context: Context, qrCode: QRcode) {
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.data = Uri.parse("mailto:")
        emailIntent.type = "text/plain"
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name))
        emailIntent.putExtra(Intent.EXTRA_TEXT, qrCode.title + " - " + qrCode.content)

        val f = File(qrCode.imageUrl)
        // The authority must match a FileProvider declared for the app and the file must lie in
        // one of its shared paths, otherwise getUriForFile throws; this call sits outside the try
        // below.
        val u = FileProvider.getUriForFile(context, "com.cydavo.qr.code.creator.FileProvider", f)
        emailIntent.putExtra(Intent.EXTRA_STREAM, u)
        try {
            // With no app to handle the intent, startActivity throws and the catch shows a toast
            // instead; the success toast appears as soon as another app is launched.
            context.startActivity(emailIntent)
            Toast.makeText(context, context.getString(R.string.send_email), Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Toast.makeText(context, "No app can send the email.", Toast.LENGTH_LONG).show()
        }
    }

    // Show a code from the history: its image full screen, or its content
    // (a created code opens in the creator, a scanned text or email in a dialog).
    fun displayContent(showAd: Boolean, context: Context, qrCode: QRcode, activity: FragmentActivity?, isFullscreen: Boolean) {
        // The activity must be a MainActivity; null or any other type makes the cast throw.
        val mainActivity = activity as MainActivity
        // The ad is only shown when asked for and access was not purchased; the code is displayed
        // either way.
        if (showAd && !BillingData.access_Granted) {
            mainActivity.showFullscreenAd()
        }
        if (isFullscreen) {
            FullscreenQRCodeFragment.show(qrCode, mainActivity)
        } else if (!qrCode.isScanned) {
            mainActivity.displayCreatedQRCodeContent(qrCode)
        } else {
            val contentDialog = Dialog(context)
            contentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            contentDialog.setContentView(R.layout.content_dialog_layout)
            contentDialog.findViewById<TextView>(R.id.textViewName).text = qrCode.title
            contentDialog.findViewById<TextView>(R.id.textViewContent).text = qrCode.content
            contentDialog.findViewById<TextView>(R.id.cancelBtn).setOnClickListener { contentDialog.dismiss() }
            contentDialog.show()
        }
    }

    // Hide the OnScreen keyboard.
    fun hideKeyboard(context: Context, view: View) {
        val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun isValidURL(urlString: String?): Boolean {
        return Patterns.WEB_URL.matcher(urlString).matches()
    }

    fun isValidPhone(phone: String): Boolean {
        val pattern: Pattern
        // Accepts an optional +91 followed by an optional hyphen or space, an optional leading 0,
        // an optional 91, then a digit 7, 8 or 9 and nine more digits, anchored at both ends.
        val regex = "^(\\+91[\\-\\s]?)?[0]?(91)?[789]\\d{9}$"
        pattern = Pattern.compile(regex)

        val matcher = pattern.matcher(phone)
        return matcher.find()
    }

    fun isValidEmail(target: String): Boolean {
        // The empty check runs before the pattern, so an empty string is rejected directly.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches()
    }
}
