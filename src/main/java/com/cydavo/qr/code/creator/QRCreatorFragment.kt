/*
 * Builds a QR code from a name plus URL, text or e-mail contents at one of three sizes, and also
 * reopens a saved code for editing. generateQRCode checks the fields for the chosen mode. When
 * BillingData grants access it calls processQrCode directly; otherwise it goes through a rewarded
 * ad, and the ad's reward callback calls processQrCode. processQrCode renders the bitmap and
 * stores both the record and the image through Common, then shows a result dialog, or during an
 * edit returns to the tab that opened the editor. displayCreatedQRCodeContent fills the form from
 * a saved code and sets isEditing and sourceTab, which backToSourceTab and setMenuVisibility
 * reset. A global layout listener on the activity's root shrinks the scroll view when the visible
 * display frame gets smaller, and onDestroyView removes that listener.
 */
package com.cydavo.qr.code.creator

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.creageek.segmentedbutton.SegmentedButton
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.cydavo.qr.code.creator.helpers.BillingData

import java.io.File
import java.util.Date

class QRCreatorFragment : Fragment() {

    private var configViewContainer: ViewGroup? = null

    internal var scrollView: ScrollView? = null
    private var segmentMode: SegmentedButton? = null
    private var segmentSize: SegmentedButton? = null

    private val BKG_IMAGE = 822
    private val LOGO_IMAGE = 379

    private var etName: EditText? = null
    internal var etContents: EditText? = null
    private var btCancel: Button? = null
    private var btEdit: Button? = null
    private var btGenerate: Button? = null

    /**
     * True while a saved code is open for editing. processQrCode passes it to saveScannedQRcode
     * and uses it to choose between a toast and the result dialog.
     */
    private var isEditing = false
    /**
     * Bottom tab index that backToSourceTab returns to. It is set by displayCreatedQRCodeContent.
     */
    private var sourceTab = 0
    private var isOpened = false
    /**
     * Pixel sizes, indexed by the position of the checked size segment.
     * displayCreatedQRCodeContent maps a size back the other way: 256 to 0, 512 to 1, and anything
     * else to 2.
     */
    private val SIZES = arrayOf(256, 512, 1024)

    private lateinit var mView: View

