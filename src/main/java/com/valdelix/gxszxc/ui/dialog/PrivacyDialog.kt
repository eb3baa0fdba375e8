/*
 * Modal dialog asking the user to accept the user agreement and privacy policy. initView binds the
 * text view and both buttons and sends button clicks to a listener. handleLogic stops the dialog
 * from being cancelled and builds the body text with clickable titles that open
 * PrivacyWebActivity. The listener is lateinit, so setOnConfirmClickListener must be called before
 * a button is tapped, or access throws. initLink writes to detail, so it relies on initView having
 * run first.
 */
package com.valdelix.gxszxc.ui.dialog

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.valdelix.gxszxc.R
import com.valdelix.gxszxc.ui.dialog.base.BaseDialog
import com.valdelix.gxszxc.ui.web.PrivacyWebActivity

/**
 * 用户协议与隐私政策确认框
 */
class PrivacyDialog(private val mContext: Context) :
    BaseDialog(mContext, R.style.PrivacyDialog) {

    private lateinit var detail: TextView
    private lateinit var confirm: Button
    private lateinit var cancel: Button
    private lateinit var listener: OnConfirmClickListener

    override fun getLayoutId(): Int {
        return R.layout.dialog_privacy
    }

    override fun initView() {
        detail = findViewById(R.id.privacy_detail)
        confirm = findViewById(R.id.privacy_confirm)
        cancel = findViewById(R.id.privacy_cancel)

        confirm.setOnClickListener { listener.onConfirmClick() }
        cancel.setOnClickListener { listener.onCancelClick() }
    }

    override fun handleLogic() {
        // Neither outside touches nor cancel requests close the dialog, so the user must answer
        // through a button or the back handler below.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        initLink()
    }

    private fun initLink() {
        val userAgreement = "《壮美乡村用户协议与隐私政策》"
        val des =
            "根据最新的法律要求，我们更新了用户协议与隐私政策，根据您使用的具体服务和功能，合法合规对您的个人信息进行收集、使用。请您仔细阅读《壮美乡村用户协议与隐私政策》，并确认了解我们对您的个人信息处理原则包括\n" +
                    "1、我们如何收集和使用您的个人信息；\n" +
                    "2、我们如何保存管理您的个人信息；\n" +
                    "3、个人信息安全保护措施；\n" +
                    "4、关于协议更新；\n" +
                    "5、未成年人使用条款；\n" +
                    "6、关于争议解决；\n\n" +
                    "如您同意使用《壮美乡村用户协议与隐私政策》，请点击同意后使用我们的产品和服务。"
        // The title appears twice in des, and the loop records the start offset of both matches
        // here.
        val clickIndex = ArrayList<Int>()
        var from = 0
        var index = des.indexOf(userAgreement, from)
        while (index != -1) {
            from += index + userAgreement.length
            clickIndex.add(index)
            index = des.indexOf(userAgreement, from)
        }
        val spannedUserAgreement = SpannableStringBuilder(des)
        val userAgreementLength: Int = userAgreement.length
        if (clickIndex.size > 0) {
            for (i in clickIndex.indices) {
                val clickableSpan: ClickableSpan = object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        PrivacyWebActivity.startActivity(context)
                    }
                }
                // Each span runs from a start offset to that offset plus the title length.
                // Exclusive bounds keep text inserted at either edge outside the link.
                spannedUserAgreement.setSpan(
                    clickableSpan,
                    clickIndex[i],
                    clickIndex[i] + userAgreementLength,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        detail.text = spannedUserAgreement
        // Without LinkMovementMethod, the TextView does not pass taps on to the ClickableSpans.
        detail.movementMethod = LinkMovementMethod.getInstance()
    }

    fun setOnConfirmClickListener(listener: OnConfirmClickListener) {
        this.listener = listener
    }

    interface OnConfirmClickListener {
        fun onConfirmClick()
        fun onCancelClick()
    }

    /**
     * Back press closes the dialog and finishes the host by casting mContext to AppCompatActivity,
     * which throws for any other kind of context.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        dismiss()
        (mContext as AppCompatActivity).finish()
    }
}
