/*
 * Shows a month calendar as a 1200-page ViewPager in which page 600 is the current month and each
 * step is one month, with a year.month title, a weekday header and buttons for previous, next,
 * today and add. dateWithIndex turns a page index plus a grid cell into a date, and both the title
 * and the month picker use it. Day taps arrive through NotificationCenter observers that onCreate
 * registers and onDestroy removes. They may page to a neighbouring month and update _selectedDay,
 * which the add button passes to InputDialog.
 */
package com.velbevan.mcalendar.mainpages;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbevan.mcalendar.R;
import com.velbevan.mcalendar.base.BaseFragment;
import com.velbevan.mcalendar.data.CalendarDay;
import com.velbevan.mcalendar.data.DayUtil;
import com.velbevan.mcalendar.widget.CalendarPager;
import com.velbevan.mcalendar.widget.InputDialog;
import com.bralatix.util.NotificationCenter;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CalendarFragment extends BaseFragment {

    /**
     * Created in onCreate so that it exists before onCreateView attaches it to the pager.
     */
    CalendarPagerAdapter _adapter;
    CalendarPager _viewPager;
    TextView _calendarTitle;

    /**
     * Set by goNow during onCreateView and then by day taps; handleAdd passes it to InputDialog.
     */
    public Calendar _selectedDay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        _adapter = new CalendarPagerAdapter(getChildFragmentManager());
        // Handler methods are named here as strings, so renaming either method means changing the
        // matching string.
        NotificationCenter.instance().addObserver("NOTI_CALENDAR_FRAGMENT_SELECTED_DAY", this, "notiSelectedDay");
        NotificationCenter.instance().addObserver("NOTI_CALENDAR_FRAGMENT_DOUBLE_TAB_DAY", this, "notiDoubleTabDay");

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Unregisters both observers so that notifications stop reaching a destroyed fragment.
        NotificationCenter.instance().removeObserver(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_calendar, null);

        _calendarTitle = (TextView) root.findViewById(R.id.calendar_title);
        _calendarTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleMoveDay();
            }
        });

        createWeekControl(root);

        _viewPager = (CalendarPager) root.findViewById(R.id.calendar);
        // Keeps three pages on each side of the visible month alive, so nearby months are not
        // rebuilt on every swipe.
        _viewPager.setOffscreenPageLimit(3);
        _viewPager.setAdapter(_adapter);
        _viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The title follows every page change, whether it comes from a swipe, the arrow
                // buttons, goNow or goMonth.
                refreshTitle();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        View btnToday = root.findViewById(R.id.today);
        View btnAdd = root.findViewById(R.id.add);
        View btnUp = root.findViewById(R.id.btn_up);
        View btnDown = root.findViewById(R.id.btn_down);

        btnUp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goPrevMonth(true);
            }
        });

        btnDown.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goNextMonth(true);
            }
        });

        btnToday.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goNow(true);
            }
        });

        btnAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleAdd();
            }
        });

        // Starts on page 600, the current month, without animation, and seeds _selectedDay with
        // today.
        goNow(false);

        return root;
    }

    private void refreshTitle() {
        // Row 1, column 2 is grid position 9, which gives day 11 minus the weekday of the 1st,
        // always 4 to 10 and so inside the shown month; a month starting on Wednesday (4) gives
        // the 7th.
        Calendar date = dateWithIndex(_viewPager.getCurrentItem(), 2, 1, null);
        String text = String.format(Locale.ENGLISH, "%04d.%02d", date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1);
        _calendarTitle.setText(text);
    }

    private void createWeekControl(View root) {
        LinearLayout layoutWeeks = (LinearLayout) root.findViewById(R.id.layout_weeks);
        // Width 0 with weight 1 shares the row equally among the labels, and one params object is
        // reused for all of them.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        String[] weeks = getResources().getStringArray(R.array.calendar_titles);
        View line = new View(getActivity());
        line.setBackgroundColor(0xFF505050);
        // Dividers are 1 pixel wide at full height: one goes before the first label and one after
        // each label.
        layoutWeeks.addView(line, 1, ViewGroup.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < weeks.length; ++i) {
            TextView textView = new TextView(getActivity());
            textView.setTextSize(11);
            textView.setGravity(Gravity.CENTER);
            textView.setText(weeks[i]);
            // Only the first and last labels get their own colours; the rest keep the TextView
            // default.
            if (i == 0)
                textView.setTextColor(0xFFFE5D85);
            else if (i == weeks.length - 1)
                textView.setTextColor(0xFF668CFF);
            layoutWeeks.addView(textView, params);

            View line2 = new View(getActivity());
            line2.setBackgroundColor(0xFF505050);
            layoutWeeks.addView(line2, 1, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public void setSelectedDay(Calendar day) {
        _selectedDay = day;
    }

    public void goNow(boolean animate) {
        Calendar now = new GregorianCalendar();
        DayUtil.nomalize(now);
        setSelectedDay(now);
        _viewPager.setCurrentItem(600, animate);
    }

    public void goPrevMonth(boolean animate) {
        int p = _viewPager.getCurrentItem() - 1;
        if (p >= 0) {
            _viewPager.setCurrentItem(p, animate);
        }
    }

    public void goNextMonth(boolean animate) {
        int p = _viewPager.getCurrentItem() + 1;
        if (p <= 1200) {
            _viewPager.setCurrentItem(p, animate);
        }
    }

    public void goMonth(int year, int month, boolean animate) {
        GregorianCalendar now = new GregorianCalendar();
        // Months are counted as year*12+month with 0-based months on both sides, so picking the
        // same month next year gives diff 12 and page 612.
        int diff = year * 12 + month - (now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH));
        int p = diff + 600;
        if (p <= 1200) {
            _viewPager.setCurrentItem(p, animate);
        }
    }

    public Calendar dateWithIndex(int index, int column, int row, Integer[] month) {
        // This is the offset in months from the current month, so index 612 is one year ahead.
        int d_month = index - 600;
        GregorianCalendar now = new GregorianCalendar();
        // A lenient GregorianCalendar rolls overflowing months into the year, so month 5 plus 14
        // becomes month 7 of the next year.
        now.set(Calendar.MONTH, now.get(Calendar.MONTH) + d_month);
        now.set(Calendar.DAY_OF_MONTH, 1);
        DayUtil.nomalize(now);
        // DAY_OF_WEEK of the 1st, from 1 for Sunday through 7 for Saturday.
        int w = now.get(Calendar.DAY_OF_WEEK);

        // month[0] is written only when the array and its first element are both non-null.
        if (month != null && month[0] != null) {
            month[0] = now.get(Calendar.MONTH) + 1;
        }

        int pos = row * 7 + column;
        // Column 0 is Sunday: position 0 in a month starting on Sunday gives day 1, while a month
        // starting on Wednesday gives day -2, which rolls back into the previous month.
        now.set(Calendar.DAY_OF_MONTH, pos - w + 2);
        return now;
    }

    @NotificationCenter.NotificationHandler
    public void notiSelectedDay(Object userInfo) {
        CalendarDay day = (CalendarDay) userInfo;
        // viewMonth is 1-based, so it is compared with MONTH plus 1 to detect a tapped day from a
        // neighbouring month.
        if (day.viewMonth != day.date.get(Calendar.MONTH) + 1) {
            // A day of 20 or more is treated as a previous-month day from the first row, so the
            // pager steps back; smaller days step forward.
            if (day.date.get(Calendar.DAY_OF_MONTH) >= 20)
                _viewPager.setCurrentItem(_viewPager.getCurrentItem() - 1, true);
            else
                _viewPager.setCurrentItem(_viewPager.getCurrentItem() + 1, true);
        }
        setSelectedDay(day.date);
    }

    @NotificationCenter.NotificationHandler
    public void notiDoubleTabDay(Object userInfo) {
        CalendarDay day = (CalendarDay) userInfo;

        // The input dialog opens only for days inside the shown month; double taps on
        // neighbouring-month days are ignored.
        if (day.viewMonth == day.date.get(Calendar.MONTH) + 1) {
            setSelectedDay(day.date);
            InputDialog dlg = new InputDialog(getActivity(), day.date);
            dlg.show();
        }
    }

    private void handleMoveDay() {
        Calendar date = dateWithIndex(_viewPager.getCurrentItem(), 2, 1, null);
        // The picker is preset to the shown month's year and month with day 1, and the listener
        // uses only the year and month.
        DatePickerDialog dlg = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is 0-based, like Calendar.MONTH, which is what goMonth expects.
                goMonth(year, monthOfYear, true);
            }
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), 1);

        dlg.show();

        // Runs after show() so that the dialog's view hierarchy exists and the DatePicker can be
        // found.
        DatePicker dp = findDatePicker((ViewGroup) dlg.getWindow().getDecorView());
        try {
            // Hides the day field by reflecting on these internal field names; if dp is null or
            // neither field exists, the picker keeps all its fields.
            Field[] f = dp.getClass().getDeclaredFields();
            for (Field field : f) {
                if (field.getName().equals("mDaySpinner") || field.getName().equals("mDayPicker")) {
                    field.setAccessible(true);
                    Object dayPicker = field.get(dp);
                    ((View) dayPicker).setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
        }
    }

    private DatePicker findDatePicker(ViewGroup group) {
        if (group != null) {
            // A depth-first search that returns the first DatePicker in child order, or null when
            // none is found or group is null.
            int j = group.getChildCount();
            for (int i = 0; i < j; ++i) {
                View child = group.getChildAt(i);
                if (child instanceof DatePicker) {
                    return (DatePicker) child;
                } else if (child instanceof ViewGroup) {
                    DatePicker result = findDatePicker((ViewGroup) child);
                    if (result != null) {
                        return result;
                    }
                }
            }
        }
        return null;
    }

    private void handleAdd() {
        // _selectedDay comes from goNow or from the last tapped day.
        addEvents(_selectedDay);
    }

    protected void addEvents(Calendar day) {
        InputDialog dlg = new InputDialog(getActivity(), day);
        dlg.show();
    }

    public class CalendarPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps each page position to the tag of the fragment last instantiated there.
         */
        @SuppressLint("UseSparseArrays")
        private Map<Integer, String> mFragmentTags = new HashMap<Integer, String>();
        private FragmentManager mFragmentManager;

        public CalendarPagerAdapter(FragmentManager fm) {
            super(fm);
            this.mFragmentManager = fm;
        }

        @Override
        public Fragment getItem(int i) {

            // Pages are created without arguments; instantiateItem adds the position afterwards.
            Fragment fragment = Fragment.instantiate(getActivity(), CalendarViewFragment.class.getName(), null);
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The super call either returns an existing or restored fragment or calls getItem.
            Object obj = super.instantiateItem(container, position);
            if (obj instanceof Fragment) {
                Fragment f = (Fragment) obj;
                String tag = f.getTag();
                mFragmentTags.put(position, tag);
                // setArguments can throw for a fragment that is already active; the empty catch
                // then leaves its earlier arguments in place.
                try {
                    Bundle args = new Bundle();
                    args.putInt("position", position);
                    f.setArguments(args);
                } catch (Exception e) {
                }
            }

            return obj;
        }

        @Override
        public int getCount() {
            // 1200 monthly pages, with the current month at page 600 in the middle.
            return 1200;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are 1-based page numbers, not month names.
            return "" + (position + 1);
        }
    }
}
