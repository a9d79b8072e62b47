package com.cydavo.qr.code.creator

import java.util.Date

/**
 * typeQR holds the codes set in handleResult: 0 URL, 1 text, 2 email.
 */
class QRcode(var title: String, var typeQR: Int, var content: String,
                  var isFavorite: Boolean, var isScanned: Boolean, var imageUrl:String, var date: Date, var sizeQR:Int) {
    // What the content is, from typeQR as the scanner and the creator set it.
    val contentType: ContentType
        get() = when (typeQR) {
            // Any code other than 0 or 2, including unknown ones, reads as text.
            0 -> ContentType.TypeWebURL
            2 -> ContentType.TypeEmail
            else -> ContentType.TypeText
        }
}

enum class ContentType {
    TypeWebURL, TypeText, TypeEmail
}
