/*
 * Validates text typed into EditText fields and reports problems as toasts shown through the
 * application held by PassManager.instance. Every check passes its field through isEmptyText,
 * where text that is null or only spaces and control characters counts as empty. getTrimmedText
 * supplies the compared values, and a check shows a toast only when its isShowToast flag is true.
 * hideKeyboard is a separate helper for closing the soft keyboard of the focused view.
 */
package com.evrario.pass.ui.util

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import com.evrario.pass.ui.PassManager
import com.evrario.pass.ui.R

internal class InputUtils {
    companion object {
        fun isEmptyText(text: EditText?): Boolean {
            // Trimming drops every character up to ' ', so a field holding "  \t" counts as empty
            // just like a null field.
            return text == null || text.text == null || text.text.length == 0 || TextUtils.isEmpty(
                text.text.toString().trim { it <= ' ' })
        }

        /**
         * Checks run in a fixed order: new password empty, then confirmation empty, then mismatch.
         * Only the first failure gets a toast, and the method returns false.
         */
        fun validatePasswords(
            newEditText: EditText,
            confirmEditText: EditText,
            isShowToast: Boolean
        ): Boolean {
            if (isEmptyText(newEditText)) {
                if (isShowToast) showShortToast(R.string.please_input_new_pwd)
                return false
            }
            if (isEmptyText(confirmEditText)) {
                if (isShowToast) showShortToast(R.string.please_confirm_new_pwd)
                return false
            }
            // Both sides are trimmed, so "abc " and "abc" count as matching.
            if (getTrimmedText(confirmEditText) != getTrimmedText(newEditText)) {
                if (isShowToast) showShortToast(R.string.two_pwd_differ_tips)
                return false
            }
            return true
        }

        /**
         * Unlike validatePasswords, this returns true on failure (the field is empty).
         */
        fun isVcodeEmpty(editText: EditText, isShowToast: Boolean): Boolean {
            if (isEmptyText(editText)) {
                if (isShowToast) showShortToast(R.string.vcode_null_tips)
                return true
            }
            return false
        }

        fun isAccountEmpty(editText: EditText, isShowToast: Boolean): Boolean {
            if (isEmptyText(editText)) {
                if (isShowToast) showShortToast(R.string.account_null_tips)
                return true
            }
            return false
        }

        fun isValidPhone(editText: EditText, isShowToast: Boolean): Boolean {
            val accountStr = getTrimmedText(editText)

            // Any trimmed text of exactly 11 characters passes; for example, "  12345678901 "
            // trims to 11 characters and is accepted.
            if (TextUtils.isEmpty(accountStr) || accountStr.length != 11) {
                if (isShowToast) showShortToast(R.string.please_input_phone)
                return false
            }
            return true
        }

        fun showShortToast(msgResourceId: Int) {
            Toast.makeText(
                PassManager.instance.application,
                PassManager.instance.application.getString(msgResourceId),
                Toast.LENGTH_SHORT
            ).show()
        }

        fun showLongToast(msgResourceId: Int) {
            Toast.makeText(
                PassManager.instance.application,
                PassManager.instance.application.getString(msgResourceId),
                Toast.LENGTH_LONG
            ).show()
        }

        fun showToast(msg: String) {
            Toast.makeText(PassManager.instance.application, msg, Toast.LENGTH_SHORT).show()
        }

        fun getTrimmedText(editText: EditText): String {
            return when (isEmptyText(editText)) {
                true -> ""
                else -> editText.text.toString().trim { it <= ' ' }
            }
        }

        fun hideKeyboard(activity: Activity?) {
            // With no activity, no focused view or no window token, the method returns quietly.
            if (activity == null || activity.currentFocus == null || activity.currentFocus!!.windowToken == null) {
                return
            }
            val inputManager =
                activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (inputManager.isActive) {
                // HIDE_NOT_ALWAYS asks the input method to hide itself.
                inputManager.hideSoftInputFromWindow(activity.currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
    }
}
