// Stand-in for creageek's SegmentedButton, which no registry here serves: a RadioGroup whose segments are its RadioButtons.
package com.creageek.segmentedbutton

import android.content.Context
import android.util.AttributeSet
import android.widget.RadioButton
import android.widget.RadioGroup

class SegmentedButton(context: Context, attrs: AttributeSet?) : RadioGroup(context, attrs) {
    fun onSegmentChecked(listener: (RadioButton) -> Unit) {
        setOnCheckedChangeListener { _, checkedId ->
            findViewById<RadioButton>(checkedId)?.takeIf { it.isChecked }?.let(listener)
        }
    }
}
