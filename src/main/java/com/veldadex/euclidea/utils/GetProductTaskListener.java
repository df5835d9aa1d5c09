/*
 * Completion callback that GetProductsTask calls on the main thread.
 */
package com.veldadex.euclidea.utils;

public interface GetProductTaskListener {
    void onTaskComplete();
}
