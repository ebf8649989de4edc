/*
 * Callback for a sold action, given the item position and view.
 */
package com.beldatro.util;

import android.view.View;

public interface MySoldClickListener {
    void onSoldClick(int position, View v);
}