    companion object {
        fun newInstance() = QRCreatorFragment()

        /**
         * Returns a QRReaderCreator folder inside the first external media directory and creates
         * it if needed. A plain file with that name is deleted first so that mkdirs can create a
         * directory in its place.
         */
        fun publicContainer(context: Context): File {

            val externalDir =
                File(
                    context.externalMediaDirs[0],
                    "QRReaderCreator"
                )

            if (externalDir.exists() && !externalDir.isDirectory) {
                externalDir.delete()
            }

            externalDir.mkdirs()
            return externalDir
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_qrcreator, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Kept because processQrCode can run later from the ad reward callback, which passes no
        // view, and it finds the checked segments through this one.
        mView = view
        configViewContainer = view.findViewById(R.id.configViewContainer) as ViewGroup
        scrollView = view.findViewById(R.id.scrollView) as ScrollView
        etContents = view.findViewById(R.id.contents) as EditText
        etName = view.findViewById(R.id.name) as EditText
        segmentMode = view.findViewById(R.id.segmentedInput) as SegmentedButton
        segmentSize = view.findViewById(R.id.segmentedOutput) as SegmentedButton
        btGenerate = view.findViewById(R.id.generateBtn) as Button
        btCancel = view.findViewById(R.id.cancelBtn) as Button
        btEdit = view.findViewById(R.id.editBtn) as Button


        // The watcher is attached here and detached again in displayCreatedQRCodeContent while the
        // saved title is filled in, so that filling it does not reach Common.setScannerText.
        addNameTextChangeListerner()

        // set some defaults
        (view.findViewById(R.id.inputUrl) as RadioButton).isChecked = true
        // URL is the default mode, so the hint matches it until another segment is checked.
        etContents?.setHint("http://")
        (view.findViewById(R.id.output256) as RadioButton).isChecked = true

        // radio click listener for mode
        segmentMode?.onSegmentChecked { segment ->
            etContents?.setText(null)
            // Any mode change clears the contents first and then sets the hint for the new mode.
            // displayCreatedQRCodeContent relies on this order by setting the contents only after
            // it has chosen the mode.
            when (segment.id) {
                R.id.inputUrl -> {
                    etContents?.setHint("http://")
                }
                R.id.inputText -> {
                    etContents?.setHint(getString(R.string.please_enter_text_for_qr_code))
                }
                R.id.inputEmail -> {
                    etContents?.setHint(getString(R.string.please_enter_email_for_qr_code))
                }
            }
        }

        // create QR button
        btGenerate!!.setOnClickListener {
            generateQRCode(view)
        }

        // edit QR button
        btEdit!!.setOnClickListener {

            // The edit button has two states. While the fields are disabled, the first tap unlocks
            // them and relabels the button as Save; once they are enabled, a tap saves through
            // generateQRCode, just like the create button.
            if (!etName!!.isEnabled) {
                setEnableEditingControls(true)
                btEdit!!.text = getString(R.string.save)
                return@setOnClickListener
            }

            generateQRCode(view)
        }

        // cancel editing button
        btCancel!!.setOnClickListener {
            backToSourceTab()
        }


        // Re-layout the activity's root view whenever the contents field gains or loses focus
        etContents?.onFocusChangeListener =
            View.OnFocusChangeListener { v: View?, hasFocus: Boolean ->
                val rawView =
                    requireActivity().findViewById<View>(android.R.id.content) as ViewGroup
                // Invalidating the root child and requesting a layout pass makes the global layout
                // listener from setListenerToRootView run again with the new visible frame.
                val view = rawView.getChildAt(0)
                view.invalidate()
                view.requestLayout()
            }

        // Starts loading now so that an ad may be ready by the time a user without access taps
        // Generate.
        loadRewardAds()
        // after a recreate the activity's root has no child yet: wait until the view is attached
        view.post { setListenerToRootView() }
    }


    /**
     * When the page is hidden, an edit in progress is dropped and the create-mode buttons come
     * back, as in backToSourceTab but without switching tabs. Any focused field also loses its
     * keyboard.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)

        if (!menuVisible) {
            // cancel editing
            if (isEditing) {
                isEditing = false

                etName?.setText(null)
                etContents?.setText(null)

                btGenerate?.visibility = View.VISIBLE
                btCancel?.visibility = View.GONE
                btEdit?.visibility = View.GONE
            }

            if (etName?.isFocused == true)
                Common.hideKeyboard(requireContext(), etName!!)

            if (etContents?.isFocused == true)
                Common.hideKeyboard(requireContext(), etContents!!)

            // Asks the window to keep the soft keyboard hidden when it gains focus while this page
            // is not shown.
            activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        }
    }


    // MARK: Show Reward Ads
    private var mRewardedAd: RewardedAd? = null

    /**
     * The load result lands in mRewardedAd: the loaded ad on success and null on failure.
     * showRewardAds can therefore test readiness with a simple null check.
     */
    fun loadRewardAds() {
        var adRequest = AdRequest.Builder().build()
        RewardedAd.load(
            activity, "YOUR_REWARDED_AD_UNIT_ID", adRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d("TAG", adError.message)
                    mRewardedAd = null
                }

                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    Log.d("TAG", "Ad was loaded.")
                    mRewardedAd = rewardedAd
                }
            })
    }

    /**
     * processQrCode runs only from the reward callback, so an ad closed before the reward creates
     * no code. With no ad ready, the user gets the purchase prompt instead.
     */
    fun showRewardAds() {
        if (mRewardedAd != null) {
            mRewardedAd?.show(activity,
                OnUserEarnedRewardListener {
                    Log.d("TAG", "User earned the reward.")
                    processQrCode()
                })
            // a shown ad is spent, rewarded or not: load the next one
            mRewardedAd = null
            loadRewardAds()
        } else {
            Log.d("TAG", "The rewarded ad wasn't ready yet.")
            showFullAccessRequiredAlert()
        }
    }

    //************Listener to the EditText for name************
    val textWatcher = object : TextWatcher {

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            // Every change to the name is passed to Common.setScannerText, including clearing it
            // with setText(null).
            Common.setScannerText(s.toString())
        }

    }

    fun addNameTextChangeListerner() {
        etName?.addTextChangedListener(textWatcher)
    }

    fun removeNameTextChangeListerner() {
        etName?.removeTextChangedListener(textWatcher)
    }

    //                                      Code for size adjustment of edit text and Scroll View in Generate QR Section

    // the listener on the activity's root, removed with this fragment's view
    private var rootLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    override fun onDestroyView() {
        // The listener was added through the content child's observer. While attached, both views
        // share the window's ViewTreeObserver, so removing it through the content view detaches
        // the same listener.
        requireActivity().findViewById<View>(android.R.id.content).viewTreeObserver.removeOnGlobalLayoutListener(rootLayoutListener)
        super.onDestroyView()
    }

    /**
     * Reads the activity root's first child at call time, which is why onViewCreated runs it
     * through view.post.
     */
    fun setListenerToRootView() {
        val activityRoot = requireActivity().findViewById<View>(android.R.id.content) as ViewGroup
        val childAt = activityRoot.getChildAt(0)
        rootLayoutListener = object :
            ViewTreeObserver.OnGlobalLayoutListener {
            private var previousHeightDiffrence = 0

            override fun onGlobalLayout() {
                val rect = Rect()
                // displayHeight is the height of the visible frame, and heightDifference is how
                // much of the root child lies outside that frame.
                childAt.getWindowVisibleDisplayFrame(rect)
                val displayHeight =
                    rect.bottom - rect.top
                val height = childAt.height
                val heightDifference =
                    height - displayHeight.toLong()
                Log.d("TAG", "heightDifference is $heightDifference")
                // The scroll view is resized only when the difference has changed since the last
                // resize and exceeds 110 px. For example, with a child of 1920 px, a visible frame
                // of 1100 px and a density of 420 dpi, the difference is 820, 136 dp is 357 px,
                // and the scroll view becomes 1920 - 820 - 357 = 743 px tall.
                if (heightDifference != previousHeightDiffrence.toLong() && heightDifference > 110) {
                    val paramLL = scrollView!!.layoutParams as LinearLayout.LayoutParams
                    paramLL.height =
                        (height - heightDifference - convertDpToPixel(136f, requireContext())).toInt()
                    scrollView!!.layoutParams = paramLL
                    previousHeightDiffrence = heightDifference.toInt()
                }
                if (heightDifference < 110) {
                    if (etContents!!.isFocused) {
                        etContents!!.setText(etContents!!.text.toString())
                        isOpened = false
                    }
                }
            }
        }
        childAt.viewTreeObserver.addOnGlobalLayoutListener(rootLayoutListener)
    }

    /**
     * Multiplies by densityDpi / 160 (DENSITY_DEFAULT) and uses the system resources when the
     * context is null. For example, 136 dp at 480 dpi gives 408 px.
     */
    fun convertDpToPixel(dp: Float, context: Context?): Float {
        val resources: Resources
        resources =
            if (context != null) context.resources else Resources.getSystem()
        val metrics = resources.displayMetrics
        return dp * (metrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }

    /**
     * The inverse of convertDpToPixel: 408 px at 480 dpi gives 136 dp.
     */
    fun convertPixelsToDp(px: Float, context: Context?): Float {
        val resources: Resources
        resources =
            if (context != null) context.resources else Resources.getSystem()
        val metrics = resources.displayMetrics
        return px / (metrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }

    fun generateQRCode(view: View) {

        try {

            // The mode index is the checked segment's position: 0 for URL, 1 for text and 2 for
            // e-mail, the same order that the hints and displayCreatedQRCodeContent use.
            val selectedModeId = segmentMode!!.indexOfChild(view.findViewById(segmentMode!!.checkedRadioButtonId))

            val etNameLength = etName!!.text.length
            // The checks run in order: empty name, then empty contents with a message for each
            // mode, then the format check for URL and e-mail. Text mode accepts any contents that
            // are not empty.
            if (etNameLength == 0) {
                showNotificationInfo(requireContext().getString(R.string.please_enter_code_name))
                return
            }

            val etSourceLenght = etContents!!.text.length
            if (etSourceLenght == 0) {

                if (selectedModeId == 0) {
                    showNotificationInfo(getString(R.string.please_enter_valid_url))
                } else if (selectedModeId == 1) {
                    showNotificationInfo(getString(R.string.please_enter_text_for_qr_code))
                } else if (selectedModeId == 2) {
                    showNotificationInfo(getString(R.string.please_enter_email_for_qr_code))
                }
                return
            }


            if (selectedModeId == 0) {
                if (!Common.isValidURL(etContents!!.text.toString())) {
                    showNotificationInfo(requireContext().getString(R.string.please_enter_valid_url))
                    return
                }
            } else if (selectedModeId == 2) {
                if (!Common.isValidEmail(etContents!!.text.toString())) {
                    showNotificationInfo(requireContext().getString(R.string.please_enter_a_valid_email_))
                    return
                }
            }


            // Users with access skip the ad. Everyone else goes through showRewardAds, which calls
            // processQrCode only once the reward is earned.
            if (!BillingData.access_Granted) {
                showRewardAds()
            } else {
                processQrCode()
            }


        } catch (e: Exception) {
            // Any exception from the checks, from showing the ad or from a direct processQrCode
            // call ends in this one generic toast.
            Toast.makeText(activity, "Error occurred, please check your configs.", Toast.LENGTH_LONG).show()
        }

    }

    fun processQrCode() {
        // Reads the mode and size again through mView because this may run later from the ad
        // reward callback, which passes no view.
        val selectedModeId = segmentMode!!.indexOfChild(mView.findViewById(segmentMode!!.checkedRadioButtonId))
        val selectedSizeId = segmentSize!!.indexOfChild(mView.findViewById(segmentSize!!.checkedRadioButtonId))

        // generating the QR bitmap
        val qrBitmap = Common.generateQRcode(requireContext(), etContents!!.text.toString(), SIZES[selectedSizeId])

        //save image with unique id
        val filename = Common.getImageURL(requireContext())

        // get and save the QR data (an edited code keeps its star)
        val qrcode = QRcode(
            etName!!.text.toString(),
            selectedModeId,
            etContents!!.text.toString(),
            isEditing && Common.getAllHistory(requireContext()).any { it!!.title == etName!!.text.toString() && !it.isScanned && it.isFavorite },
            false,
            filename,
            Date(),
            SIZES[selectedSizeId]
        )

        // The record is saved before the image, and both use the same name from
        // Common.getImageURL, which ties the record to its bitmap file.
        Common.saveScannedQRcode(requireContext(), qrcode, isEditing)
        Common.saveImage(requireContext(), qrBitmap, filename)

        // if we are NOT editing, show the alert
        if (!isEditing) {
            showScannedTextAlert(qrcode)
        } else {
            Toast.makeText(activity, "Edited successfully!", Toast.LENGTH_LONG).show()
            backToSourceTab()
        }
    }

    /**
     * Puts the form back into create mode: it clears the editing flag and the fields and leaves
     * only Generate visible. The activity must be a MainActivity, or the cast throws.
     */
    fun backToSourceTab() {

        isEditing = false
        (activity as MainActivity).selectBottomTabItem(sourceTab)

        etName?.setText(null)
        etContents?.setText(null)

        btGenerate?.visibility = View.VISIBLE
        btCancel?.visibility = View.GONE
        btEdit?.visibility = View.GONE
    }


    /**
     * Choosing Cancel clears the name, so the next tap on Generate stops at the empty-name check.
     */
    fun showFullAccessRequiredAlert() {
        val alertDialog = AlertDialog.Builder(context)
        alertDialog.setTitle(getString(R.string.full_version_is_required_))
        alertDialog.setMessage(getString(R.string.please_buy_full_version_to_continue))
        alertDialog.setPositiveButton(getString(R.string.buy)) { dialog: DialogInterface?, id: Int ->
            // go to payment
            (activity as MainActivity).purchaseFullAccess()

        }
        alertDialog.setNegativeButton(getString(R.string.cancel)) { dialog: DialogInterface?, id: Int ->
            etName?.setText("")
        }
        val alert: AlertDialog = alertDialog.create()
        alert.show()
    }


    /**
     * setCancelable(false) means only the cancel, delete, fullscreen and display-content buttons
     * close the dialog. The favorite, e-mail, delete and fullscreen actions reload the stored
     * record through Common.getSavedQRcode before acting on it.
     */
    fun showScannedTextAlert(qr: QRcode) {

        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_dialog_layout)

        val textViewName = dialog.findViewById(R.id.textViewName) as TextView
        textViewName.text = qr.title

        val imageViewQR = dialog.findViewById(R.id.imageViewQR) as ImageView
        // Loads the bitmap that processQrCode saved under this record's imageUrl just before the
        // dialog opened.
        imageViewQR.setImageBitmap(Common.getImage(qr.imageUrl))

        val btCopy = dialog.findViewById(R.id.copyBtn) as Button
        btCopy.visibility = View.GONE

        val btCancel = dialog.findViewById(R.id.cancelBtn) as TextView
        val btFavorite = dialog.findViewById(R.id.favoriteBtn) as Button
        val btDelete = dialog.findViewById(R.id.deleteBtn) as Button
        val btEmail = dialog.findViewById(R.id.emailBtn) as Button
        val btFullscreen = dialog.findViewById(R.id.fullscreenBtn) as Button
        val btDisplayContent = dialog.findViewById(R.id.displayContentBtn) as Button

        val seperatorCopy = dialog.findViewById(R.id.seperatorCopy) as View
        seperatorCopy.visibility = View.GONE

        // favorite button
        btFavorite.setOnClickListener {
            val scannedQRcode = Common.getSavedQRcode(requireContext(), qr)
            scannedQRcode.isFavorite = true
            // The record is saved again with true as the third argument, the same value
            // processQrCode passes when isEditing is set.
            Common.saveScannedQRcode(requireContext(), scannedQRcode, true)
            Toast.makeText(context, getString(R.string.added_to_favorite), Toast.LENGTH_SHORT).show()
        }

        // send email
        btEmail.setOnClickListener {
            val scannedQRcode = Common.getSavedQRcode(requireContext(), qr)
            Common.sendEmail(requireContext(), scannedQRcode)
        }

        // delete button
        btDelete.setOnClickListener {
            val scannedQRcode = Common.getSavedQRcode(requireContext(), qr)
            // Deletes by the record's content and isScanned flag, then clears the form so the
            // deleted code is not sitting in the fields.
            Common.deleteQRwith(requireContext(), scannedQRcode.content, scannedQRcode.isScanned)

            etName!!.setText(null)
            etContents!!.setText(null)

            Toast.makeText(context, getString(R.string.deleted), Toast.LENGTH_SHORT).show()
            dialog.dismiss()
        }

        // fullscreen button
        btFullscreen.setOnClickListener {

            // disable ads if purchased
            if (!BillingData.access_Granted) {
                (activity as MainActivity).showFullscreenAd()
            }

            val scannedQRcode = Common.getSavedQRcode(requireContext(), qr)

            FullscreenQRCodeFragment.show(scannedQRcode, requireActivity())
            dialog.dismiss()
        }

        // display content button
        btDisplayContent.setOnClickListener {
            dialog.dismiss()
        }

        // dismiss alert button
        btCancel.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()

    }

    private fun showNotificationInfo(message: String) {
        val alertDialog = AlertDialog.Builder(context)
        alertDialog.setTitle(message)
        alertDialog.setPositiveButton("Ok") { dialog: DialogInterface?, id: Int -> }
        val alert: AlertDialog = alertDialog.create()
        alert.show()
    }


    /**
     * Removes the name watcher while the title is set, so Common.setScannerText is not called. The
     * mode is chosen by testing for a URL first, then an e-mail, with text as the fallback. The
     * contents are set after the mode because a mode change clears them. The fields start disabled
     * until Edit is tapped.
     */
    fun displayCreatedQRCodeContent(qrCode: QRcode, tab: Int) {

        //set name and content
        removeNameTextChangeListerner()
        etName?.setText(qrCode.title)

        if (Common.isValidURL(qrCode.content)) {
            (segmentMode?.getChildAt(0) as RadioButton).isChecked = true
        } else if (Common.isValidEmail(qrCode.content)) {
            (segmentMode?.getChildAt(2) as RadioButton).isChecked = true
        } else {
            (segmentMode?.getChildAt(1) as RadioButton).isChecked = true
        }
        // after the mode: a change of mode clears the contents
        etContents?.setText(qrCode.content)


        // set size of QR code
        if (qrCode.sizeQR == 256) {
            (segmentSize?.getChildAt(0) as RadioButton).isChecked = true
        } else if (qrCode.sizeQR == 512) {
            (segmentSize?.getChildAt(1) as RadioButton).isChecked = true
        } else {
            (segmentSize?.getChildAt(2) as RadioButton).isChecked = true
        }

        btGenerate?.visibility = View.GONE
        btCancel?.visibility = View.VISIBLE
        btEdit?.visibility = View.VISIBLE
        btEdit?.setText(R.string.edit)

        setEnableEditingControls(false)
        isEditing = true
        sourceTab = tab

        addNameTextChangeListerner()
    }

    /**
     * Enables or disables both text fields and every child segment of the size and mode controls
     * together.
     */
    fun setEnableEditingControls(enable: Boolean) {

        etName?.isEnabled = enable
        etContents?.isEnabled = enable

        for (i in 0 until segmentSize!!.childCount) {
            segmentSize!!.getChildAt(i).isEnabled = enable
        }


        for (i in 0 until segmentMode!!.childCount) {
            segmentMode!!.getChildAt(i).isEnabled = enable
        }
    }
}

/**
 * Smoothly scrolls so that the bottom of the last child, plus bottom padding, is visible.
 */
fun ScrollView.scrollToBottom() {
    // Needs at least one child: with none, getChildAt returns null and reading bottom throws.
    val lastChild = getChildAt(childCount - 1)
    val bottom = lastChild.bottom + paddingBottom
    // delta is how far the content's bottom edge lies below the viewport's bottom, and a negative
    // value scrolls up. For example, a last child bottom of 1500, padding of 20, scrollY of 300
    // and height of 1000 give 1520 - 1300 = 220.
    val delta = bottom - (scrollY + height)
    smoothScrollBy(0, delta)
}
