/*
 * Receives the tapped drawer row's holder, whose navItemData identifies the entry.
 */
package org.lanvalio.chaaps.util.navDrawer;

public interface OnNavItemClickListener {

    public void passNevItemClick(LeftNavigationItemAdapter.ViewHolder holder);

}
