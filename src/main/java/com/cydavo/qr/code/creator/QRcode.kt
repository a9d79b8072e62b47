package com.cydavo.qr.code.creator

import java.util.Date

class QRcode(var title: String, var typeQR: Int, var content: String,
                  var isFavorite: Boolean, var isScanned: Boolean, var imageUrl:String, var date: Date, var sizeQR:Int)
