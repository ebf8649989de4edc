/*
 * Single no-argument callback; the implementer decides what work to run when it fires.
 */
package com.beldatro.util;

public interface OnLoadMoreListener {
    void onLoadMore();
}
