/*
 * Callback that RefreshLayoutUtil.setOnRefreshListener runs after a pull gesture has switched the
 * spinner on.
 */
package org.lanvalio.chaaps.util.refreshUtil;

public interface OnRefreshListener {
	void onRefresh();
}
