/*
 * Shows either the saved-history list or the favourites list of QR codes, picked by a flag kept in
 * the fragment arguments. onCreateView picks the layout for that flag. onViewCreated wires the
 * scan and create buttons and builds a ListAdapter whose callbacks open a detail dialog or change
 * favourites through Common.saveScannedQRcode. reloadData reads Common.getQRcodes again into that
 * adapter, so it needs the adapter already attached. It runs after each change and whenever
 * setMenuVisibility reports the page shown. The shared Common.varIsScanMode picks the button
 * colours, the empty-list message and whether the dialog shows text or an image.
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

class ScannedFavoritesFragment : Fragment() {
    // kept in the arguments, which the system hands back when it recreates the fragment
    var isHistory: Boolean
        get() = arguments?.getBoolean("isHistory") ?: false
        set(value) { arguments = Bundle().apply { putBoolean("isHistory", value) } }

    companion object {
        /**
         * The isHistory setter replaces the whole arguments Bundle with one holding only this
         * flag; the default false gives the favourites list.
         */
        fun newInstance(isHistory: Boolean = false) = ScannedFavoritesFragment().apply {
            this.isHistory = isHistory
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Both layouts need the ids looked up later, such as list_recycler_view, layoutNoData,
        // textViewNoData and the two mode layouts, because most lookups use non-null types and
        // throw when an id is absent.
        val layout = if (isHistory) {
            inflater.inflate(R.layout.fragment_scanned_history, container, false)
        } else {
            inflater.inflate(R.layout.fragment_favorites, container, false)
        }
        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view exists at this point, so the null check in updateScanModeButtons passes and the
        // colours match the current mode.
        updateScanModeButtons()

        requireView().findViewById<LinearLayout>(R.id.layoutScanQRCode).setOnClickListener {
            (activity as MainActivity).setupBottomBarButtons(true)
            // The shared flag is set before switchToHome, so anything that reads
            // Common.varIsScanMode during the switch sees the new mode.
            Common.varIsScanMode = true
            (activity as MainActivity).switchToHome()
        }

        requireView().findViewById<LinearLayout>(R.id.layoutGenerateQRCode).setOnClickListener {
            (activity as MainActivity).setupBottomBarButtons(false)
            Common.varIsScanMode = false
            (activity as MainActivity).switchToHome()
        }

        // Set up the RecyclerView
        val recyclerView = view.findViewById<RecyclerView>(R.id.list_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(activity)

        // Load the codes
        val list = Common.getQRcodes(recyclerView.context, isHistory)

        // Create the adapter
        val adapter = ListAdapter(list)
        // The callback receives the tapped QRcode.
        adapter.onItemClick = {
            // Show the scanned text
            showScannedTextAlert(it)
        }
        // Three cases. A favourite in the history list is unmarked at once. A favourite in the
        // favourites list is unmarked only after the user confirms. A non-favourite is marked
        // straight away. In every case the same QRcode object is changed and then saved.
        adapter.onChangeFavorite = {
            // Toggle the favourite
            if (it.isFavorite) { // Already a favourite
                // This branch reloads by itself, and the reload at the end of the callback is
                // skipped because isHistory is true.
                if (isHistory) { // In the history list
                    it.isFavorite = false
                    Common.saveScannedQRcode(requireContext(), it, true)
                    // Show a message
                    Toast.makeText(
                        recyclerView.context,
                        getString(R.string.removed_from_favorite),
                        Toast.LENGTH_SHORT
                    ).show()
                    reloadData()
                } else { // In the favourites list
                    // Ask before removing it from the favourites
                    val alertDialogBuilder = AlertDialog.Builder(recyclerView.context)
                    alertDialogBuilder.setTitle(getString(R.string.delete))
                    // One listener serves both buttons, and which tells them apart, so No only
                    // lets the AlertDialog close itself.
                    val dialogClickListener =
                        DialogInterface.OnClickListener { _, which ->
                            // Remove it from the favourites
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                it.isFavorite = false
                                Common.saveScannedQRcode(requireContext(), it, true)
                                // Show a message
                                Toast.makeText(
                                    recyclerView.context,
                                    getString(R.string.removed_from_favorite),
                                    Toast.LENGTH_SHORT
                                ).show()
                                // This reload runs only after a Yes answer. The reload at the end
                                // of the callback has already run when the dialog was shown.
                                reloadData()
                            }
                        }
                    alertDialogBuilder.setPositiveButton(
                        getString(R.string.yes),
                        dialogClickListener
                    )
                    alertDialogBuilder.setNegativeButton(
                        getString(R.string.no),
                        dialogClickListener
                    )
                    val alertDialog = alertDialogBuilder.create()
                    alertDialog.show()
                }
            } else { // Not a favourite yet
                // In the history list no reload follows, so the row keeps its current data. In the
                // favourites list the reload below runs.
                it.isFavorite = true
                Common.saveScannedQRcode(requireContext(), it, true)
                // Show a message
                Toast.makeText(
                    recyclerView.context, getString(R.string.added_to_favorite),
                    Toast.LENGTH_SHORT
                ).show()
            }
            if (!isHistory)
                reloadData()
        }

        // Show the list
        recyclerView.adapter = adapter
        // The adapter is attached just above, so the ListAdapter cast inside reloadData holds for
        // this first fill.
        reloadData()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Page visibility is used as the signal to refresh. updateScanModeButtons tolerates a missing
     * view, but the requireView calls below need the view to exist whenever menuVisible is true.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)

        updateScanModeButtons()

        if (menuVisible) {
            // The nullable lookups with ?. let layouts that lack layoutViewContent pass without
            // error.
            requireView().findViewById<RelativeLayout?>(R.id.layoutViewContent)
                ?.visibility = View.GONE
            requireView().findViewById<RecyclerView?>(R.id.list_recycler_view)?.visibility =
                View.VISIBLE
            reloadData()
        }
    }

    /**
     * Returns without any change when there is no view or the layout has no btnScanQRCode.
     * Otherwise the active mode gets colorAccent and the other gets darkGray.
     */
    fun updateScanModeButtons() {
        val btnScanQRCode = view?.findViewById<ImageButton?>(R.id.btnScanQRCode)
        if (btnScanQRCode != null) {
            val picked_color = resources.getColor(R.color.colorAccent)
            val normal_color = resources.getColor(R.color.darkGray)

            // Colour the scan and create buttons for the mode
            if (Common.varIsScanMode) {
                // SRC_ATOP paints the colour only where the drawable is opaque, so the icon keeps
                // its shape.
                requireView().findViewById<ImageButton>(R.id.btnScanQRCode).drawable.setColorFilter(picked_color, PorterDuff.Mode.SRC_ATOP)
                requireView().findViewById<ImageButton>(R.id.btnGenerateQRCode).drawable.setColorFilter(normal_color, PorterDuff.Mode.SRC_ATOP)
                requireView().findViewById<TextView>(R.id.textViewScanQRCode).setTextColor(picked_color)
                requireView().findViewById<TextView>(R.id.textViewGenerateQRCode).setTextColor(normal_color)
            } else {
                requireView().findViewById<ImageButton>(R.id.btnScanQRCode).drawable.setColorFilter(normal_color, PorterDuff.Mode.SRC_ATOP)
                requireView().findViewById<ImageButton>(R.id.btnGenerateQRCode).drawable.setColorFilter(picked_color, PorterDuff.Mode.SRC_ATOP)
                requireView().findViewById<TextView>(R.id.textViewScanQRCode).setTextColor(normal_color)
                requireView().findViewById<TextView>(R.id.textViewGenerateQRCode).setTextColor(picked_color)
            }
        }
    }

    /**
     * Replaces the adapter's whole list with a fresh query and redraws every row. Because it calls
     * requireView, it throws if the fragment has no view.
     */
    fun reloadData() {
        if (requireView().findViewById<RecyclerView?>(R.id.list_recycler_view) != null) {
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.list_recycler_view)
            // Get the adapter
            val adapter = recyclerView.adapter as ListAdapter
            // Update the data and refresh the list
            val newData = Common.getQRcodes(requireContext(), isHistory)
            adapter.list = newData
            adapter.notifyDataSetChanged()

            // Tell when there is nothing to show
            if (newData.size == 0) {
                // The banner is shown only for an empty list. It is never hidden here on a
                // non-empty reload, only by the timer below.
                requireView().findViewById<RelativeLayout>(R.id.layoutNoData).visibility =
                    View.VISIBLE
                var strNoData = ""
                // Two flags pick the text. For example, isHistory false with scan mode false gives
                // no_favorites_for_created_qr_codes_.
                if (isHistory) {
                    strNoData = if (Common.varIsScanMode) {
                        getString(R.string.no_history_for_scanned_qr_codes_)
                    } else {
                        getString(R.string.no_history_for_created_qr_codes_)
                    }
                } else {
                    strNoData = if (Common.varIsScanMode) {
                        getString(R.string.no_favorites_for_scanned_qr_codes_)
                    } else {
                        getString(R.string.no_favorites_for_created_qr_codes_)
                    }
                }
                requireView().findViewById<TextView>(R.id.textViewNoData).setText(strNoData)
                // The banner hides after 3000 ms. The view? checks make the callback do nothing if
                // the view is gone by then. The no-argument Handler posts to the calling thread's
                // looper, which is the main thread here.
                Handler().postDelayed({
                    if (view?.findViewById<RelativeLayout?>(R.id.layoutNoData) != null) {
                        view?.findViewById<RelativeLayout>(R.id.layoutNoData)?.visibility =
                            View.GONE
                    }
                }, 3000)
            }
        }
    }

    /**
     * Builds a dialog from custom_dialog_layout. Because of setCancelable(false), back presses and
     * outside taps do not close it, so only the listeners close it.
     */
    fun showScannedTextAlert(qrCode: QRcode) {
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_dialog_layout)

        // TextView initialization and configuration
        val textViewName = dialog.findViewById<TextView>(R.id.textViewName)
        val textViewContent = dialog.findViewById<TextView>(R.id.textViewContent)
        textViewName.setText(qrCode.title)

        // ImageView initialization and configuration
        val imageViewQR = dialog.findViewById<ImageView>(R.id.imageViewQR)
        // The global mode decides what is shown, not the item. Scan mode shows qrCode.content as
        // text. Create mode shows the bitmap that Common.getImage returns for imageUrl.
        if (Common.varIsScanMode) {
            // Display result content
            imageViewQR.visibility = View.GONE
            textViewContent.visibility = View.VISIBLE
            textViewContent.setText(qrCode.content)
        } else {
            // Display generated QRCode
            imageViewQR.visibility = View.VISIBLE
            textViewContent.visibility = View.GONE
            imageViewQR.setImageBitmap(Common.getImage(qrCode.imageUrl))
        }

        // Button initialization and configuration
        val copyButton = dialog.findViewById<Button>(R.id.copyBtn)
        val cancelBtn = dialog.findViewById<TextView>(R.id.cancelBtn)
        val favoriteBtn = dialog.findViewById<Button>(R.id.favoriteBtn)
        val deleteBtn = dialog.findViewById<Button>(R.id.deleteBtn)
        val emailBtn = dialog.findViewById<Button>(R.id.emailBtn)
        val fullscreenBtn = dialog.findViewById<Button>(R.id.fullscreenBtn)
        val displayContentBtn = dialog.findViewById<Button>(R.id.displayContentBtn)

        // copy button click listener
        copyButton.setOnClickListener {
            // The copy puts qrCode.content on the clipboard in both modes, even when the dialog
            // shows only the image.
            val clipboard = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val copiedStr = qrCode.content
            val clip = ClipData.newPlainText("Scanned QRCode", copiedStr)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(context, getString(R.string.copied), Toast.LENGTH_SHORT).show()
        }

        // favorite button click listener
        favoriteBtn.setOnClickListener {
            // This button only ever sets the favourite. The list behind the dialog is not reloaded
            // here.
            qrCode.isFavorite = true
            Common.saveScannedQRcode(requireContext(), qrCode, true)
            Toast.makeText(
                context,
                getString(R.string.added_to_favorite),
                Toast.LENGTH_SHORT
            ).show()
        }

        // send email button click listener
        emailBtn.setOnClickListener {
            Common.sendEmail(requireContext(), qrCode)
        }

        // delete button click listener
        deleteBtn.setOnClickListener {
            // delete
            Common.deleteQRwith(requireContext(), qrCode.content, qrCode.isScanned)
            // The deletion above finds the code by its content and isScanned pair, not by its
            // object.
            Toast.makeText(
                context,
                getString(R.string.deleted),
                Toast.LENGTH_SHORT
            ).show()
            dialog.dismiss()

            // update list
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.list_recycler_view)
            // The list is rebuilt inline instead of through reloadData, so an empty result after a
            // delete does not show the no-data banner.
            val adapter = recyclerView.adapter as ListAdapter
            adapter.list = Common.getQRcodes(requireContext(), isHistory)
            adapter.notifyDataSetChanged()
        }

        // fullscreen button click listener
        fullscreenBtn.setOnClickListener(FullscreenButtonListener(this, qrCode, dialog))

        // Display content button click listener
        displayContentBtn.setOnClickListener(DisplayContentButtonListener(this, dialog, qrCode))

        cancelBtn.setOnClickListener(CancelButtonListener(dialog))
        // show is called last, after every listener is attached.
        dialog.show()
    }
}
