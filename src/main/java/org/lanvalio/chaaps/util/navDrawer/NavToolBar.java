/*
 * Singleton through which screens control one shared Toolbar, its ActionBar, the drawer toggle, a
 * subtitle row beneath the title and the left DrawerLayout. Callers register views with
 * setToolbar, setBelowTitleLayout, setBelowTitleTv and setDrawerLayout before using the other
 * methods. Most operations check for a missing view and then do nothing. Titles are always
 * blanked, and visible text goes through the below-title TextView, whose containing layout is
 * shown and hidden with it.
 */
package org.lanvalio.chaaps.util.navDrawer;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import org.doctome.telemed.R;
import org.lanvalio.chaaps.util.ViewScaler;

public class NavToolBar {

    private ActionBarDrawerToggle mDrawerToggle;

    public ActionBarDrawerToggle getDrawerToggle() {
        return mDrawerToggle;
    }

    private Toolbar mToolbar;
    private ActionBar mActionBar;

    private Toolbar getToolbar()
    {
        return mToolbar;
    }

    /**
     * Call this before the other toolbar methods; tb is dereferenced at once, so it must not be
     * null.
     */
    public void setToolbar(Toolbar tb , ActionBar ab)
    {
        mToolbar = tb;
        mActionBar = ab ;
        mToolbar.setTitleTextColor(Color.WHITE); // set title text

    }


    /**
     * The single shared instance, created lazily by getInstance because the constructor is
     * private.
     */
    private static NavToolBar mNavToolBar ;

    private NavToolBar()
    {

    }

    public static NavToolBar getInstance()
    {
        if(mNavToolBar == null)
        {
            mNavToolBar = new NavToolBar();
        }

        return mNavToolBar;
    }

    public void setHeaderIconVisibility(boolean isShow) {

        // we no need to display app icon
    }

    /**
     * The passed title is discarded: both bars get an empty title and the subtitle layout is
     * hidden. A screen wanting visible text must therefore call setBelowTitle after this.
     */
    public void setToolBarTitle(String title)
    {

        if(mActionBar != null) {

            //we want not to show title on toolbar
            mActionBar.setTitle("");
        }
        if(getToolbar() != null )
        {
            //We want not to show Toolbar title eventhough we get Title from Activity
            getToolbar().setTitle("");

            hideBelowTitleLayout();
        }
    }

    /**
     * Set once; setBelowTitleTv ignores later calls, keeping the first TextView and its padding.
     */
    private TextView mBelowTitleBarTextView;

    private LinearLayout mBelowTitleLayout ;
    public void setBelowTitleLayout(View layout)
    {
        // The view must be a LinearLayout, or the cast throws ClassCastException.
        mBelowTitleLayout = (LinearLayout)layout ;
    }


    private void showBelowTitleLayout()
    {
        if(mBelowTitleLayout != null)
            mBelowTitleLayout.setVisibility(View.VISIBLE);

    }
    private void hideBelowTitleLayout()
    {
        if(mBelowTitleLayout != null)
            mBelowTitleLayout.setVisibility(View.GONE);
    }

    public void setBelowTitleTv(TextView bellowTitleTv , ViewScaler scaler)
    {
        if(mBelowTitleBarTextView == null)
        {
            mBelowTitleBarTextView = bellowTitleTv ;

            // Padding comes from the scaler as percentages: one height-based value for top, right
            // and bottom, and a width-based value for the left.
            int below_title_text_padding = scaler.getPixelsFromPercentageOfHeight(1.0f);
            int below_title_text_padding_left = scaler.getPixelsFromPercentageOfWidth(4.537f);

            mBelowTitleBarTextView.setPadding(below_title_text_padding_left ,
                    below_title_text_padding , below_title_text_padding , below_title_text_padding);

        }
    }
    public void setBelowTitle(String text)
    {
        // Null or empty text is ignored, leaving any earlier subtitle as it was; non-empty text
        // shows both the TextView and its layout.
        if(mBelowTitleBarTextView != null && text != null && !text.isEmpty())
        {
            mBelowTitleBarTextView.setText(text);
            mBelowTitleBarTextView.setVisibility(View.VISIBLE);
            showBelowTitleLayout();
        }
    }
    public void hideBelowTitleTv()
    {
        if(mBelowTitleBarTextView != null )
        {
            mBelowTitleBarTextView.setVisibility(View.GONE);
            hideBelowTitleLayout();
        }
    }

