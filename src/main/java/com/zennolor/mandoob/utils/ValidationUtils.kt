package com.zennolor.mandoob.utils

import android.widget.EditText

/**
 * Each check shows its message as the field's error and returns false when it fails.
 */
object ValidationUtils {

    /**
     * The caller has already found the required field empty; the message is shown on it.
     */
    fun emptyValidation(editText: EditText, message: String): Boolean {
        // Always false, so a check can return its result directly.
        editText.error = message
        editText.requestFocus()
        return false
    }

    /** The error is shown on the confirmation field. */
    fun checkMatch(password: EditText, confirm: EditText, message: String): Boolean {
        // Plain text comparison: case and spaces count.
        if (password.text.toString() == confirm.text.toString()) {
            return true
        }
        confirm.error = message
        confirm.requestFocus()
        return false
    }

    fun checkPassSize(editText: EditText, message: String, size: Int): Boolean {
        // Length in characters; a text of exactly size passes.
        if (editText.text.length >= size) {
            return true
        }
        editText.error = message
        editText.requestFocus()
        return false
    }
}
