/*
 * Shows a help screen with two contact IDs: tapping one opens a chat with the first ID after a
 * confirmation dialog, and tapping the other copies the second ID to the clipboard. The companion
 * constants feed both the on-screen labels and the actions, so changing one keeps the text and the
 * link in step.
 */
package com.welrotix.photoutil.ui.info

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import com.welrotix.photoutil.R
import com.welrotix.photoutil.ui.widget.TipsDialog
import com.welrotix.photoutil.utils.Utils
import com.zh.mvvmcore.base.BaseFragment

class Help : BaseFragment() {

    override fun layoutId(): Int = R.layout.help

    companion object{
        val QQ_NUMBER = "100000000"
        val WX_NUMBER = "wxid_example0000"
    }

    override fun initView() {
        requireView().findViewById<TextView>(R.id.tvQQ).text = QQ_NUMBER
        requireView().findViewById<TextView>(R.id.tvWX).text = WX_NUMBER

        requireView().findViewById<TextView>(R.id.tvOpenQQ).setOnClickListener {
            // The dialog is shown before its title, text and listeners are set, so those setters
            // act on an already visible dialog.
            val tipsDialog = TipsDialog(requireContext())
            tipsDialog.show()
            tipsDialog.setTitle("打开QQ")
            tipsDialog.setTipsContent("你确定打开QQ吗？")
            tipsDialog.setLeftClickListener {
                return@setLeftClickListener false
            }
            tipsDialog.setRightClickListener {
                try {
                    // When the package is not installed, a toast appears and the website opens
                    // instead of the chat link.
                    if (Utils.checkApkExist(requireContext(), "com.tencent.mobileqq")) {
                        val qqUri =
                            Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=$QQ_NUMBER")
                        val qqIntent = Intent(Intent.ACTION_VIEW, qqUri)
                        startActivity(qqIntent)
                    } else {
                        show("请先安装QQ")
                        Utils.openWeb(requireContext(), "https://im.qq.com")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    show("打开回话失败")
                }
                // Dismissal runs on every path: chat opened, app missing, or exception caught.
                tipsDialog.dismiss()
                return@setRightClickListener true
            }
        }

        requireView().findViewById<TextView>(R.id.tvCopyWx).setOnClickListener{
            val clipboard = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // "Label" is only the clip's description; the copied text is WX_NUMBER.
            clipboard.setPrimaryClip(ClipData.newPlainText("Label", WX_NUMBER))
            show("已复制到剪切板")
        }
    }

    override fun initData() {
    }

}
