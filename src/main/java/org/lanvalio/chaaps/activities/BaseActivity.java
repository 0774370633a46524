package org.lanvalio.chaaps.activities;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.doctome.telemed.R;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.listeners.CustomBackPressListener;
import org.lanvalio.chaaps.listeners.DialogKeyboardListener;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.ViewScaler;
import org.lanvalio.chaaps.util.keyboard.KeyBoardUtil;
import org.lanvalio.chaaps.util.navDrawer.LeftNavigationItemAdapter;
import org.lanvalio.chaaps.util.navDrawer.NavItemModel;
import org.lanvalio.chaaps.util.navDrawer.NavListDividerItemDecoration;
import org.lanvalio.chaaps.util.navDrawer.NavToolBar;

/**
 * Host screen shared by the app's activities: the toolbar, the left drawer with the navigation
 * list, the line below the title, and the container the fragments replace into. It also keeps the
 * app-wide back-press and dialog keyboard callbacks and the list of models to clear.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Models register here from their constructors, so a model built again after a clear is
     * added again; old entries stay.
     */
    private static final ArrayList<ClearAllModelsListener> sClearDataListeners = new ArrayList<>();
    /**
     * One listener each, shared by all activities; the last setter wins and null removes it.
     */
    private static CustomBackPressListener sCustomBackPressListener;
    private static DialogKeyboardListener sDialogKeyboardListener;
    private boolean mIsKeyboardShown;

    public static void addClearDataListener(ClearAllModelsListener listener) {
        sClearDataListeners.add(listener);
    }

    public static void setOnCustomBackPressListener(CustomBackPressListener listener) {
        sCustomBackPressListener = listener;
    }

    public static void setDialogKeyboardListener(DialogKeyboardListener listener) {
        sDialogKeyboardListener = listener;
    }

    /**
     * Same rule as MainActivity.replaceChildFragment: the fragment's class name is its tag and
     * back-stack name, and an existing entry is popped back to instead of adding a second one.
     */
    public static void replaceFragment(FragmentActivity activity, Fragment fragment) {
        MainActivity.replaceChildFragment(activity, fragment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        NavToolBar.getInstance().setToolbar(toolbar, getSupportActionBar());

        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0);
        drawerLayout.addDrawerListener(drawerToggle);
        NavToolBar.getInstance().setDrawerLayout(drawerLayout);
        NavToolBar.getInstance().setDrawerToggle(drawerToggle);

        NavToolBar.getInstance().setBelowTitleLayout(findViewById(R.id.belowTitleLayout));
        NavToolBar.getInstance().setBelowTitleTv((TextView) findViewById(R.id.belowTitleTextView), new ViewScaler(this));

        setNavigationList();
        listenForKeyboard(drawerLayout);
    }

    /**
     * A tapped row goes to MainActivity as an intent holding its NavItemData; MainActivity is
     * single-task, so onNewIntent runs the item there.
     */
    private void setNavigationList() {
        NavItemModel.getInstance().populateNavDataList();
        LeftNavigationItemAdapter adapter = new LeftNavigationItemAdapter();
        adapter.setOnNavItemClickListener(holder -> {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra(Constants.DRAWER_KEY, holder.navItemData);
            startActivity(intent);
        });
        RecyclerView navList = findViewById(R.id.navList);
        navList.setLayoutManager(new LinearLayoutManager(this));
        navList.addItemDecoration(new NavListDividerItemDecoration(this, false));
        navList.setAdapter(adapter);
    }

    /**
     * The keyboard counts as shown when the visible part of the window is more than 15% shorter
     * than the screen. Changes go to the open dialog if one listens, else to KeyBoardUtil's
     * listener.
     */
    private void listenForKeyboard(View root) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            root.getWindowVisibleDisplayFrame(visible);
            int screenHeight = root.getRootView().getHeight();
            boolean isShown = screenHeight - visible.bottom > screenHeight * 0.15;
            if (isShown == mIsKeyboardShown) {
                return;
            }
            mIsKeyboardShown = isShown;
            if (sDialogKeyboardListener != null) {
                sDialogKeyboardListener.showHideKeyboard(isShown);
            } else if (isShown) {
                KeyBoardUtil.sendKeyBoardShownBroadcast();
            } else {
                KeyBoardUtil.sendKeyBoardHideBroadcast();
            }
        });
    }

    /**
     * Set before super.onResume, because the foreground tracker's callback, which reads the
     * current activity for the PIN lock, runs inside it. A session found locked after that (the
     * lock time passed in the background, or a restored session) asks for the PIN first.
     */
    @Override
    protected void onResume() {
        DocToMeApplication.getInstance().setCurrentActivity(this);
        super.onResume();
        if (DocToMeApplication.isLoggedIn() && DocToMeApplication.prefs.getScreenLocked()) {
            ProviderUtil.invokePinScreen(this);
        }
    }

    /**
     * An open drawer closes first; otherwise the custom listener, when set, replaces the default
     * handling.
     */
    @Override
    public void onBackPressed() {
        if (NavToolBar.getInstance().isLeftDrawerOpen()) {
            NavToolBar.getInstance().closeLeftDrawer();
        } else if (sCustomBackPressListener != null) {
            sCustomBackPressListener.onCustomBackPress();
        } else {
            super.onBackPressed();
        }
    }
}
