/*
 * Draws one year of calendar statistics as five stacked bar charts: cycle length, period length,
 * and counts of love, pill and memo days, each row split into twelve slots labelled 1 to 12.
 * refresh fills _values from the CalendarAdapter singleton for _year and invalidates ChartView,
 * whose onDraw reads _values on every pass. The prev and next buttons and the
 * NOTI_CALENDAR_REFRESH notification all go through refresh. The observer is added in onCreateView
 * and removed in onDestroyView, so each view holds one registration.
 */
package com.velbevan.mcalendar.mainpages;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbevan.mcalendar.R;
import com.velbevan.mcalendar.base.BaseFragment;
import com.velbevan.mcalendar.data.CalendarAdapter;
import com.velbevan.mcalendar.data.day.LoveDay;
import com.velbevan.mcalendar.data.day.MemoDay;
import com.velbevan.mcalendar.data.day.PillDay;
import com.bralatix.util.NotificationCenter;
import com.bralatix.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * A year's monthly cycle, period length and event counts as bar charts.
 */
public class ChartFragment extends BaseFragment {

	/**
	 * Starts at the current year and changes only by one per prev or next click.
	 */
	int _year = new GregorianCalendar().get(Calendar.YEAR);
	/**
	 * Index c here, in _colors and in the order refresh adds lists to _values all name the same
	 * series, so the three must stay aligned.
	 */
	final int[] _titles = { R.string.chart_cycle, R.string.chart_period, R.string.love, R.string.pill, R.string.memo };
	final int[] _colors = { 0xFFE8507A, 0xFFFF9800, 0xFFE91E63, 0xFF3F51B5, 0xFF4CAF50 };
	List<List<Integer>> _values = new ArrayList<List<Integer>>();
	TextView _yearText;
	View _chartView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xFFFFFFFF);

		LinearLayout header = new LinearLayout(getActivity());
		header.setGravity(Gravity.CENTER);
		Button prev = new Button(getActivity());
		prev.setText("<");
		Button next = new Button(getActivity());
		next.setText(">");
		_yearText = new TextView(getActivity());
		_yearText.setTextSize(20);
		_yearText.setGravity(Gravity.CENTER);
		header.addView(prev);
		header.addView(_yearText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		header.addView(next);
		root.addView(header);

		prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_year--;
				refresh();
			}
		});
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_year++;
				refresh();
			}
		});

		_chartView = new ChartView(getActivity());
		root.addView(_chartView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		NotificationCenter.instance().addObserver("NOTI_CALENDAR_REFRESH", this, "notiRefresh");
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

	void refresh() {
		CalendarAdapter ca = CalendarAdapter.instance();
		// Clearing first keeps _values at exactly five lists, so onDraw's index c never runs past
		// _titles or _colors.
		_values.clear();
		_values.add(ca.getCycles(_year));
		_values.add(ca.getPeriods(_year));
		_values.add(ca.getCount(LoveDay.class, _year));
		_values.add(ca.getCount(PillDay.class, _year));
		_values.add(ca.getCount(MemoDay.class, _year));
		_yearText.setText(String.valueOf(_year));
		_chartView.invalidate();
	}

	class ChartView extends View {
		final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		ChartView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float text = Util.DP2PX(getContext(), 11);
			float pad = Util.DP2PX(getContext(), 8);
			// Each series gets an equal horizontal strip; a 1000 px tall view with five series
			// gives strips of 200 px.
			float h = (float) getHeight() / _values.size();
			// Twelve slots share the width left after padding on both sides; 1080 px wide with 24
			// px padding gives 86 px per slot.
			float barWidth = (getWidth() - pad * 2) / 12;
			_paint.setTextSize(text);
			_paint.setTextAlign(Paint.Align.CENTER);
			for (int c = 0; c < _values.size(); c++) {
				List<Integer> values = _values.get(c);
				// top and bottom leave room for the title line above the bars and the month
				// numbers below them.
				float top = c * h + text + pad, bottom = (c + 1) * h - text - pad;
				// max starts at 1, so a series of all zeros divides by 1 instead of 0 and simply
				// draws no bars.
				int max = 1;
				for (Integer v : values)
					max = Math.max(max, v);

				_paint.setColor(0xFF505050);
				_paint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(getString(_titles[c]), pad, c * h + text + 2, _paint);
				_paint.setTextAlign(Paint.Align.CENTER);
				for (int m = 0; m < values.size(); m++) {
					float x = pad + m * barWidth;
					// Bar height is scaled to the largest value in the series, with one more text
					// height kept free for the value label above the tallest bar. With top 40,
					// bottom 160, text 30, value 14 and max 28: y = 160 - 90 * 14 / 28 = 115.
					float y = bottom - (bottom - top - text) * values.get(m) / max;
					// Reset each time because the bar fill below leaves the series colour on the
					// paint.
					_paint.setColor(0xFF505050);
					canvas.drawText(String.valueOf(m + 1), x + barWidth / 2, bottom + text, _paint);
					// A zero month shows only its month number, with no value label and no bar.
					if (values.get(m) > 0) {
						canvas.drawText(String.valueOf(values.get(m)), x + barWidth / 2, y - 2, _paint);
						_paint.setColor(_colors[c]);
						// The bar covers the middle three fifths of its slot, leaving a gap
						// between neighbours.
						canvas.drawRect(x + barWidth / 5, y, x + barWidth * 4 / 5, bottom, _paint);
					}
				}
			}
		}
	}
}
