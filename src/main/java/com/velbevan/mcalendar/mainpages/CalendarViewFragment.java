package com.velbevan.mcalendar.mainpages;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velbevan.mcalendar.base.BaseFragment;
import com.velbevan.mcalendar.data.CalendarDay;
import com.velbevan.mcalendar.data.DayUtil;
import com.bralatix.util.NotificationCenter;

import java.util.Calendar;

/**
 * One month of the pager on a 7 x 6 grid; the page index comes in the "position" argument.
 */
public class CalendarViewFragment extends BaseFragment {

	MonthView _monthView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_monthView = new MonthView(getActivity());
		NotificationCenter.instance().addObserver("NOTI_CALENDAR_REFRESH", this, "notiRefresh");
		return _monthView;
	}

	@Override
	public void onDestroyView() {
		// Matches the addObserver in onCreateView, so each created view holds exactly one
		// registration.
		NotificationCenter.instance().removeObserver(this);
		super.onDestroyView();
	}

	@NotificationCenter.NotificationHandler
	public void notiRefresh(Object userInfo) {
		if (_monthView != null)
			_monthView.invalidate();
	}

	private CalendarFragment parent() {
		return (CalendarFragment) getParentFragment();
	}

	/** The day in cell (col,row), its viewMonth (1-based) and cell frame. */
	CalendarDay dayAt(int col, int row, float width, float height) {
		// One-element array used as an out parameter: dateWithIndex writes the viewMonth into it.
		Integer[] month = new Integer[] { 0 };
		Calendar date = parent().dateWithIndex(getArguments().getInt("position"), col, row, month);
		float w = width / 7, h = height / 6;
		// Each cell is a seventh of the width by a sixth of the height. For example, a 700 x 600
		// view has 100 x 100 cells, and cell (2,1) spans x 200..300 and y 100..200.
		RectF frame = new RectF(col * w, row * h, (col + 1) * w, (row + 1) * h);
		// Calendar.SUNDAY + col makes column 0 Sunday and column 6 Saturday.
		CalendarDay day = new CalendarDay(date, month[0], Calendar.SUNDAY + col, frame, new RectF(0, 0, width, height));
		Calendar selected = parent()._selectedDay;
		// Without a selected day, every cell is left unselected.
		day.selected = selected != null && DayUtil.compare(selected, date) == 0;
		return day;
	}

	class MonthView extends View {
		final Paint _linePaint = new Paint();
		final GestureDetector _detector;

		MonthView(Context context) {
			super(context);
			setBackgroundColor(0xFFFFFFFF);
			_linePaint.setColor(0xFFDDDDDD);
			_detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDown(MotionEvent e) {
					// onDown must return true, or the detector gets none of the later events that
					// make up a tap or a double tap.
					return true;
				}

				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					// This also fires for the first tap of a double tap, so a double tap posts a
					// selection as well.
					post("NOTI_CALENDAR_FRAGMENT_SELECTED_DAY", e);
					return true;
				}

				@Override
				public boolean onDoubleTap(MotionEvent e) {
					post("NOTI_CALENDAR_FRAGMENT_DOUBLE_TAB_DAY", e);
					return true;
				}
			});
		}

		private void post(String name, MotionEvent e) {
			// Math.min keeps a touch on the right or bottom edge inside the grid. For example, x
			// equal to the width gives 7, which is clamped to 6.
			int col = Math.min(6, (int) (e.getX() * 7 / getWidth()));
			int row = Math.min(5, (int) (e.getY() * 6 / getHeight()));
			// The day of the touched cell travels as the notification's userInfo and is delivered
			// later by post, not during this touch event.
			NotificationCenter.instance().post(name, dayAt(col, row, getWidth(), getHeight()));
			// 선택 표시를 다시 그림
			NotificationCenter.instance().post("NOTI_CALENDAR_REFRESH", null);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			return _detector.onTouchEvent(event);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// All 42 cells are drawn first, so the grid lines appear on top of them.
			float w = getWidth(), h = getHeight();
			for (int row = 0; row < 6; row++)
				for (int col = 0; col < 7; col++)
					dayAt(col, row, w, h).draw(canvas);
			// Only the five inner horizontal and six inner vertical lines are drawn; the outer
			// edges are left undrawn.
			for (int i = 1; i < 6; i++)
				canvas.drawLine(0, h * i / 6, w, h * i / 6, _linePaint);
			for (int i = 1; i < 7; i++)
				canvas.drawLine(w * i / 7, 0, w * i / 7, h, _linePaint);
		}
	}
}
