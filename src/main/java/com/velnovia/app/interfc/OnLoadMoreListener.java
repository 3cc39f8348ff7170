/*
 * Single callback with no parameters and no return value.
 */
package com.velnovia.app.interfc;

public interface OnLoadMoreListener {
    void onLoadMore();
}
