/*
 * Runs a camera barcode scanner that accepts only QR codes, records each one it reads and shows
 * the result in a dialog. onCreateView inflates the layout, builds and configures a
 * ZBarScannerView, starts the camera and wires the torch toggle. onResume, onPause and onDestroy
 * then start and stop the camera to follow the fragment lifecycle. For each QR result,
 * handleResult works out the content type, saves a QRcode record and a regenerated image, may beep
 * and vibrate, and opens the dialog. After a QR result, this class resumes the camera preview only
 * from the dialog's delete and cancel buttons.
 */
package com.cydavo.qr.code.creator

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.cydavo.qr.code.creator.Common.KEY_BEEP
import com.cydavo.qr.code.creator.Common.KEY_VIBRATE
import com.cydavo.qr.code.creator.Common.PREFS_NAME
import com.cydavo.qr.code.creator.Common.deleteQRwith
import com.cydavo.qr.code.creator.Common.generateQRcode
import com.cydavo.qr.code.creator.Common.getImageURL
import com.cydavo.qr.code.creator.Common.getSavedQRcode
import com.cydavo.qr.code.creator.Common.isValidEmail
import com.cydavo.qr.code.creator.Common.isValidURL
import com.cydavo.qr.code.creator.Common.saveImage
import com.cydavo.qr.code.creator.Common.saveScannedQRcode
import com.cydavo.qr.code.creator.Common.sendEmail

import java.util.Date

import me.dm7.barcodescanner.zbar.BarcodeFormat
import me.dm7.barcodescanner.zbar.Result
import me.dm7.barcodescanner.zbar.ZBarScannerView

class QRScannerFragment : Fragment(), ZBarScannerView.ResultHandler {

