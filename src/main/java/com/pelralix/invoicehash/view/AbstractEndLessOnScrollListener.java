/*
 * Calls onLoadMore with the next page number when a list managed by a LinearLayoutManager is
 * scrolled to its end. It then waits for the item count to grow before it can fire again.
 */
package com.pelralix.invoicehash.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class AbstractEndLessOnScrollListener extends RecyclerView.OnScrollListener {
private int previousTotal = 0;      // 总的条目数量
private boolean loading = true;     // 是刷新还是加载
private int currentPage = 1;        // 第几页

private int firstVisibleItem, visibleItemCount, totalItemCount;      // 第一个可见条目位置   可见条目总数  总条目

    private LinearLayoutManager mLinearLayoutManager;

    public AbstractEndLessOnScrollListener(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = mLinearLayoutManager.getItemCount();
        firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

        // The flag clears only when the count rises above the last recorded total, meaning the
        // requested page has arrived. A smaller count is recorded and the listener keeps waiting.
        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;

            } else if (totalItemCount < previousTotal) {    // 条目减少（如刷新后），记录新的总数
                previousTotal = totalItemCount;
                loading = true;
            }
        }

        // Fires once the items from the first visible one onward all fit on screen. For example,
        // 20 items with 8 visible and the first at 12 gives 20-8=12<=12.
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem)) {    // 滑动到底部

            currentPage++;      // 下次加载的页数
            onLoadMore(currentPage);        // 加载下一页数据
            loading = true;     // 设置标志位 加载
        }
    }

    public abstract void onLoadMore(int currentPage);
}
