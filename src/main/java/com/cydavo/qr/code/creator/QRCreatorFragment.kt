package com.cydavo.qr.code.creator

import android.widget.ScrollView

/**
 * Smoothly scrolls so that the bottom of the last child, plus bottom padding, is visible.
 */
fun ScrollView.scrollToBottom() {
    val lastChild = getChildAt(childCount - 1)
    val bottom = lastChild.bottom + paddingBottom
    val delta = bottom - (scrollY + height)
    smoothScrollBy(0, delta)
}
