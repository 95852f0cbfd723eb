/*
 * Shows a full-width verification-code dialog pinned to the bottom of the screen. The nested
 * Builder inflates the layout and wires three handlers to the hosting CardRepayActivity: closing
 * the dialog, requesting a new code, and paying once the code is complete. It also starts a
 * 60-second countdown that keeps the resend button disabled. The Builder's context must be a
 * CardRepayActivity, or the casts in those handlers throw when they fire.
 */
package com.telveria.creditcard.dialog

import android.app.Dialog
import android.app.Service
import android.content.Context
import android.os.CountDownTimer
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

import com.telveria.creditcard.R
import com.telveria.creditcard.view.mgr.CardRepayActivity
import com.telveria.creditcard.widget.VerificationCodeView

import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColor

class DialogHLMCaptcha(context: Context?, themeResId: Int) : Dialog(context, themeResId) {
    /**
     * Window attributes are changed only after super.show(), once the dialog window is set up for
     * display.
     */
    override fun show() {
        super.show()
        val window = getWindow()
        val layoutParams = window!!.attributes
        layoutParams.gravity = Gravity.BOTTOM
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
        // Clearing the decor view's padding lets the MATCH_PARENT width reach both screen edges.
        window.decorView.setPadding(0, 0, 0, 0)
        window.attributes = layoutParams
    }

    /**
     * 打开键盘
     */
    fun openKeyBord(mContext : Context){
        val inputManager = (getContext().getSystemService(Context.INPUT_METHOD_SERVICE)) as InputMethodManager
        inputManager.showSoftInput(null, InputMethodManager.SHOW_FORCED)
        // toggleSoftInput flips the keyboard's current state, so it hides a keyboard that is
        // already showing.
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    fun closeKeyBord(mEditText : EditText){


    }


    /**
     * Each Builder owns a single countdown timer and a single inflated layout, and the dialog's
     * handlers share both.
     */
    class Builder(private val mContext : Context) {

        /**
         * Stays null until create() inflates the layout; startTimer and the timer callbacks use !!
         * on it, so they throw if they run first.
         */
        var dialogLayoutView : View? = null

        fun create() : DialogHLMCaptcha {
            val dialog = DialogHLMCaptcha(mContext, R.style.dialogStyle)
            val inflater = mContext.getSystemService(Service.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            dialogLayoutView = inflater.inflate(R.layout.dialog_huanlema_captcha, null)
            dialog.addContentView(dialogLayoutView, ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            val imm = mContext.getSystemService(Service.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                    InputMethodManager.HIDE_IMPLICIT_ONLY)
            //关闭对话框
            dialogLayoutView!!.findViewById<ImageView>(R.id.iv_dismiss).onClick {
                val imm = mContext.getSystemService(Service.INPUT_METHOD_SERVICE) as InputMethodManager
                // The button's window token identifies the dialog window, which is what
                // hideSoftInputFromWindow needs to close the keyboard there.
                imm.hideSoftInputFromWindow(dialogLayoutView!!.findViewById<Button>(R.id.tv_get_captcha).windowToken, 0)
                dialog.dismiss()
            }
            //重新获取验证码
            dialogLayoutView!!.findViewById<Button>(R.id.tv_get_captcha).onClick {
                (mContext as CardRepayActivity).getCaptcha("")
            }


            dialogLayoutView!!.findViewById<VerificationCodeView>(R.id.verificationcodeview).setOnCodeFinishListener(object : VerificationCodeView.OnCodeFinishListener {

                // Throws if the view reports a null code; otherwise the completed code goes
                // straight to pay().
                override fun onComplete(content: String?) {
                    (mContext as CardRepayActivity).pay(content!!)
                }
            })
            startTimer()
            dialog.setContentView(dialogLayoutView)
            dialog.setCanceledOnTouchOutside(true)
            return dialog
        }


        /**
         * Runs for 60000 ms and ticks every 1000 ms. With 59000 ms left, the button reads 59
         * followed by 秒; integer division truncates partial seconds.
         */
        private val countDownTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                dialogLayoutView!!.findViewById<Button>(R.id.tv_get_captcha).text = (millisUntilFinished / 1000).toString() + "秒"
            }
            override fun onFinish() {
                dialogLayoutView!!.findViewById<Button>(R.id.tv_get_captcha).text = "重新发送"
                dialogLayoutView!!.findViewById<Button>(R.id.tv_get_captcha).isEnabled = true
                dialogLayoutView!!.findViewById<Button>(R.id.tv_get_captcha).textColor = 0xff619cff.toInt()
            }
        }

        /**
         * Disables and greys out the resend button while the countdown runs; onFinish re-enables
         * it and restores its colour.
         */
        fun startTimer(){
            countDownTimer.start()
            dialogLayoutView!!.findViewById<Button>(R.id.tv_get_captcha).isEnabled = false
            dialogLayoutView!!.findViewById<Button>(R.id.tv_get_captcha).textColor = 0xffd2d2d2.toInt()
        }

    }
}
