// Stand-in for the LRecyclerView library (com.github.jdsjlzx), which no registry serves: load-more callback.
package com.github.jdsjlzx.interfaces;

public interface OnLoadMoreListener {
    void onLoadMore();
}
