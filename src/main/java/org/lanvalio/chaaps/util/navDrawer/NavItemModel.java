/*
 * Lazily created singleton holding the drawer entries that LeftNavigationItemAdapter displays.
 * populateNavDataList clears and refills the public list in a fixed order, building each
 * NavItemData through setNavigationItemData with badges off and count zero.
 */
package org.lanvalio.chaaps.util.navDrawer;

import java.util.ArrayList;

import org.doctome.telemed.R;

public class NavItemModel {

    private static NavItemModel _obj ;

    /**
     * Public and mutable; the adapter indexes it directly, so edits here change what it reads on
     * its next bind.
     */
    public ArrayList<NavItemData> navDataList = new ArrayList<>();

    public static NavItemModel getInstance() {

        // Created on the first call; later calls return the same object.
        if (_obj == null) {
            _obj = new NavItemModel();
        }

        return _obj;

    }

    public void populateNavDataList() {
        // Clearing first makes repeated calls yield four entries instead of duplicates.
        getInstance().navDataList.clear() ;

        setNavigationItemData("Switch Practice" , R.drawable.drawer_home, DrawerOption.HOME) ;
        setNavigationItemData("Vezo" , R.drawable.ic_vezo_icon_normal, DrawerOption.VEZO) ;
        setNavigationItemData("Settings" , R.drawable.drawer_settings, DrawerOption.SETTINGS) ;
        setNavigationItemData("Logout" , R.drawable.ic_logout_normal, DrawerOption.LOGOUT) ;
    }

    /**
     * The id becomes the item's position, so row order and DrawerOption value can differ; for
     * example, Settings is third with id 5.
     */
    private void setNavigationItemData(String opt , int drawable_id, int id) {
        NavItemData navData = new NavItemData();
        navData.setItemName(opt);
        navData.setItemIcon(drawable_id);
        navData.setPosition(id);
        navData.setBadgeEnable(false);
        navData.setNotifyCount(0);

        getInstance().navDataList.add(navData) ;

    }


}