    /**
     * Set once in onCreateView and reached by every view lookup here, so any method that uses it
     * before inflation throws.
     */
    private lateinit var mView: View
    /**
     * Stays null until initializeQRCamera runs. The start, stop, flash and resume calls use safe
     * calls, so they do nothing while it is null.
     */
    var scannerView : ZBarScannerView? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_qrscanner, container, false)
        // Must follow the inflate, because both helpers read mView.
        initializeQRCamera()
        onClicks()
        // The view was inflated with attachToRoot false and has no parent yet, so rootView is the
        // inflated view itself.
        return mView.rootView
    }


    private fun initializeQRCamera() {
        scannerView = ZBarScannerView(context)
        scannerView!!.setResultHandler(this); // Register ourselves as a handler for scan results.
        scannerView!!.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorTranslucent));
        scannerView!!.setBorderColor(ContextCompat.getColor(requireContext(), R.color.colorPrimaryDark));
        scannerView!!.setLaserColor(ContextCompat.getColor(requireContext(), R.color.colorPrimaryDark));
        scannerView!!.setBorderStrokeWidth(10)
        scannerView!!.setSquareViewFinder(true);
        // Runs after all the appearance and focus settings and before the camera starts.
        scannerView!!.setupScanner();
        scannerView!!.setAutoFocus(true);
        // The camera starts before the view is added to containerScanner. onResume calls
        // startQRCamera again once the fragment is shown.
        startQRCamera()
        mView.findViewById<ViewGroup>(R.id.containerScanner).addView(scannerView)
    }

    fun startQRCamera() {
        // Start the camera
        try {
            // Any failure is printed and swallowed, so the fragment stays up with no preview
            // instead of crashing.
            scannerView?.startCamera();
        }catch (e : Exception){
            e.printStackTrace()
        }
    }

    fun stopQRCamera() {
        // Stop the camera
        try {
            // Runs from both onPause and onDestroy, so it can run twice during teardown. The catch
            // keeps an exception from either call inside this method.
            scannerView?.stopCamera();
        }catch (e : Exception){
            e.printStackTrace()
        }

    }

    private fun onClicks() {
        mView.findViewById<View>(R.id.layoutTorch).setOnClickListener {
            // The image's selected flag is the only record of torch state. Each tap reads it and
            // the two helpers below flip it.
            if (mView.findViewById<ImageView>(R.id.flashToggle).isSelected) {
                offFlashLight()
            } else {
                onFlashLight()
            }
        }
    }

    private fun onFlashLight() {
        mView.findViewById<ImageView>(R.id.flashToggle).isSelected = true
        // If scannerView is null, the icon and background still switch to "on" although no flash
        // is set.
        scannerView?.flash = true
        mView.findViewById<ImageView>(R.id.flashToggle).setImageResource(R.mipmap.torchon)
        mView.findViewById<View>(R.id.layoutTorch).setBackgroundResource(R.drawable.torchon_bg)
    }


    private fun offFlashLight() {
        mView.findViewById<ImageView>(R.id.flashToggle).isSelected = false
        scannerView?.flash = false
        mView.findViewById<ImageView>(R.id.flashToggle).setImageResource(R.mipmap.torchoff)
        mView.findViewById<View>(R.id.layoutTorch).setBackgroundResource(R.drawable.torch_bg)
    }

    override fun onResume() {
        super.onResume()
        startQRCamera()
        hideSoftKeyboard(activity)

    }

    override fun onPause() {
        super.onPause()
        stopQRCamera()
    }

    override fun onDestroy() {
        super.onDestroy()
        stopQRCamera()
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)

    }

    /**
     * Does nothing without an activity or a focused view. Otherwise it hides the keyboard using
     * the focused view's window token.
     */
    fun hideSoftKeyboard(activity: Activity?) {
        if (activity != null) {
            val inputMethodManager = activity
                    .getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager

            if (activity
                    .currentFocus != null) {
                inputMethodManager.hideSoftInputFromWindow(
                        activity.currentFocus?.windowToken, 0
                )
                inputMethodManager.hideSoftInputFromInputMethod(activity.currentFocus?.windowToken,0)
            }
        }
    }

    override fun handleResult(rawResult: Result?) {
        // A null result throws here. A non-QR format resumes the preview and returns without
        // saving anything.
        if (rawResult!!.barcodeFormat != BarcodeFormat.QRCODE){//Only QR Code is scanned. Otherwise scan again
            scannerView?.resumeCameraPreview(this);
            return
        }
        val typeLabel: String
        val qrcodeString = rawResult.contents
        // Codes are 0 for URL, 2 for email and 1 for text, matching the mapping in
        // QRcode.contentType. The URL check runs first, so a string that passes both checks counts
        // as a URL.
        var typeQRcode = 0 // URL
        if (isValidURL(qrcodeString)) {
            typeLabel = "URL"
        } else if (isValidEmail(qrcodeString)) {
            typeLabel = "EMAIL"
            typeQRcode = 2
        } else {
            typeLabel = "TEXT"
            typeQRcode = 1
        }
        val imageFileName = getImageURL(requireContext())
        val currentDate = Date()
        // The new record is not a favorite and is marked scanned. It shares imageFileName with the
        // image saved below, and its last argument sets sizeQR to 1.
        val scannedQR = QRcode(
                typeLabel,
                typeQRcode,
                qrcodeString,
                false,
                true,
                imageFileName,
                currentDate,
                1
        )
        // This save passes false, while the favorite button re-saves the same record with true.
        saveScannedQRcode(requireContext(), scannedQR, false)
        //Generate QR Image and save that to display same image in history
        val imageQR = generateQRcode(requireContext(), qrcodeString, 512)
        saveImage(requireContext(), imageQR, imageFileName)
        val sharedPref = requireContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Both feedback options default to on when the preference has never been stored.
        val isBeepON = sharedPref.getBoolean(KEY_BEEP, true)
        val isVibrateON = sharedPref.getBoolean(KEY_VIBRATE, true)
        if (isBeepON) {
            try {
                val notification =
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                val r = RingtoneManager.getRingtone(requireActivity().applicationContext, notification)
                r.play()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (isVibrateON) {
            val vibrator =
                    requireActivity().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            if (vibrator.hasVibrator()) { // Vibrator availability checking
                // API 26 and later use a one-shot VibrationEffect, and older versions use the long
                // overload. Both vibrate for 500 ms.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(
                            VibrationEffect.createOneShot(
                                    500,
                                    VibrationEffect.DEFAULT_AMPLITUDE
                            )
                    )
                } else {
                    vibrator.vibrate(500)
                }
            }
        }
        // Opens only after the record and image are saved, so the dialog buttons can reload the
        // record.
        showScannedTextAlert(scannedQR)
    }

    /**
     * Repeats handleResult's URL, then email, then text order, so the label matches the saved
     * title. The QR image, fullscreen and display-content controls are hidden. Because the dialog
     * cannot be cancelled, only the cancel and delete buttons close it, and both resume the
     * scanner.
     */
    fun showScannedTextAlert(qr: QRcode) {
        val qrDialog = Dialog(requireActivity())
        qrDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        qrDialog.setCancelable(false)
        qrDialog.setContentView(R.layout.custom_dialog_layout)
        val textViewName = qrDialog.findViewById<TextView>(R.id.textViewName)
        if (isValidURL(qr.content)) {
            textViewName.setText("URL\n" + qr.content)
        } else if (isValidEmail(qr.content)) {
            textViewName.setText("EMAIL\n" + qr.content)
        } else {
            textViewName.setText("TEXT\n" + qr.content)
        }
        val imageViewQR = qrDialog.findViewById<ImageView>(R.id.imageViewQR)
        imageViewQR.visibility = View.GONE
        val copyBtn = qrDialog.findViewById<Button>(R.id.copyBtn)
        val cancelBtn = qrDialog.findViewById<TextView>(R.id.cancelBtn)
        val favoriteBtn = qrDialog.findViewById<Button>(R.id.favoriteBtn)
        val deleteBtn = qrDialog.findViewById<Button>(R.id.deleteBtn)
        val emailBtn = qrDialog.findViewById<Button>(R.id.emailBtn)
        val fullScreenBtn = qrDialog.findViewById<Button>(R.id.fullscreenBtn)
        val displayContentBtn = qrDialog.findViewById<Button>(R.id.displayContentBtn)
        val seperatorFS = qrDialog.findViewById<View>(R.id.seperatorFullscreen)
        val seperatorDC = qrDialog.findViewById<View>(R.id.seperatorDisplayContent)
        seperatorFS.visibility = View.GONE
        seperatorDC.visibility = View.GONE
        displayContentBtn.visibility = View.GONE
        fullScreenBtn.visibility = View.GONE
        copyBtn.setOnClickListener {
            // Each button reloads the stored record instead of using qr, so it acts on any change
            // already saved, such as the favorite flag.
            val latestScannedQR = getSavedQRcode(requireContext(), qr)
            val clipboard: ClipboardManager = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("Scanned QRCode", latestScannedQR.content)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(context, getString(R.string.copied), Toast.LENGTH_SHORT).show()
        }

        favoriteBtn.setOnClickListener {
            val latestScannedQR = getSavedQRcode(requireContext(), qr)
            // The flag is set on the reloaded copy, and that copy is then saved with true.
            latestScannedQR.isFavorite = true
            saveScannedQRcode(requireContext(), latestScannedQR, true)
            Toast.makeText(context, getString(R.string.added_to_favorite), Toast.LENGTH_SHORT).show()
        }
        emailBtn.setOnClickListener {
            val latestScannedQR =
                    getSavedQRcode(requireContext(), qr)
            sendEmail(requireContext(), latestScannedQR)
        }

        deleteBtn.setOnClickListener {
            val latestScannedQR =
                    getSavedQRcode(requireContext(), qr)
            // Deletion is keyed on the content and isScanned flag rather than on the record
            // object.
            deleteQRwith(requireContext(), latestScannedQR.content, latestScannedQR.isScanned)
            Toast.makeText(context, getString(R.string.deleted), Toast.LENGTH_SHORT).show()
            qrDialog.dismiss()
            scannerView?.resumeCameraPreview(this)
        }

        cancelBtn.setOnClickListener {
            qrDialog.dismiss()
            scannerView?.resumeCameraPreview(this)
        }

        qrDialog.show()
    }

    companion object {
        fun newInstance(): QRScannerFragment {
            return QRScannerFragment()
        }
    }

}
