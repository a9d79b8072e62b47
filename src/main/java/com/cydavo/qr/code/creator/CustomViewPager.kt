/*
 * Both touch hooks check one flag, which only setPagingEnabled changes. While the flag is false,
 * the pager neither takes touches from its children nor acts on touches sent to it.
 */
package com.cydavo.qr.code.creator

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

// A ViewPager whose swiping can be turned off; setCurrentItem still switches pages.
class CustomViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {
    private var isPagingEnabled = true

    fun setPagingEnabled(enabled: Boolean) {
        isPagingEnabled = enabled
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return isPagingEnabled && super.onTouchEvent(event)
    }

    /**
     * Returning false leaves the touch with the views inside the page, so they still respond while
     * swiping is off. Because && stops early, super is never called and no drag begins.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return isPagingEnabled && super.onInterceptTouchEvent(event)
    }
}