    /**
     * Replaces the icon and its click handler together, whereas showNavIcon and hideNavIcon change
     * only the icon.
     */
    public void setNavigationIcon(int iconRes , View.OnClickListener lstr)
    {
        if(getToolbar() != null ) {
            getToolbar().setNavigationIcon(iconRes);
            getToolbar().setNavigationOnClickListener(lstr);
        }
    }

    /**
     * Toolbar hide/show logic
     */
    public void hideToolbar()
    {
        if(getToolbar() != null)
        {
            // Shifts the bar up by its own height, which showToolbar animates back to 0;
            // visibility changes in the same call rather than after the animation.
            getToolbar().animate().
                    translationY(-getToolbar().getHeight())
                    .setInterpolator(new AccelerateInterpolator(2));
            getToolbar().setVisibility(View.GONE);
        }
    }

    public void showToolbar()
    {
        if(getToolbar() != null)
        {
            getToolbar().animate()
                    .translationY(0)
                    .setInterpolator(new DecelerateInterpolator(2));
            getToolbar().setVisibility(View.VISIBLE);
        }
    }

    public void hideNavIcon()
    {
        if(getToolbar() != null)
            getToolbar().setNavigationIcon(null);
    }

    public void showNavIcon()
    {
        // Restores the default drawer icon without touching any click listener set through
        // setNavigationIcon.
        if(getToolbar() != null)
            getToolbar().setNavigationIcon(R.drawable.side_drawer);
    }

    // Left Drawer operations
    private static DrawerLayout mDrawerLayout;
    /**
     * The layout is stored in a static field, so the one set most recently is used by every drawer
     * method.
     */
    public void setDrawerLayout(DrawerLayout layout)
    {
        mDrawerLayout = layout;
    }

    private DrawerLayout getDrawerLayout()
    {
        return mDrawerLayout ;
    }

    public void openLeftDrawer()
    {
        // Opening is skipped while lockLeftDrawer holds the drawer locked closed, so the lock is
        // never overridden here.
        if(getDrawerLayout() != null && getDrawerLayout().getDrawerLockMode(Gravity.LEFT) != DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            getDrawerLayout().openDrawer(Gravity.LEFT);
    }

    public boolean isLeftDrawerOpen()
    {
        return getDrawerLayout() != null ? getDrawerLayout().isDrawerOpen(Gravity.LEFT) : false;
    }

    public void closeLeftDrawer()
    {
        // Closes only when open, which also covers a missing DrawerLayout because isLeftDrawerOpen
        // then returns false.
        if(isLeftDrawerOpen())
            getDrawerLayout().closeDrawer(Gravity.LEFT);
    }



    /**
     * Only stored and returned here, for callers that read it through getStatusBarHeight.
     */
    private int mStatusBarHeight ;
    public void setStatusBarHeight(int statusBarHeight)
    {
        mStatusBarHeight = statusBarHeight ;
    }

    public int getStatusBarHeight()
    {
        return mStatusBarHeight;
    }

    public void setDrawerToggle(ActionBarDrawerToggle mDrawerToggle) {
        this.mDrawerToggle = mDrawerToggle;
    }

    public void lockLeftDrawer()
    {
        if(getDrawerLayout() != null) {
            // Locked closed keeps the drawer shut against user gestures and turns openLeftDrawer
            // into a no-op until unLockLeftDrawer runs.
            getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED , Gravity.LEFT);
        }
    }
    public void unLockLeftDrawer()
    {
        if(getDrawerLayout() != null) {
            getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);
        }
    }

}
