/*
 * Shows the stored QR codes, either the whole history or only the favorites depending on a flag
 * kept in the fragment arguments. Each entry can be opened in a dialog to copy, favorite, email,
 * delete or view it. onViewCreated wires the scan/generate switch and the adapter callbacks, and
 * reloadData fetches the list again from Common.getQRcodes whenever the page is shown or an entry
 * changes. The global Common.varIsScanMode is read to tint the switch, pick the empty-list message
 * and choose whether the dialog shows text or an image. Every activity cast assumes the host is
 * MainActivity.
 */
package com.cydavo.qr.code.creator

import android.app.AlertDialog
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class ScannedHistoryFragment : Fragment() {

    // kept in the arguments, which the system hands back when it recreates the fragment
    var isHistory: Boolean
        get() = arguments?.getBoolean("isHistory", true) ?: true
        set(value) { arguments = Bundle().apply { putBoolean("isHistory", value) } }

    companion object {
        /**
         * Setting isHistory replaces the arguments with a new Bundle holding only that key, so it
         * must run before any other argument is added; the default of true gives the history list.
         */
        fun newInstance(isHistory: Boolean = true): ScannedHistoryFragment {
            val fragment = ScannedHistoryFragment()
            fragment.isHistory  = isHistory

            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The flag picks the layout; both layouts are expected to contain the list and switch
        // views that the later findViewById calls look up.
        val layout = if (isHistory) {
            R.layout.fragment_scanned_history
        } else {
            R.layout.fragment_favorites
        }

        return inflater.inflate(layout, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view already exists here, so the switch gets its colors for the current mode at
        // once.
        updateScanModeButtons()

        // Both switch handlers set the shared mode flag and then ask MainActivity to go home, so
        // every screen that reads Common.varIsScanMode sees the new mode.
        view.findViewById<LinearLayout>(R.id.layoutScanQRCode).setOnClickListener {
            (activity as MainActivity).setupBottomBarButtons(true)
            Common.varIsScanMode = true
            (activity as MainActivity).switchToHome()
        }

        view.findViewById<LinearLayout>(R.id.layoutGenerateQRCode).setOnClickListener {
            (activity as MainActivity).setupBottomBarButtons(false)
            Common.varIsScanMode = false
            (activity as MainActivity).switchToHome()
        }


        // Setup RecyclerView
        val recyclerView: RecyclerView = view.findViewById(R.id.list_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(activity)

        // This first list is only the starting contents; reloadData at the end of this method
        // replaces it with a fresh query.
        var qrCodes = Common.getQRcodes(recyclerView.context, isHistory)
        val adapter = ListAdapter(qrCodes)
        adapter.onItemClick = {
            showScannedTextAlert(it)
        }
        // Three paths: a non-favorite is marked and saved with no reload, a favorite in history is
        // unmarked and reloaded at once, and a favorite in the favorites list is only unmarked
        // after the user confirms.
        adapter.onChangeFavorite = {
            if (!it.isFavorite) {
                it.isFavorite = true
                Common.saveScannedQRcode(requireContext(), it, true)
                Toast.makeText(recyclerView.context, getString(R.string.added_to_favorite), Toast.LENGTH_SHORT).show()
            } else {
                // In the favorites list, ask before removing
                if (!isHistory) {
                    val alertDialog = AlertDialog.Builder(recyclerView.context)
                    alertDialog.setTitle(getString(R.string.delete))
                    // One listener serves both buttons, but it acts only on BUTTON_POSITIVE, so
                    // "No" just closes the dialog and leaves the entry unchanged.
                    val listener = DialogInterface.OnClickListener { dialog, which ->
                        when (which) {
                            DialogInterface.BUTTON_POSITIVE -> {
                                it.isFavorite = false
                                Common.saveScannedQRcode(requireContext(), it, true)
                                Toast.makeText(
                                    recyclerView.context,
                                    getString(R.string.removed_from_favorite),
                                    Toast.LENGTH_SHORT
                                ).show()

                                reloadData()
                            }
                        }
                    }
                    alertDialog.setPositiveButton(getString(R.string.yes), listener)
                    alertDialog.setNegativeButton(getString(R.string.no), listener)
                    alertDialog.create().show()
                } else {
                    it.isFavorite = false
                    Common.saveScannedQRcode(requireContext(), it, true)
                    Toast.makeText(
                        recyclerView.context,
                        getString(R.string.removed_from_favorite),
                        Toast.LENGTH_SHORT
                    ).show()

                    reloadData()
                }
            }

            if (!isHistory) {
                reloadData()
            }
        }
        recyclerView.adapter = adapter
        // Fills the adapter with current data and shows the empty-state panel if there is nothing
        // to list.
        reloadData()
    }

    override fun onResume() {
        super.onResume()

    }

    /**
     * This can be called before the view exists, so every view lookup below is null-checked. When
     * the page becomes visible it hides the content panel, shows the list and fetches the data
     * again.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)

        updateScanModeButtons()

        if (menuVisible) {
            if (view?.findViewById<RelativeLayout>(R.id.layoutViewContent) != null) {
                view?.findViewById<RelativeLayout>(R.id.layoutViewContent)!!.visibility = View.GONE
            }

            if (view?.findViewById<RecyclerView>(R.id.list_recycler_view) != null) {
                view?.findViewById<RecyclerView>(R.id.list_recycler_view)!!.visibility =
                    View.VISIBLE
            }

            reloadData()
        }
    }

    /**
     * Returns early when the scan button can't be found, either because there is no view yet or
     * because the layout lacks it. Past that check, the other switch views are assumed to exist.
     */
    fun updateScanModeButtons() {

        if (view?.findViewById<ImageButton>(R.id.btnScanQRCode) == null) {
            return
        }

        // The accent color marks the active mode and dark gray marks the inactive one.
        val colorActive = resources.getColor(R.color.colorAccent)
        val colorInActive = resources.getColor(R.color.darkGray)

        if (Common.varIsScanMode) {
            // SRC_ATOP tints only the drawable's visible pixels, so the icon keeps its shape but
            // takes the mode color.
            view?.findViewById<ImageButton>(R.id.btnScanQRCode)!!.drawable.setColorFilter(
                colorActive,
                PorterDuff.Mode.SRC_ATOP
            )
            view?.findViewById<ImageButton>(R.id.btnGenerateQRCode)!!.drawable.setColorFilter(
                colorInActive,
                PorterDuff.Mode.SRC_ATOP
            )

            view?.findViewById<TextView>(R.id.textViewScanQRCode)!!.setTextColor(colorActive)
            view?.findViewById<TextView>(R.id.textViewGenerateQRCode)!!.setTextColor(colorInActive)
        } else {
            view?.findViewById<ImageButton>(R.id.btnScanQRCode)!!.drawable.setColorFilter(
                colorInActive,
                PorterDuff.Mode.SRC_ATOP
            )
            view?.findViewById<ImageButton>(R.id.btnGenerateQRCode)!!.drawable.setColorFilter(
                colorActive,
                PorterDuff.Mode.SRC_ATOP
            )

            view?.findViewById<TextView>(R.id.textViewGenerateQRCode)!!.setTextColor(colorActive)
            view?.findViewById<TextView>(R.id.textViewScanQRCode)!!.setTextColor(colorInActive)
        }
    }

    /**
     * Fetches the list again for the current isHistory value and rebinds the whole adapter. Does
     * nothing if the list view is absent.
     */
    fun reloadData() {
        if (view?.findViewById<RecyclerView>(R.id.list_recycler_view) == null) {
            return
        }

        val recyclerView: RecyclerView = view?.findViewById(R.id.list_recycler_view)!!
        val adapter = recyclerView.adapter as ListAdapter
        val qrCodes = Common.getQRcodes(requireContext(), isHistory)
        adapter.list = qrCodes
        adapter.notifyDataSetChanged()

        // On an empty list the message depends on both flags; for example, isHistory false with
        // scan mode on shows the "no favorites for scanned QR codes" text.
        if (qrCodes.size == 0) {
            view!!.findViewById<RelativeLayout>(R.id.layoutNoData)!!.visibility = View.VISIBLE

            var noDataMessage = ""
            if (isHistory) {
                if (Common.varIsScanMode) {
                    noDataMessage = getString(R.string.no_history_for_scanned_qr_codes_)
                } else {
                    noDataMessage = getString(R.string.no_history_for_created_qr_codes_)
                }
            } else {
                if (Common.varIsScanMode) {
                    noDataMessage = getString(R.string.no_favorites_for_scanned_qr_codes_)
                } else {
                    noDataMessage = getString(R.string.no_favorites_for_created_qr_codes_)
                }
            }

            view!!.findViewById<TextView>(R.id.textViewNoData)!!.text = noDataMessage

            // The panel hides itself after 3000 ms. The view is looked up again inside the
            // callback because the fragment's view may be gone by then, and each empty reload
            // posts another hide.
            val handler = Handler()
            handler.postDelayed({
                if (view?.findViewById<RelativeLayout>(R.id.layoutNoData) != null) {
                    view?.findViewById<RelativeLayout>(R.id.layoutNoData)!!.visibility = View.GONE
                }
            }, 3000)
        }
    }

    /**
     * Builds a dialog with no title that can't be cancelled, so back presses and outside taps
     * don't close it; only the buttons wired below dismiss it.
     */
    fun showScannedTextAlert(qrCode: QRcode) {
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)

        dialog.setContentView(R.layout.custom_dialog_layout)
        val nameTextView = dialog.findViewById(R.id.textViewName) as TextView
        val contentTextView = dialog.findViewById(R.id.textViewContent) as TextView

        nameTextView.text = qrCode.title

        val imageView = dialog.findViewById(R.id.imageViewQR) as ImageView

        // Scan mode shows the decoded text. Generate mode hides the text and shows the image
        // loaded through Common.getImage from the entry's imageUrl.
        if (Common.varIsScanMode) {
            imageView.visibility = View.GONE
            contentTextView.visibility = View.VISIBLE
            contentTextView.text = qrCode.content
        } else {
            imageView.visibility = View.VISIBLE
            contentTextView.visibility = View.GONE
            imageView.setImageBitmap(Common.getImage(qrCode.imageUrl))
        }

        val copyBtn: Button = dialog.findViewById(R.id.copyBtn)
        val cancelBtn: TextView = dialog.findViewById(R.id.cancelBtn)
        val favoriteBtn: Button = dialog.findViewById(R.id.favoriteBtn)
        val deleteBtn: Button = dialog.findViewById(R.id.deleteBtn)
        val emailBtn: Button = dialog.findViewById(R.id.emailBtn)

        val fullscreenBtn: Button = dialog.findViewById(R.id.fullscreenBtn)
        val displayContentBtn: Button = dialog.findViewById(R.id.displayContentBtn)

        copyBtn.setOnClickListener {
            val clipboard =
                requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val content = qrCode.content
            // The clip carries the entry's content as plain text under a fixed label.
            val clip = ClipData.newPlainText("Scanned QRCode", content)
            clipboard.setPrimaryClip(clip)

            Toast.makeText(context, getString(R.string.copied), Toast.LENGTH_SHORT)
                .show()
        }

        // Marks the entry as a favorite but keeps the dialog open and doesn't refresh the list
        // behind it.
        favoriteBtn.setOnClickListener {
            qrCode.isFavorite = true
            Common.saveScannedQRcode(requireContext(), qrCode, true)
            Toast.makeText(
                context,
                getString(R.string.added_to_favorite),
                Toast.LENGTH_SHORT
            ).show()
        }

        emailBtn.setOnClickListener {
            Common.sendEmail(requireContext(), qrCode)
        }

        deleteBtn.setOnClickListener {
            // The entry is deleted by its content together with its isScanned flag, not by its
            // position in the list.
            Common.deleteQRwith(requireContext(), qrCode.content, qrCode.isScanned)

            Toast.makeText(context, getString(R.string.deleted), Toast.LENGTH_SHORT)
                .show()

            dialog.dismiss()

            // Reload data
            val recyclerView: RecyclerView = requireView().findViewById(R.id.list_recycler_view)
            val adapter = recyclerView.adapter as ListAdapter
            adapter.list = Common.getQRcodes(requireContext(), isHistory)
            adapter.notifyDataSetChanged()
        }

        fullscreenBtn.setOnClickListener {
            // Passes true as the final flag for full-screen display; the content button below
            // passes false for the same call.
            Common.displayContent(true, requireContext(), qrCode, activity, true)
            dialog.dismiss()
        }

        displayContentBtn.setOnClickListener {
            // Web URLs open through MainActivity.switchToContent, and all other content types go
            // to Common.displayContent.
            if (qrCode.contentType == ContentType.TypeWebURL) {
                (activity as MainActivity).switchToContent(qrCode, true)
                dialog.dismiss()

            } else {
                Common.displayContent(true, requireContext(), qrCode, activity, false)
                dialog.dismiss()
            }

        }

        // Since the dialog can't be cancelled, this is the plain way to close it without taking
        // any action.
        cancelBtn.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }
}
