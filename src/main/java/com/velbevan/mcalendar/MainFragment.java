/*
 * Configures the main tab bar on top of TabFragment: its height, colors and the ordered pages
 * calendar, history, chart, an optional community page and settings. The community tab is added
 * only when key_show_talk_in_the_maintab is on, which by default is on only for a Korean device
 * language, so the settings tab's index depends on that setting. Tapping the tab already shown
 * sends the community page back to its home.
 */
package com.velbevan.mcalendar;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevan.mcalendar.base.TabFragment;
import com.velbevan.mcalendar.base.TabItem;
import com.velbevan.mcalendar.mainpages.CalendarFragment;
import com.velbevan.mcalendar.mainpages.ChartFragment;
import com.velbevan.mcalendar.mainpages.CommunityFragment;
import com.velbevan.mcalendar.mainpages.HistoryFragment;
import com.velbevan.mcalendar.mainpages.SettingFragment;
import com.velbevan.mcalendar.setting.Setting;
import com.bralatix.util.Util;

import java.util.ArrayList;
import java.util.Locale;

public class MainFragment extends TabFragment {


	@Override
	protected int getTabHeight() {
		// 50 dp converted to pixels for the current screen density.
		return Util.DP2PX(getActivity(), 50);
	}

	@Override
	protected int getTabIndicatorColor() {
		return getResources().getColor(R.color.main_color);
	}

	@Override
	protected int getTabBackgroundColor() {
		return getResources().getColor(R.color.main_color);
	}

	@Override
	protected int getSelectedTextColor() {
		return Color.WHITE;
	}

	@Override
	protected int getTextColor() {
		return 0xff8e0305;
	}


	@Override
	protected ArrayList<TabItem> onCreateTabItems() {

		View tab1 = createTab(R.drawable.tab_icon_calendar, R.string.tab_1);
		View tab2 = createTab(R.drawable.tab_icon_diary, R.string.tab_2);
		View tab3 = createTab(R.drawable.tab_icon_chart, R.string.tab_3);
		View tab4 = createTab(R.drawable.tab_icon_community, R.string.tab_4);
		View tab5 = createTab(R.drawable.tab_icon_settings, R.string.tab_5);


		ArrayList<TabItem> items = new ArrayList<TabItem>();
		items.add(new TabItem(tab1, CalendarFragment.class));
		items.add(new TabItem(tab2, HistoryFragment.class));
		items.add(new TabItem(tab3, ChartFragment.class));

		// The default stays true if reading the language throws.
		boolean is_def_ko = true;
		try {
			// getISO3Language gives a three-letter code, such as kor for Korean.
			String country = Locale.getDefault().getISO3Language();
			if(!country.equalsIgnoreCase("kor"))
				is_def_ko = false;
		}
		catch(Exception e) {}


		// A saved value of the setting overrides the language-based default.
		if(Setting.getBoolean(getActivity(), "key_show_talk_in_the_maintab", is_def_ko))
			items.add(new TabItem(tab4, CommunityFragment.class));

		items.add(new TabItem(tab5, SettingFragment.class));


		return items;
	}



	private View createTab(int resIdIcon, int resIdTitle) {

		// Inflated without a parent, so the layout's root parameters apply only once the view is
		// attached.
		View view = getActivity().getLayoutInflater().inflate(R.layout.tab_button, null);

		ImageView icon = (ImageView)view.findViewById(R.id.tab_icon);
		TextView title = (TextView)view.findViewById(R.id.tab_title);

		icon.setImageResource(resIdIcon);
		title.setText(resIdTitle);

		return view;
	}

	@Override
	protected void onSelectedTab(int selTab, int oldTab) {

		super.onSelectedTab(selTab, oldTab);

		// oldTab equals selTab on a repeat tap; only the community page reacts to it.
		if(selTab == oldTab) {
			Fragment fragment = getFragment(selTab);
			if(fragment instanceof CommunityFragment) {
				CommunityFragment communityFragment = (CommunityFragment)fragment;
				communityFragment.gotoHome();
			}
		}
	}

}
