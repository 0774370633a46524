/*
 * Static helpers that find R.id.customRecyclerView in an AQuery-wrapped layout and configure it:
 * fixed size, bottom padding, showing or hiding the optional floating button, layout managers,
 * dividers, footers and load-more wiring. A screen typically fetches the list through one of the
 * getters and then applies a setRecyclerSetting method, which resets hasFixedSize to false.
 * Load-more works either through the IRecyclerView footer with a LoadMoreListener or through a
 * scroll listener that calls OnCustomLoadMoreListener. setEmptyMessage swaps the list for
 * empty-state text.
 */
package org.lanvalio.chaaps.util.recyclerViewUtil;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;
import com.aspsine.irecyclerview.IRecyclerView;
import com.demievil.library.RefreshLayout;

import org.doctome.telemed.R;
import org.lanvalio.chaaps.util.LayoutUtil;
import org.lanvalio.chaaps.util.PaginationMetaModel;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.ViewScaler;
import org.lanvalio.chaaps.util.navDrawer.NavListDividerItemDecoration;

public class RecyclerViewUtil {
    private static RefreshLayout mRefreshLayout;

    public static RecyclerView getRecyclerViewWithEmptyView(AQuery parentQuery) {
        RecyclerView recyclerView = (RecyclerView) parentQuery.id(R.id.customRecyclerView).getView();
        recyclerView.setHasFixedSize(true);
        // Pads only when the layout has no floating button.
        setRecyclerPadding(parentQuery, recyclerView);


        return recyclerView;
    }


    /**
     * getting recycler view with recycler layout of layout id
     *
     * @param parentQuery
     * @param viewId
     * @return
     */
    public static RecyclerView getRecyclerViewWithEmptyView(AQuery parentQuery, int viewId) {
        RecyclerView recyclerView = null;
        // Finds the container by viewId first and searches for the list only inside it. It returns
        // null when the container is missing, but the padding check still looks at the whole
        // parentQuery, not just the container.
        View v = parentQuery.id(viewId).getView();
        if (v != null) {
            recyclerView = (RecyclerView) v.findViewById(R.id.customRecyclerView);
            recyclerView.setHasFixedSize(true);
            setRecyclerPadding(parentQuery, recyclerView);
        }
        return recyclerView;
    }

    private static void setRecyclerPadding(AQuery parentQuery, RecyclerView recyclerView) {
        if (!parentQuery.id(R.id.addFloatingBtn).isExist()) {// if there is no floating btn in layout view, we are setting padding to bottom
            // Padding is in raw pixels. Turning clip-to-padding off lets rows draw into the
            // padding while scrolling, so the padding becomes a gap after the last row.
            recyclerView.setPadding(3, 3, 3, 5);
            recyclerView.setClipToPadding(false);
        }
    }


    public static RecyclerView getRecyclerViewWithFloatingButton(AQuery parentQuery, FloatBtnEnum btnEnum) {
        // A viewId of 0 means search the whole parentQuery rather than a sub-view.
        return getRecyclerViewWithFloatingButton(parentQuery, 0, btnEnum);
    }

    /**
     * for getting recycler view with height match floating button
     *
     * @param parentQuery
     * @param btnEnum
     * @return
     */

    public static RecyclerView getRVHeightMatchFloatingButton(AQuery parentQuery, FloatBtnEnum btnEnum) {
        RecyclerView recyclerView = getRecyclerViewWithFloatingButton(parentQuery, 0, btnEnum);
        // Changes the existing LayoutParams object in place so the list fills its parent's height.
        recyclerView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        return recyclerView;
    }

    public static RecyclerView getRecyclerViewWithFloatingButton(AQuery parentQuery, int viewId, FloatBtnEnum btnEnum) {
        if (viewId != 0) {
            View v = parentQuery.id(viewId).getView();
            // Rebinds parentQuery to the sub-view, so both the list lookup and the floating-button
            // lookup are limited to it.
            parentQuery = new AQuery(v);
        }
        RecyclerView recyclerView = (RecyclerView) parentQuery.id(R.id.customRecyclerView).getView();
        recyclerView.setHasFixedSize(true);

        //if there is floating btn
        if (parentQuery.id(R.id.addFloatingBtn).isExist()) {
            switch (btnEnum) {
                case SHOW_BTN:
                    parentQuery.id(R.id.addFloatingBtn).visible();
                    break;
                case HIDE_BTN:
                    parentQuery.id(R.id.addFloatingBtn).gone();
                    // Hiding the button frees the bottom area, so the list gets the same padding
                    // as a layout without a button.
                    recyclerView.setPadding(3, 3, 3, 5);
                    recyclerView.setClipToPadding(false);

                    break;
            }
        }
        return recyclerView;
    }

    public static IRecyclerView getIRecyclerViewWithFloatingButton(AQuery parentQuery, FloatBtnEnum btnEnum) {
        // Same flow as getRecyclerViewWithFloatingButton, but for IRecyclerView and always over
        // the whole parentQuery.
        IRecyclerView recyclerView = (IRecyclerView) parentQuery.id(R.id.customRecyclerView).getView();
        recyclerView.setHasFixedSize(true);
        //if there is floating btn
        if (parentQuery.id(R.id.addFloatingBtn).isExist()) {
            switch (btnEnum) {
                case SHOW_BTN:
                    parentQuery.id(R.id.addFloatingBtn).visible();
                    break;
                case HIDE_BTN:
                    parentQuery.id(R.id.addFloatingBtn).gone();
                    recyclerView.setPadding(3, 3, 3, 5);
                    recyclerView.setClipToPadding(false);

                    break;
            }
        }
        return recyclerView;
    }

