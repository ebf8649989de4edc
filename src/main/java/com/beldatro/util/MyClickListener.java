/*
 * Callback that receives the adapter position and view of a clicked item.
 */
package com.beldatro.util;

import android.view.View;

public interface MyClickListener {
    void onItemClick(int position, View v);
}
