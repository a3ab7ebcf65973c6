/*
 * Shows the user's chosen location categories in a three-column draggable grid, where a tap or a
 * typed keyword opens LoactionDetailsActivity with a "location_keyword" extra. The chosen
 * categories and their order are stored in preferences under "loaction_user_list" as a
 * comma-separated id list. refreshList rebuilds the shared AppConfig.locationTypeQueue from that
 * list and maps each id to a LocationInformation through AppConfig.locationTypeAllQueue; the
 * grid's positions and the tap handler both rely on that queue. Two UI states, isInSearch and the
 * grid's edit mode, choose the options menu, so every change to them calls
 * supportInvalidateOptionsMenu.
 */
package com.lordelor.lordelor.loaction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.trinea.android.common.util.PreferencesUtils;

import com.gc.materialdesign.widgets.SnackBar;
import com.lordelor.lordelor.AppConfig;
import com.lordelor.lordelor.R;
import com.lordelor.lordelor.base.PlaceholderFragment;
import com.lordelor.lordelor.module.LocationInformation;

import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;
import org.askerov.dynamicgrid.DynamicGridView;

public class LocationFragment extends PlaceholderFragment {
	/**
	 * Request code for the category list activity; onActivityResult matches it to reload the grid
	 * afterwards.
	 */
	private static final int FROM_LOC_TYPE_ACTIVITY = 99;

	DynamicGridView gridView;

	/**
	 * True while the search panel is expanded; onPrepareOptionsMenu checks it before edit mode, so
	 * the search menu wins when both hold.
	 */
	private boolean isInSearch;

	private LocationGridAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout rootView = (LinearLayout) inflater.inflate(
				R.layout.fragment_location, container, false);
		gridView = (DynamicGridView) rootView
				.findViewById(R.id.gridview_location);