    /**
     * for setting recyclerView layout manager and divider
     *
     * @param mActivity
     * @param recyclerView
     */
    public static void setRecyclerSetting(FragmentActivity mActivity, RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.getLayoutManager().setAutoMeasureEnabled(true);
        // Nested scrolling is off, so scroll gestures are not passed to a scrolling parent.
        // setHasFixedSize(false) undoes the true set by the getters, so calling this after them
        // lets the list's size follow its content.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(false);
        // addItemDecoration appends, so calling this twice on one list draws two dividers.
        recyclerView.addItemDecoration(new NavListDividerItemDecoration(mActivity, false));
    }

    public static void setRecyclerSettingGrid(FragmentActivity mActivity, RecyclerView recyclerView, int spanCount) {
        // Lays out spanCount items per row and adds no divider, unlike setRecyclerSetting.
        GridLayoutManager layoutManager = new GridLayoutManager(mActivity, spanCount);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.getLayoutManager().setAutoMeasureEnabled(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(false);
    }

    public static void setRecyclerSettingNoDivider(FragmentActivity mActivity, RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Differs from setRecyclerSetting by adding no divider and turning off item prefetch.
        if (recyclerView.getLayoutManager() != null) {
            recyclerView.getLayoutManager().setAutoMeasureEnabled(true);
            recyclerView.getLayoutManager().setItemPrefetchEnabled(false);
        }
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(false);
    }

    public static void setRecyclerSettingWithFooter(FragmentActivity mActivity, IRecyclerView recyclerView) {
        // Inflated with a null parent, so layout attributes on the XML root are not applied. The
        // minimum height set below fixes the footer's size.
        View footerView = LayoutUtil.getLayoutInflater(mActivity).inflate(R.layout.footer_empty_view, null);
        //getting height for 12% of screen height
        int pixels = new ViewScaler(mActivity).getPixelsFromPercentageOfHeight(12f);
        footerView.setMinimumHeight(pixels);
        recyclerView.addFooterView(footerView);
    }

    public static void setRecyclerSettingWithLoadMore(FragmentActivity mActivity, IRecyclerView recyclerView, LoadMoreListener loadMoreListener) {
        // With a null activity nothing is set, not even the listener, so load-more stays inactive.
        if (mActivity != null) {
            View footerView = LayoutUtil.getLayoutInflater(mActivity).inflate(R.layout.load_more_footer, null);
            recyclerView.setLoadMoreEnabled(true);
            //getting height for 8% of screen height
            int pixels = new ViewScaler(mActivity).getPixelsFromPercentageOfHeight(8f);
            footerView.setMinimumHeight(pixels);
            // LoadMoreListener shows and hides this footer through getLoadMoreFooterView, so this
            // must run before its startLoading, stopLoading or dataLoaded.
            recyclerView.setLoadMoreFooterView(footerView);
            recyclerView.setOnLoadMoreListener(loadMoreListener);
        }
    }

    public static void setLoadMoreListener(final SwipeRefreshLayout swipeRefreshLayout, RecyclerView recyclerView, final OnCustomLoadMoreListener loadMoreListener) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Swipe-to-refresh stays enabled only while the first attached child's top is at
                // or below the list's top edge, or while the list is empty. A pull-down inside a
                // scrolled list therefore scrolls instead of refreshing.
                int topRowVerticalPosition = recyclerView.getChildCount() == 0 ? 0 : recyclerView.getChildAt(0).getTop();
                swipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);

                // canScrollVertically(1) returns false once the bottom is reached. The dy != 0
                // check skips the zero-delta onScrolled calls that RecyclerView makes after
                // layout. invokeLoadMore fires on every qualifying scroll event, so the listener
                // must ignore repeats while a load is running.
                if (!recyclerView.canScrollVertically(1)) {
                    if (dy != 0) {
                        if (loadMoreListener != null) {

                            loadMoreListener.invokeLoadMore();
                        }
                    }


                }
            }
        });
    }

    public static void showLoadMoreProgress(AQuery parentQuery, int pos) {
        parentQuery.id(R.id.ltRootLoadMore).gone();
        // Hides the view first, then shows it only when pos equals SHOW_BTN's ordinal. So 0 makes
        // it visible, and 1 or any other value leaves it gone.
        if (FloatBtnEnum.SHOW_BTN.ordinal() == pos) {
            parentQuery.id(R.id.ltRootLoadMore).visible();
        }

    }

    public static void stopLoadMoreView(AQuery parentQuery) {
        parentQuery.id(R.id.ltRootLoadMore).gone();
    }

    public static void setFloatingListener(AQuery parentQuery, final OnFloatingListener listener) {
        if (parentQuery != null && (parentQuery.id(R.id.addFloatingBtn).isExist())) {
            // The listener's null check runs on each click, so a null listener yields a button
            // that does nothing.
            parentQuery.id(R.id.addFloatingBtn).clicked(v -> {
                if (listener != null) {
                    listener.onClick(v);
                }
            });
        }
    }


    public static void setEmptyMessage(AQuery parentQuery, IRecyclerView mRecyclerView, String emptyMessage) {
        if (parentQuery != null && mRecyclerView != null) {
            // Drops the adapter and hides the list so that only the empty-state text from
            // Util.setListViewEmptyViewText remains. A null parentQuery or list skips all of this.
            mRecyclerView.setAdapter(null);
            mRecyclerView.setVisibility(View.GONE);
            setListTopText(parentQuery, null);
            Util.setListViewEmptyViewText(parentQuery, emptyMessage);
        }
    }

    /**
     * headline text for the list; currently does nothing
     *
     * @param parentQuery
     * @param paginationMetaModel
     */
    public static void setListTopText(AQuery parentQuery, PaginationMetaModel paginationMetaModel) {
    }
}
