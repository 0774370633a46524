/*
 * Base for IRecyclerView load-more listeners that tracks paging state and drives the load-more
 * footer. Subclasses implement onLoadMore. After each page arrives they call dataLoaded with its
 * pagination meta, which compares page × limit against count. canLoadData then reports whether
 * another request may start, based on the shared mLoadingStatus field.
 */
package org.lanvalio.chaaps.util.recyclerViewUtil;

import android.view.View;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;

import org.lanvalio.chaaps.util.PaginationMetaModel;

public abstract class LoadMoreListener implements OnLoadMoreListener {
    public static int STATUS_IDLE = 0;
    public static int STATUS_LOADING = 1;
    public static int STATUS_LOADED = 2;
    public static int STATUS_NO_MORE_DATA = 3;

    protected IRecyclerView mRecyclerView;
    protected int mLoadingStatus = STATUS_IDLE;
    private PaginationMetaModel mPagination;

    /**
     * Leaves mRecyclerView null, so startLoading, stopLoading and dataLoaded work only on
     * instances built with the IRecyclerView constructor.
     */
    public LoadMoreListener() {}

    protected LoadMoreListener(IRecyclerView recyclerView) {
        if (recyclerView == null) {
            throw new IllegalArgumentException("You must pass a non-null instance of IRecyclerView");
        }
        this.mRecyclerView = recyclerView;
    }

    protected void startLoading() {
        mRecyclerView.getLoadMoreFooterView().setVisibility(View.VISIBLE);
        mRecyclerView.setLoadMoreEnabled(true);
    }

    protected void stopLoading() {
        mRecyclerView.getLoadMoreFooterView().setVisibility(View.GONE);
        mRecyclerView.setLoadMoreEnabled(false);
        mLoadingStatus = STATUS_NO_MORE_DATA;

    }

    public void dataLoaded(PaginationMetaModel pagination) {
        this.mPagination = pagination;
        // An empty list also counts as finished. Example with limit 20 and count 45: page "2"
        // gives 40 < 45, so the status returns to idle; page "3" gives 60 ≥ 45, so there is no
        // more data and the footer is hidden. page must parse as an integer, or parseInt throws.
        if (mRecyclerView.getChildCount() == 0 ||
            Integer.parseInt(mPagination.page) * mPagination.limit >= mPagination.count) {
            mLoadingStatus = STATUS_NO_MORE_DATA;
            mRecyclerView.getLoadMoreFooterView().setVisibility(View.GONE);
        } else {
            mLoadingStatus = STATUS_IDLE;
        }
    }

    /**
     * @return true if more data can be loaded
     */
    public boolean canLoadData() {
        return mLoadingStatus != STATUS_NO_MORE_DATA && mLoadingStatus != STATUS_LOADING;
    }
}
