/*
 * Gives fragments one call that shows or hides the soft keyboard for a given view.
 */
package com.tikle.sysabexGollerCepte.component

import android.app.Fragment
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

abstract class BaseFragment : Fragment() {

    fun softKeyboardShowed(view: View, show: Boolean) {
        val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Showing works on a focused view; hiding goes through the view's window token, so the
        // view must be attached.
        if (show) inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        else inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
