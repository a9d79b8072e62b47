package com.cydavo.qr.code.creator.helpers

object GlobalHelpers {

        var BASE_KEY="YOUR_BASE64_ENCODED_PUBLIC_KEY"
            private set

        const val EXPANSION_VERSION =16

        // Placeholder salt
        val SALT= byteArrayOf(
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0
        )
}
