/*
 * Wires SwipeRefreshLayout pull-to-refresh to list, grid and recycler views. getSwipeRefreshLayout
 * finds the layout through an AQuery and stores that AQuery in a shared static field.
 * setOnRefreshListener then captures that field, so each refresh clears the list's empty-view
 * text, turns the spinner on and calls the caller's OnRefreshListener. For the text clearing to
 * use the matching screen, getSwipeRefreshLayout has to run before setOnRefreshListener. The
 * scroll-listener overloads enable pulling only while the first attached child's top edge is not
 * above the view's top. onRefreshFinish and setRefresh turn the spinner off and on by hand.
 */
package org.lanvalio.chaaps.util.refreshUtil;

import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import org.doctome.telemed.R;
import org.lanvalio.chaaps.util.Util;

public class RefreshLayoutUtil {
	/**
	 * Holds the AQuery from the latest getSwipeRefreshLayout call. Each refresh listener set here
	 * keeps the value this held when the listener was set.
	 */
	private static AQuery mAQuery;

	/**
	 * The view found under res_id is cast to SwipeRefreshLayout, so the id must name one. This
	 * call also replaces the shared AQuery for any later setOnRefreshListener call.
	 */
	public static SwipeRefreshLayout getSwipeRefreshLayout(AQuery aQuery, int res_id) {
		mAQuery = aQuery;
		return (SwipeRefreshLayout) mAQuery.id(res_id).getView();
	}

	public static void setOnRefreshListener(SwipeRefreshLayout swipeRefreshLayout, OnRefreshListener onRefreshListener) {
		if (swipeRefreshLayout != null) {
			// The snapshot is taken now; without it the lambda would read whatever the static
			// field holds when the refresh fires.
			final AQuery aQuery = mAQuery;
			swipeRefreshLayout.setOnRefreshListener(() -> {
				// This is null if getSwipeRefreshLayout had not run when the listener was set, and
				// the empty-view text is then left as it is.
				if (null != aQuery) {
					Util.setListViewEmptyViewText(aQuery, "");
				}
				// The spinner stays on after the callback returns, until onRefreshFinish is
				// called.
				swipeRefreshLayout.setRefreshing(true);
				onRefreshListener.onRefresh();
			});
			swipeRefreshLayout.setColorSchemeResources(
					R.color.colorPrimary1,
					R.color.colorPrimary);
		}
	}

	/**
	 * To set SwipeRefreshLayout when ListView is scrolled to top
	 *
	 * @param listView           ListView instance
	 * @param swipeRefreshLayout to enable at Top of listview
	 */
	public static void setRefreshScrollListener(ListView listView, SwipeRefreshLayout swipeRefreshLayout) {
		if (listView != null && swipeRefreshLayout != null) {
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
									 int totalItemCount) {
					// getTop is 0 when the first attached child sits flush with the top and
					// negative once it is partly scrolled out. For example, -12 disables pulling
					// and 0 enables it. An empty list counts as 0, so refresh stays possible.
					int topRowVerticalPosition =
							(listView == null || listView.getChildCount() == 0) ?
									0 : listView.getChildAt(0).getTop();
					swipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
				}
			});
		}
	}

	/**
	 * Unlike the ListView overload, this re-checks only when the scroll state changes, not on
	 * every scroll step. addOnScrollListener adds to the existing listeners rather than replacing
	 * them.
	 */
	public static void setRefreshScrollListener(RecyclerView recyclerView, SwipeRefreshLayout swipeRefreshLayout) {
		if (recyclerView != null && swipeRefreshLayout != null) {
			recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
					int topRowVerticalPosition =
							(recyclerView == null || recyclerView.getChildCount() == 0) ?
									0 : recyclerView.getChildAt(0).getTop();
					swipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
				}
			});
		}
	}

	/**
	 * Ignores a null layout; the refresh callback's work calls this when it ends so the spinner
	 * stops.
	 */
	public static void onRefreshFinish(SwipeRefreshLayout refreshLayout) {
		if (refreshLayout != null) {
			refreshLayout.setRefreshing(false);
		}

	}

	/**
	 * Shows the spinner without firing the refresh listener, for loads started in code.
	 */
	public static void setRefresh(SwipeRefreshLayout refreshLayout) {
		if (refreshLayout != null) {
			refreshLayout.setRefreshing(true);
		}
	}

	/**
	 * As with the RecyclerView overload, the check runs in onScrollStateChanged, so pulling is
	 * re-enabled or disabled only when scrolling starts or stops.
	 */
	public static void setRefreshScrollListener(GridView gv_files, SwipeRefreshLayout refreshLayout) {
		if (gv_files != null && refreshLayout != null) {
			gv_files.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView absListView, int i) {
					int topRowVerticalPosition =
							(gv_files == null || gv_files.getChildCount() == 0) ?
									0 : gv_files.getChildAt(0).getTop();
					refreshLayout.setEnabled(topRowVerticalPosition >= 0);
				}

				@Override
				public void onScroll(AbsListView absListView, int i, int i1, int i2) {

				}
			});
		}
	}
}
