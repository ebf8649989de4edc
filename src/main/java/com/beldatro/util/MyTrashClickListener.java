/*
 * Callback for a trash action, given the item position and tapped view.
 */
package com.beldatro.util;

import android.view.View;

public interface MyTrashClickListener {
    void onTrashClick(int position, View v);
}
