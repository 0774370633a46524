/*
 * Holds one drawer entry's label, drawable resource id, DrawerOption id and badge state, which
 * LeftNavigationItemAdapter reads when binding a row. It is Serializable with a fixed
 * serialVersionUID.
 */
package org.lanvalio.chaaps.util.navDrawer;

import java.io.Serializable;

public class NavItemData implements Serializable

{
    private boolean isBadgeEnable;
    /**
     * Badge number; the adapter shows it only when it is above zero and the badge is enabled.
     */
    private  int notifyCount ;
    private String itemName;
    /**
     * Drawable resource id, passed to ImageView.setImageResource.
     */
    private  int itemIcon;
    /**
     * Holds a DrawerOption id, not the row index: Settings is bound at row 2 but stores 5, and
     * Logout is row 3 but stores 4.
     */
    private int position;
    private static final long serialVersionUID = 1L;

    /**
     *
     * @return
     * 		Whether the badge is enabled
     */
    public boolean getIsBadgeEnable() {
        return isBadgeEnable;
    }

    public void setBadgeEnable(boolean isEnable) {
        this.isBadgeEnable = isEnable;
    }
    /**
     *
     * @return
     * 		The itemName
     */
    public String getItemName() {
        return itemName;
    }

    /**
     *
     * @param itemName
     * 		The itemName
     */
    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    /**
     *
     * @return
     * 		The itemIcon
     */
    public int getItemIcon() {
        return itemIcon;
    }

    /**
     *
     * @param itemIcon
     * 		The itemIcon
     */
    public void setItemIcon(int itemIcon) {
        this.itemIcon = itemIcon;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int pos) {
        this.position = pos;
    }

    public int getNotifyCount() {
        return notifyCount;
    }

    public void setNotifyCount(int notifyCount) {
        this.notifyCount = notifyCount;
    }
}
