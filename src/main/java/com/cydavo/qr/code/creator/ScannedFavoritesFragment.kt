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
        fun newInstance(isHistory: Boolean = false) = ScannedFavoritesFragment().apply {
            this.isHistory = isHistory
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val layout = if (isHistory) {
            inflater.inflate(R.layout.fragment_scanned_history, container, false)
        } else {
            inflater.inflate(R.layout.fragment_favorites, container, false)
        }
        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        updateScanModeButtons()

        requireView().findViewById<LinearLayout>(R.id.layoutScanQRCode).setOnClickListener {
            (activity as MainActivity).setupBottomBarButtons(true)
            Common.varIsScanMode = true
            (activity as MainActivity).switchToHome()
        }

        requireView().findViewById<LinearLayout>(R.id.layoutGenerateQRCode).setOnClickListener {
            (activity as MainActivity).setupBottomBarButtons(false)
            Common.varIsScanMode = false
            (activity as MainActivity).switchToHome()
        }

        // 获取RecyclerView并设置相关属性
        val recyclerView = view.findViewById<RecyclerView>(R.id.list_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(activity)

        // 获取数据
        val list = Common.getQRcodes(recyclerView.context, isHistory)

        // 创建并设置适配器
        val adapter = ListAdapter(list)
        adapter.onItemClick = {
            // 显示扫描的文本
            showScannedTextAlert(it)
        }
        adapter.onChangeFavorite = {
            // 切换收藏状态
            if (it.isFavorite) { // 如果已经是收藏夹中的项目
                if (isHistory) { // 在“扫描历史”界面下
                    it.isFavorite = false
                    Common.saveScannedQRcode(requireContext(), it, true)
                    // 显示提示消息
                    Toast.makeText(
                        recyclerView.context,
                        getString(R.string.removed_from_favorite),
                        Toast.LENGTH_SHORT
                    ).show()
                    reloadData()
                } else { // 在其他界面下
                    // 创建对话框，询问是否将其移出收藏夹
                    val alertDialogBuilder = AlertDialog.Builder(recyclerView.context)
                    alertDialogBuilder.setTitle(getString(R.string.delete))
                    val dialogClickListener =
                        DialogInterface.OnClickListener { _, which ->
                            // 移出收藏夹
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                it.isFavorite = false
                                Common.saveScannedQRcode(requireContext(), it, true)
                                // 显示提示消息
                                Toast.makeText(
                                    recyclerView.context,
                                    getString(R.string.removed_from_favorite),
                                    Toast.LENGTH_SHORT
                                ).show()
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
            } else { // 如果不是收藏夹中的项目
                it.isFavorite = true
                Common.saveScannedQRcode(requireContext(), it, true)
                // 显示提示消息
                Toast.makeText(
                    recyclerView.context, getString(R.string.added_to_favorite),
                    Toast.LENGTH_SHORT
                ).show()
            }
            if (!isHistory)
                reloadData()
        }

        // 显示列表
        recyclerView.adapter = adapter
        reloadData()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)

        updateScanModeButtons()

        if (menuVisible) {
            requireView().findViewById<RelativeLayout?>(R.id.layoutViewContent)
                ?.visibility = View.GONE
            requireView().findViewById<RecyclerView?>(R.id.list_recycler_view)?.visibility =
                View.VISIBLE
            reloadData()
        }
    }

    fun updateScanModeButtons() {
        val btnScanQRCode = view?.findViewById<ImageButton?>(R.id.btnScanQRCode)
        if (btnScanQRCode != null) {
            val picked_color = resources.getColor(R.color.colorAccent)
            val normal_color = resources.getColor(R.color.darkGray)

            // 更新底部栏的按钮颜色
            if (Common.varIsScanMode) {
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

    fun reloadData() {
        if (requireView().findViewById<RecyclerView?>(R.id.list_recycler_view) != null) {
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.list_recycler_view)
            // 获取适配器
            val adapter = recyclerView.adapter as ListAdapter
            // 更新数据并刷新列表
            val newData = Common.getQRcodes(requireContext(), isHistory)
            adapter.list = newData
            adapter.notifyDataSetChanged()

            // 无数据提示
            if (newData.size == 0) {
                requireView().findViewById<RelativeLayout>(R.id.layoutNoData).visibility =
                    View.VISIBLE
                var strNoData = ""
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
                Handler().postDelayed({
                    if (view?.findViewById<RelativeLayout?>(R.id.layoutNoData) != null) {
                        view?.findViewById<RelativeLayout>(R.id.layoutNoData)?.visibility =
                            View.GONE
                    }
                }, 3000)
            }
        }
    }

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
            val clipboard = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val copiedStr = qrCode.content
            val clip = ClipData.newPlainText("Scanned QRCode", copiedStr)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(context, getString(R.string.copied), Toast.LENGTH_SHORT).show()
        }

        // favorite button click listener
        favoriteBtn.setOnClickListener {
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
            Toast.makeText(
                context,
                getString(R.string.deleted),
                Toast.LENGTH_SHORT
            ).show()
            dialog.dismiss()

            // update list
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.list_recycler_view)
            val adapter = recyclerView.adapter as ListAdapter
            adapter.list = Common.getQRcodes(requireContext(), isHistory)
            adapter.notifyDataSetChanged()
        }

        // fullscreen button click listener
        fullscreenBtn.setOnClickListener(FullscreenButtonListener(this, qrCode, dialog))

        // Display content button click listener
        // 显示内容按钮的点击事件监听
        displayContentBtn.setOnClickListener(DisplayContentButtonListener(this, dialog, qrCode))

        cancelBtn.setOnClickListener(CancelButtonListener(dialog))
        dialog.show()
    }
}
