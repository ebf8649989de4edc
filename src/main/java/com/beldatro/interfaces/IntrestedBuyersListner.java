/*
 * Callback reporting a click on a list item's position and view.
 */
package com.beldatro.interfaces;

import android.view.View;

public interface IntrestedBuyersListner {
    void onClick(int position, View v);
}
