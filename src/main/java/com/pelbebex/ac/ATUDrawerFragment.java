package com.pelbebex.ac;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelbebex.ac.recorder.ATUEventSequence;

/**
 * The navigation drawer: "Manual Control" followed by the saved sequences. Picking an item closes
 * the drawer and hands the position and the item's text to the activity.
 */
public class ATUDrawerFragment extends Fragment {
	private ATUDrawerCallbacks mCallbacks;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;
	private View mFragmentContainerView;
	private int mCurrentSelectedPosition = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This throws ClassCastException on attach if the host activity does not implement
		// ATUDrawerCallbacks.
		mCallbacks = (ATUDrawerCallbacks) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout's root must be the ListView itself. Nothing is attached here because the
		// fragment manager attaches the returned view.
		mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		return mDrawerListView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The manual control panel is shown from the start
		changeToDefaultItem();
	}

	/**
	 * Wires the drawer layout and the action bar's drawer toggle.
	 *
	 * @param fragmentId the id of this fragment in the activity's layout
	 * @param drawerLayout the layout holding the drawer
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		// setUp must run before onActivityCreated, because changeToDefaultItem then closes the
		// drawer through mDrawerLayout.
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		// This needs a theme with an action bar, since getActionBar returns null otherwise.
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
				R.drawable.ic_drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				// Sequences saved since the list was last shown appear
				readList();
			}
		};
		mDrawerLayout.setDrawerListener(drawerToggle);
		// Makes the toggle icon match whether the drawer is open now.
		drawerToggle.syncState();
	}

	public void toggleDrawer() {
		// The drawer is addressed by the fragment's container view, not by a gravity.
		if (mDrawerLayout.isDrawerOpen(mFragmentContainerView)) {
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		} else {
			mDrawerLayout.openDrawer(mFragmentContainerView);
		}
	}

	public void changeToDefaultItem() {
		// Reset before readList so that it re-marks row 0, not the last pick.
		mCurrentSelectedPosition = 0;
		readList();
		selectItem(0);
	}

	private void readList() {
		// A new adapter on every call rereads the names. Row 0 is Manual Control and the saved
		// sequences follow.
		mDrawerListView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.list_item, R.id.list_item,
				ATUEventSequence.getSequenceNameArray(getActivity())));
		// Marks the current row again on the rebuilt list.
		mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
	}

	private void selectItem(int position) {
		mCurrentSelectedPosition = position;
		mDrawerListView.setItemChecked(position, true);
		mDrawerLayout.closeDrawer(mFragmentContainerView);
		// The drawer is closed before the callback. For row 0 the text is the Manual Control
		// label, not a sequence name.
		mCallbacks.onNavigationDrawerItemSelected(position, (String) mDrawerListView.getItemAtPosition(position));
	}

	/**
	 * Callbacks that the hosting activity implements.
	 */
	public static interface ATUDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position, String sequenceName);
	}
}
