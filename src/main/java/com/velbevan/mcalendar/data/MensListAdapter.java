/*
 * Shows stored DaySection ranges as list rows, newest first, with each range's start date, its
 * length in days and the gap to the following range. The newest row has no following range, so it
 * shows the next predicted period from CalendarAdapter instead, labelled as an average when the
 * averaging setting is non-zero.
 */
package com.velbevan.mcalendar.data;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velbevan.mcalendar.R;
import com.velbevan.mcalendar.setting.Setting;

import java.util.List;

/*
 * M Calendar
 * com.velbevan.mcalendar.data : MensListAdapter
 * 
 */
public class MensListAdapter extends ArrayAdapter<DaySection>
{
	private boolean _editMode = false;
	
	
	public MensListAdapter(Context context, int resource,
			int textViewResourceId, List<DaySection> objects) {
		super(context, resource, textViewResourceId, objects);
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)((Activity)this.getContext()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.mens_list_item, null);
		}
		if (v != null) {
			// newest section first
			int inverse_pos = getCount() - position - 1;
			// Position 0 maps to the last list item, and indexNext is the range after it in list
			// order. With 5 items, position 1 shows item 3 and measures to item 4.
			int indexNext = inverse_pos + 1;
			
			DaySection day = this.getItem(inverse_pos);
			TextView textDate = (TextView) v.findViewById(R.id.mens_list_text_date);
			TextView textDuration = (TextView) v.findViewById(R.id.mens_list_text_duration);
			TextView textPeriod = (TextView) v.findViewById(R.id.mens_list_text_period);
				
			CalendarAdapter ca = CalendarAdapter.instance();
			
			
			// Single-element arrays serve as out-parameters that nextMensPredictionDay fills.
			Integer[] nextPeriod = new Integer[]{0};
			Long[] enableDay = new Long[]{-1L};
			Long[] lastEnableDay = new Long[]{-1L};
			// Computed on every getView call, though only the newest row uses the result.
			ca.nextMensPredictionDay(nextPeriod, enableDay, lastEnableDay);
			
			Integer period = nextPeriod[0];
			
			String days = this.getContext().getString(R.string.cal_units_days);
		    String strAverageValue = this.getContext().getString(R.string.period_by_Month);
			
		    
			textDate.setText(DayUtil.toStringLocale(day.beginDay));
			// Adds 1 so that both the first and the last day are counted.
			textDuration.setText(String.format("%d %s",(DayUtil.dayLength(day.beginDay, day.endDay) + 1), days));
			
			// False only for the last list item, which is shown at position 0.
			if(indexNext >= 0 && indexNext < this.getCount())
			{
				DaySection dayNext = this.getItem(indexNext);				
				textPeriod.setText(String.format("%d %s",(DayUtil.dayLength(day.beginDay, dayNext.beginDay)), days));
			}
			else
			{
				// The stored value indexes the averaging terms (in days) and must be 0 to 5. Index 0 shows the plain
				// period. The default 1 (93) adds the average label.
				int index = (int) Setting.getLong(this.getContext(), "key_mens_term_for_average", 1L);
				
				int termDays[] = {0, 93, 186, 279, 365, 730};
				boolean isAverage = false;
				// Only zero versus non-zero matters here; the day counts themselves are not used.
				if(termDays[index] == 0)
				{
					isAverage = false;
				}
				else
				{
					isAverage = true;
				}
									
				if (isAverage == false)
				{					
					textPeriod.setText(String.format("%d %s", period, days));
				}
				else
				{					
					textPeriod.setText(String.format("%d %s\r\n(%s)", period, days, strAverageValue));
				}
			}
			
			// The tag holds the list index, not the row position.
			v.setTag(new Integer(inverse_pos));
		}
				
		return v;
	}

}
