/*
 * A PopupWindow built from a content view and a size, adding nothing else.
 */
package com.jallevo.app.qqk.view

import android.view.View
import android.widget.PopupWindow

class CustomPopupWindow(contentView: View, width: Int, height: Int) : PopupWindow(contentView, width, height)
