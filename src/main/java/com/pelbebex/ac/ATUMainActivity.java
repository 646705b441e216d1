/*
 * Hosts the navigation drawer and a content area whose fragment is swapped on every drawer
 * selection. Position 0 opens the control panel in manual mode, and any other position opens it as
 * a player for the chosen sequence. Back presses are refused, with a toast, while that panel is
 * playing or recording. A splash activity is started on top on the first creation only. lockDrawer
 * and unlockDrawer let other code stop the drawer and the home button from being used.
 */
package com.pelbebex.ac;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.widget.Toast;

public class ATUMainActivity extends Activity
        implements ATUDrawerFragment.ATUDrawerCallbacks {

    /**
     * The panel most recently placed in the container. The back-press checks query this instance.
     */
    private ATUControlPanelFragment mContentFragment;
    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private ATUDrawerFragment mATUDrawerFragment;

    private DrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The drawer fragment is declared in the layout, so it can only be found after
        // setContentView has inflated it.
        mATUDrawerFragment = (ATUDrawerFragment)
                getFragmentManager().findFragmentById(R.id.navigation_drawer);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Set up the drawer.
        mATUDrawerFragment.setUp(
                R.id.navigation_drawer,
                mDrawerLayout);

        // The splash screen is launched on top after the drawer is set up, so this activity sits
        // beneath it and is shown once the splash finishes itself. A recreated activity (saved
        // state present) does not show it again.
        if (savedInstanceState == null) {
            Intent splash = new Intent(this, ATUSplashActivity.class);
            startActivity(splash);
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position, String sequenceName) {
        // update the main content by replacing fragments
        FragmentManager fragmentManager = getFragmentManager();

        Bundle fragmentArguments = new Bundle();
        // Only player mode carries a sequence name; in manual mode the name passed in is ignored.
        if(position == 0) {
            fragmentArguments.putInt(ATUControlPanelFragment.FRAGMENT_ARGUMENT_MODE, ATUControlPanelFragment.MODE_MANUAL_CONTROL);
        } else {
            fragmentArguments.putInt(ATUControlPanelFragment.FRAGMENT_ARGUMENT_MODE, ATUControlPanelFragment.MODE_PLAYER);
            fragmentArguments.putString(ATUControlPanelFragment.FRAGMENT_ARGUMENT_SEQUENCE_NAME, sequenceName);
        }
        // A fresh fragment is made on every selection, and replace discards the previous one. The
        // field is reassigned so isOkToExit asks the panel actually shown.
        mContentFragment = new ATUControlPanelFragment();
        mContentFragment.setArguments(fragmentArguments);

        fragmentManager.beginTransaction()
                .replace(R.id.container, mContentFragment)
                .commit();
    }

    @Override
    public void onBackPressed() {
        if(isOkToExit()) {
            super.onBackPressed();
        }
    }

    /**
     * Playing is checked before recording, so if both are true only the playing warning is shown.
     * Returns true only when neither is active.
     */
    private boolean isOkToExit(){
        if (mContentFragment.isPlaying()) {
            Toast.makeText(this, R.string.w_msg_back_playing, Toast.LENGTH_SHORT).show();
        }
        else if (mContentFragment.isRecording()) {
            Toast.makeText(this, R.string.w_msg_back_recording, Toast.LENGTH_SHORT).show();
        }
        else {
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if(itemId == android.R.id.home) {
            // The home button toggles the drawer, and the item is still handed to the superclass,
            // whose result is returned.
            mATUDrawerFragment.toggleDrawer();
        }
        return super.onOptionsItemSelected(item);
    }

    public void changeToManualControl() {
        // Returning to manual control goes through the drawer's default item instead of replacing
        // the fragment here.
        mATUDrawerFragment.changeToDefaultItem();
    }

    public void lockDrawer() {
        // Keeps the drawer closed and hides the home affordance, so neither a swipe nor the home
        // branch in onOptionsItemSelected can open it. unlockDrawer restores both.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        ActionBar ab = getActionBar();
        ab.setDisplayHomeAsUpEnabled(false);
        ab.setHomeButtonEnabled(false);
    }

    public void unlockDrawer() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        ActionBar ab = getActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
    }
}
