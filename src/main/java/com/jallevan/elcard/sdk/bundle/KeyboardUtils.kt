package com.jallevan.elcard.sdk.bundle

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {

  /**
   * Does nothing when no view in the activity has focus, since hiding needs a window token.
   */
  fun hideKeyboard(activity: Activity) {
    val imm = activity
      .getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager

    //Find the currently view that has focus in the view
    val view: View? = activity.currentFocus

    // If no view is focused, there is nothing to hide
    if (view == null) {
      return
    }
    // Hide the keyboard
    imm?.hideSoftInputFromWindow(view.windowToken, 0)
  }
}

fun Activity.hideKeyboard() = KeyboardUtils.hideKeyboard(this)
