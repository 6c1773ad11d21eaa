/*
 * Shows the recorded periods from CalendarAdapter in a ListView, with a text view that takes over
 * when the list is empty, and rebuilds the list whenever NOTI_HISTORY_REFRESH is posted. A long
 * press asks for confirmation and then deletes the period by the index stored on the row. After
 * deleting it posts the calendar, history and alarm notifications, so this list also rebuilds
 * through its own observer.
 */
package com.velbevan.mcalendar.mainpages;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velbevan.mcalendar.R;
import com.velbevan.mcalendar.base.BaseFragment;
import com.velbevan.mcalendar.data.CalendarAdapter;
import com.velbevan.mcalendar.data.DaySection;
import com.velbevan.mcalendar.data.MensListAdapter;
import com.bralatix.util.NotificationCenter;

import java.util.ArrayList;

/**
 * The recorded periods, newest first. A long press deletes one.
 */
public class HistoryFragment extends BaseFragment {

	ListView _listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(getActivity());
		root.setBackgroundColor(0xFFFFFFFF);
		_listView = new ListView(getActivity());
		TextView empty = new TextView(getActivity());
		empty.setText(R.string.history_empty);
		empty.setGravity(android.view.Gravity.CENTER);
		root.addView(_listView);
		// Added after the list so it lies on top in the FrameLayout; setEmptyView then switches
		// which of the two is visible.
		root.addView(empty);
		_listView.setEmptyView(empty);

		_listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The period index comes from the row view's Integer tag, not from the list
				// position.
				confirmDelete((Integer) view.getTag());
				return true;
			}
		});

		NotificationCenter.instance().addObserver("NOTI_HISTORY_REFRESH", this, "notiRefresh");
		refresh();
		return root;
	}

	@Override
	public void onDestroyView() {
		NotificationCenter.instance().removeObserver(this);
		super.onDestroyView();
	}

	@NotificationCenter.NotificationHandler
	public void notiRefresh(Object userInfo) {
		refresh();
	}

	private void refresh() {
		// a copy: the adapter's list stays as drawn until the next refresh
		ArrayList<DaySection> periods = new ArrayList<DaySection>();
		// A null list from the adapter leaves the copy empty, so the empty text shows instead of a
		// crash.
		if (CalendarAdapter.instance().getPeriods() != null)
			periods.addAll(CalendarAdapter.instance().getPeriods());
		// A new adapter on every refresh replaces the rows completely rather than updating them.
		_listView.setAdapter(new MensListAdapter(getActivity(), R.layout.mens_list_item, R.id.mens_list_text_date, periods));
	}

	private void confirmDelete(final int index) {
		new AlertDialog.Builder(getActivity())
			.setMessage(R.string.delete_period)
			.setNegativeButton(android.R.string.cancel, null)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					CalendarAdapter.instance().deletePeriod(index);
					NotificationCenter.instance().post("NOTI_CALENDAR_REFRESH", null);
					NotificationCenter.instance().post("NOTI_HISTORY_REFRESH", null);
					NotificationCenter.instance().post("NOTI_ALARM_CHANGED", null);
				}
			})
			.show();
	}
}
