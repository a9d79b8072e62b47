/*
 * Closes the given dialog when the attached view is clicked, nothing more.
 */
package com.cydavo.qr.code.creator

import android.app.Dialog
import android.view.View

class CancelButtonListener(
    private val dialog: Dialog
) : View.OnClickListener {

    override fun onClick(view: View) {
        this.dialog.dismiss()
    }
}
