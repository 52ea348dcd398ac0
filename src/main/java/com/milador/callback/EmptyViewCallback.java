package com.milador.callback;

/**
 * Tells a list screen that its last row is gone, so it can show its empty view.
 */
public interface EmptyViewCallback {
    void showEmptyView();
}
