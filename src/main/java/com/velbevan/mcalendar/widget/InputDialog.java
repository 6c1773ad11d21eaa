/*
 * Edits one day's records in a dialog of four checkboxes and a memo field, preset from
 * CalendarAdapter. On save each control is compared with the stored state, and only what changed
 * is added or removed. Every data-layer call gets a fresh copy of the normalized day from day().
 * After saving it posts the calendar, history and alarm notifications so open screens and the
 * alarm catch up.
 */
package com.velbevan.mcalendar.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.velbevan.mcalendar.R;
import com.velbevan.mcalendar.data.CalendarAdapter;
import com.velbevan.mcalendar.data.DayUtil;
import com.velbevan.mcalendar.data.day.Day;
import com.velbevan.mcalendar.data.day.LoveDay;
import com.velbevan.mcalendar.data.day.MemoDay;
import com.velbevan.mcalendar.data.day.MensBeginDay;
import com.velbevan.mcalendar.data.day.MensEndDay;
import com.velbevan.mcalendar.data.day.PillDay;
import com.bralatix.util.NotificationCenter;
import com.bralatix.util.Util;

import java.util.Calendar;

/**
 * The day editor: period begin/end, love, pill and a memo for one day.
 */
public class InputDialog extends Dialog {

	Calendar _day;
	CheckBox _begin, _end, _love, _pill;
	EditText _memo;

	public InputDialog(Context context, Calendar day) {
		super(context);
		// Cloned so normalizing does not change the caller's Calendar.
		_day = (Calendar) day.clone();
		// Normalized once, so the title and every lookup and write use the same day.
		DayUtil.nomalize(_day);
		setTitle(DayUtil.toStringLocale(_day));

		CalendarAdapter ca = CalendarAdapter.instance();
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		int pad = Util.DP2PX(context, 16);
		layout.setPadding(pad, pad, pad, pad);

		_begin = addCheck(layout, R.string.period_begin, ca.findMember(day(), MensBeginDay.class));
		_end = addCheck(layout, R.string.period_end, ca.findMember(day(), MensEndDay.class));
		_love = addCheck(layout, R.string.love, ca.findMember(day(), LoveDay.class));
		_pill = addCheck(layout, R.string.pill, ca.findMember(day(), PillDay.class));

		_memo = new EditText(context);
		_memo.setHint(R.string.memo);
		Day memo = ca.findDay(day(), MemoDay.class);
		if (memo != null && memo.memo != null)
			_memo.setText(memo.memo);
		layout.addView(_memo);

		Button save = new Button(context);
		save.setText(R.string.save);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
				dismiss();
			}
		});
		layout.addView(save);
		setContentView(layout);
	}

	private CheckBox addCheck(LinearLayout layout, int title, boolean checked) {
		CheckBox check = new CheckBox(getContext());
		check.setText(title);
		check.setChecked(checked);
		layout.addView(check);
		return check;
	}

	/** The data layer keeps and normalizes the Calendar it gets, so each call gets its own copy. */
	private Calendar day() {
		return (Calendar) _day.clone();
	}

	void save() {
		CalendarAdapter ca = CalendarAdapter.instance();

		// An unchanged box matches the stored state and causes no add or remove call.
		if (_begin.isChecked() != ca.findMember(day(), MensBeginDay.class)) {
			if (_begin.isChecked())
				ca.addMensBeginDay(day());
			else
				ca.removeMensBeginDay(day());
		}
		if (_end.isChecked() != ca.findMember(day(), MensEndDay.class)) {
			if (_end.isChecked())
				ca.addMensEndDay(day(), true);
			else
				ca.removeMensEndDay(day());
		}
		if (_love.isChecked() != ca.findMember(day(), LoveDay.class)) {
			if (_love.isChecked())
				ca.addLoveDay(day());
			else
				ca.removeLoveDay(day());
		}
		if (_pill.isChecked() != ca.findMember(day(), PillDay.class)) {
			if (_pill.isChecked())
				ca.addDay(day(), new PillDay());
			else
				ca.removeDay(day(), PillDay.class, true);
		}

		// Trimmed, so a memo of only spaces counts as empty and removes any stored memo.
		String text = _memo.getText().toString().trim();
		Day memo = ca.findDay(day(), MemoDay.class);
		String old = memo != null && memo.memo != null ? memo.memo : "";
		// A stored "gym" and the field "gym " trim to equal, so nothing happens; clearing the
		// field removes the old memo and adds nothing.
		if (!text.equals(old)) {
			// The old memo is removed before a new one is added, rather than edited in place.
			if (memo != null)
				ca.removeDay(day(), MemoDay.class, true);
			if (text.length() > 0) {
				MemoDay day = new MemoDay();
				day.memo = text;
				ca.addDay(day(), day);
			}
		}

		// Posted on every save, even when nothing changed.
		NotificationCenter.instance().post("NOTI_CALENDAR_REFRESH", null);
		NotificationCenter.instance().post("NOTI_HISTORY_REFRESH", null);
		NotificationCenter.instance().post("NOTI_ALARM_CHANGED", null);
	}
}
