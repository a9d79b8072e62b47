// Stand-in for AwesomeQRCode (com.github.sumimakito.awesomeqr), which no registry here serves.
// The renderer encodes the contents with ZXing and draws plain square modules in the asked size, colours and margin;
// the decorations the app turns off (background, logo, rounded dots, binarizing) are accepted and not drawn.
package com.github.sumimakito.awesomeqr

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

class AwesomeQRCode {
    class Renderer {
        private var contents = ""
        private var size = 800
        private var margin = 20
        private var colorDark = 0xFF000000.toInt()
        private var colorLight = 0xFFFFFFFF.toInt()

        fun contents(contents: String) = apply { this.contents = contents }
        fun size(size: Int) = apply { this.size = size }
        fun margin(margin: Int) = apply { this.margin = margin }
        fun colorDark(colorDark: Int) = apply { this.colorDark = colorDark }
        fun colorLight(colorLight: Int) = apply { this.colorLight = colorLight }
        /**
         * Ignored in this stub; AwesomeQRCode scales its data dots by this factor.
         */
        fun dotScale(dotScale: Float) = this
        fun background(background: Bitmap?) = this
        fun whiteMargin(whiteMargin: Boolean) = this
        fun autoColor(autoColor: Boolean) = this
        fun roundedDots(roundedDots: Boolean) = this
        fun binarize(binarize: Boolean) = this
        fun binarizeThreshold(threshold: Int) = this
        fun logo(logo: Bitmap?) = this
        fun logoMargin(logoMargin: Int) = this
        fun logoRadius(logoRadius: Int) = this
        fun logoScale(logoScale: Float) = this

        fun render(): Bitmap {
            // margin is in pixels here; ZXing's quiet zone is in modules, so it is drawn by hand
            val inner = size - 2 * margin
            val matrix = QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, inner, inner, mapOf(EncodeHintType.MARGIN to 0))
            val pixels = IntArray(size * size) { colorLight }
            for (y in 0 until matrix.height) {
                for (x in 0 until matrix.width) {
                    if (matrix.get(x, y)) pixels[(y + margin) * size + x + margin] = colorDark
                }
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
        }
    }
}
