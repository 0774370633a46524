/*
 * Integer ids for drawer entries, which NavItemModel stores as each NavItemData position rather
 * than using them as row indices.
 */
package org.lanvalio.chaaps.util.navDrawer;

public class DrawerOption {

    public final static int HOME = 0 ;
    public final static int VEZO = 1 ;
    public final static int MY_PATIENT = 2 ;
    public final static int NOTIFICATION = 3 ;
    public final static int LOGOUT = 4 ;
    public final static int SETTINGS = 5 ;

}