		// refreshList also refills AppConfig.locationTypeQueue, which the tap handler below needs
		// to map a grid position to a category id.
		adapter = new LocationGridAdapter(getActivity(), refreshList(), 3);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps are ignored in edit mode so dragging never opens details. Example: with the
				// queue [4, 1, 7], tapping position 1 yields id 1, which is then looked up in
				// locationTypeAllQueue.
				if (!gridView.isEditMode()) {
					gotoLocationDetailsActivity(AppConfig.locationTypeAllQueue
							.get(AppConfig.locationTypeQueue.get(position).intValue()));
				}
			}
		});
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A long press starts dragging from the pressed cell and swaps in the edit-mode
				// menu.
				gridView.startEditMode(position);
				getActivity().supportInvalidateOptionsMenu();
				return true;
			}
		});

		final LinearLayout searchLayout = (LinearLayout) rootView
				.findViewById(R.id.layout_location_search);
		final LinearLayout searchLayoutActive = (LinearLayout) rootView
				.findViewById(R.id.layout_location_search_active);
		final EditText searchText = (EditText) rootView
				.findViewById(R.id.text_location_search);
		final TextView btnSearch = (TextView) rootView
				.findViewById(R.id.btn_location_search);
		final FrameLayout gridLayout = (FrameLayout) rootView
				.findViewById(R.id.layout_location_girdview_cover);
		// Expanding search swaps the collapsed bar for the active one, shows the cover over the
		// grid, focuses the field and toggles the soft keyboard.
		searchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchLayoutActive.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.GONE);
				searchText.requestFocus();
				searchText.requestFocusFromTouch();
				gridLayout.setVisibility(View.VISIBLE);
				((InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
				isInSearch = true;
				getActivity().supportInvalidateOptionsMenu();
			}
		});
		// Tapping the cover cancels the search and restores the collapsed bar; the typed text is
		// kept.
		gridLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchLayoutActive.setVisibility(View.GONE);
				searchLayout.setVisibility(View.VISIBLE);
				gridLayout.setVisibility(View.GONE);
				searchText.clearFocus();
				isInSearch = false;
				getActivity().supportInvalidateOptionsMenu();
			}
		});
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = searchText.getText().toString();
				// An empty keyword does nothing and leaves the panel open; otherwise the panel
				// collapses exactly as the cover does before the details screen opens.
				if (name.length() > 0) {
					searchLayoutActive.setVisibility(View.GONE);
					searchLayout.setVisibility(View.VISIBLE);
					gridLayout.setVisibility(View.GONE);
					searchText.clearFocus();
					isInSearch = false;
					getActivity().supportInvalidateOptionsMenu();

					Intent i = new Intent(getActivity(),
							LoactionDetailsActivity.class);
					i.putExtra("location_keyword", name);
					startActivity(i);
					getActivity().overridePendingTransition(
							R.anim.activity_fade_in, 0);
				}
			}
		});

		// Needed for onPrepareOptionsMenu and onOptionsItemSelected to be called for this
		// fragment.
		setHasOptionsMenu(true);
		return rootView;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Precedence is search, then edit mode, then the default menu; gridView is null-checked in
		// case the menu is prepared before onCreateView.
		if (isInSearch) {
			getActivity().getMenuInflater().inflate(R.menu.global, menu);
		} else if (gridView != null && gridView.isEditMode()) {
			getActivity().getMenuInflater().inflate(
					R.menu.fragment_location_editmode, menu);
		} else {
			getActivity().getMenuInflater().inflate(R.menu.fragment_loaction,
					menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		if (id == R.id.menu_titlebar_edit) {

			if (gridView != null)
				gridView.startEditMode();

			getActivity().supportInvalidateOptionsMenu();

		} else if (id == R.id.menu_titlebar_add) {
			Intent i = new Intent(getActivity(), LocationTypeListActivity.class);
			getActivity()
					.startActivityForResult(i, FROM_LOC_TYPE_ACTIVITY);
			getActivity().overridePendingTransition(R.anim.activity_fade_in, 0);

		} else if (id == R.id.menu_titlebar_edit_ok) {

			if (gridView != null) {
				gridView.stopEditMode();
				// Persist the current grid order as a comma-separated id list
				String data = "";
				// Reads items in their dragged order from the grid itself, so grid ids 4, 1, 7 are
				// saved as "4,1,7".
				for (int i = 0; i < gridView.getCount(); i++) {
					if (i != 0)
						data += ",";
					data += ((LocationInformation) gridView
							.getItemAtPosition(i)).id;
				}
				PreferencesUtils.putString(getActivity(),
						"loaction_user_list", data);
				// Reloading brings locationTypeQueue into the new order; without it, taps would
				// map positions through the old order.
				adapter.set(refreshList());
				SnackBar snackBar = new SnackBar(getActivity(), "您的设置已经保存",
						"", new View.OnClickListener() {
							@Override
							public void onClick(View v) {

							}
						});
				snackBar.show();
			}
			getActivity().supportInvalidateOptionsMenu();

		}

		return false;
	}

	/**
	 * Only the category name is sent, under the same extra key the text search uses.
	 */
	void gotoLocationDetailsActivity(LocationInformation information) {
		String name = information.name;
		Intent i = new Intent(getActivity(), LoactionDetailsActivity.class);
		i.putExtra("location_keyword", name);
		startActivity(i);
		getActivity().overridePendingTransition(R.anim.activity_fade_in, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {

		case FROM_LOC_TYPE_ACTIVITY:

			// Reloads from preferences whatever the resultCode is, then confirms the change with a
			// snackbar.
			adapter.set(refreshList());

			SnackBar snackBar = new SnackBar(getActivity(), "设置已更变", "",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					});
			snackBar.show();

			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Clears the shared queue first, so it always holds exactly the ids of the returned list, in
	 * the same order.
	 */
	ArrayList<LocationInformation> refreshList() {
		AppConfig.locationTypeQueue.clear();
		String arrayString = PreferencesUtils.getString(getActivity(),
				"loaction_user_list", null);
		// First run: every LocationInformation flagged defaultValue, taken group by group from
		// loactionTypeList, is queued and saved. For example, defaults with ids 2 and 5 become
		// "2,5", so the next call takes the parsing branch.
		if (arrayString == null) {
			// No saved list yet: build it from the default location types
			String data = "";

			boolean isFirst = true;
			for (int i = 0; i < AppConfig.loactionTypeList.length; i++) {
				for (int j = 0; j < AppConfig.loactionTypeList[i].size(); j++) {
					LocationInformation infomation = AppConfig.loactionTypeList[i]
							.get(j);
					if (infomation.defaultValue) {
						if (isFirst) {
							isFirst = false;
						} else {
							data += ",";
						}
						data += infomation.id;
						AppConfig.locationTypeQueue.add(infomation.id);
					}
				}
			}
			PreferencesUtils.putString(getActivity(),
					"loaction_user_list", data);
		} else {
			// Each comma-separated token is parsed as an int id, keeping the saved order.
			String[] indexString = arrayString.split(",");
			for (int i = 0; i < indexString.length; i++) {
				AppConfig.locationTypeQueue.add(Integer
						.parseInt(indexString[i]));
			}
		}

		ArrayList<LocationInformation> list = new ArrayList<LocationInformation>();
		for (int i = 0; i < AppConfig.locationTypeQueue.size(); i++) {
			int locationId = AppConfig.locationTypeQueue.get(i);
			LocationInformation infomation = AppConfig.locationTypeAllQueue
					.get(locationId);
			list.add(infomation);
		}

		return list;
	}

	/**
	 * View holder kept in each cell's tag so recycled cells skip the findViewById lookups.
	 */
	class GridHolder {
		TextView textView;
		ImageView imageView;
	}

	class LocationGridAdapter extends BaseDynamicGridAdapter {

		public LocationGridAdapter(Context context, List<?> items, int columnCount) {
			super(context, items, columnCount);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridHolder holder;
			// New cells are inflated and tagged once; recycled cells reuse their holder, and both
			// paths then bind the name and icon of the item at this position.
			if (convertView == null) {
				holder = new GridHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.listitem_location_poitype, null);
				holder.textView = (TextView) convertView
						.findViewById(R.id.text_listitem_loaction_poitype);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.img_listitem_loaction_poitype);
				convertView.setTag(holder);
			} else {
				holder = (GridHolder) convertView.getTag();
			}

			holder.textView.setText(((LocationInformation) getItem(position)).name);
			holder.imageView.setImageResource(((LocationInformation) getItem(position)).resId);

			return convertView;
		}
	}

}
