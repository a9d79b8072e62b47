// Stand-in for the ZBar scanner view (me.dm7.barcodescanner.zbar): the served one loads native libraries that
// cannot load on the JVM, and the camera is a device. Whoever plays the camera hands preview frames (luminance
// bytes) to onPreviewFrame; they are decoded with ZXing and the result goes to the handler, after which, as with
// the real view, no more results come until resumeCameraPreview.
package me.dm7.barcodescanner.zbar

import android.content.Context
import android.widget.FrameLayout
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer

data class BarcodeFormat(val name: String) {
    companion object {
        val QRCODE = BarcodeFormat("QRCODE")
    }
}

class Result(val contents: String, val barcodeFormat: BarcodeFormat)

class ZBarScannerView(context: Context?) : FrameLayout(context!!) {
    interface ResultHandler {
        fun handleResult(rawResult: Result?)
    }

    private var resultHandler: ResultHandler? = null
    var isCameraStarted = false
        private set
    var flash = false

    fun setResultHandler(resultHandler: ResultHandler?) {
        this.resultHandler = resultHandler
    }

    // The viewfinder is drawn over the camera preview, which this host has not: these keep nothing.
    fun setBorderColor(color: Int) {}
    fun setLaserColor(color: Int) {}
    fun setBorderStrokeWidth(width: Int) {}
    fun setSquareViewFinder(isSquare: Boolean) {}
    fun setupScanner() {}
    fun setAutoFocus(autoFocus: Boolean) {}

    fun startCamera() {
        isCameraStarted = true
    }

    fun stopCamera() {
        isCameraStarted = false
    }

    fun resumeCameraPreview(resultHandler: ResultHandler?) {
        this.resultHandler = resultHandler
    }

    fun onPreviewFrame(data: ByteArray, width: Int, height: Int) {
        val handler = resultHandler ?: return
        if (!isCameraStarted) return
        val source = PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)
        val decoded = try {
            MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source)))
        } catch (e: NotFoundException) {
            return
        }
        val format = if (decoded.barcodeFormat == com.google.zxing.BarcodeFormat.QR_CODE) BarcodeFormat.QRCODE
                     else BarcodeFormat(decoded.barcodeFormat.name)
        resultHandler = null
        handler.handleResult(Result(decoded.text, format))
    }
}
