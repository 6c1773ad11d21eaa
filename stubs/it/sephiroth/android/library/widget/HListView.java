// Stand-in for the hlistview library's HListView: a horizontal list that lays the adapter's views
// side by side in a scroll view, reports clicks with the position and keeps the checked item
// (activated state; a change binds the views again, as the library's layout pass does).
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class HListView extends AdapterView<ListAdapter> {
	private final LinearLayout _row;
	private ListAdapter _adapter;
	private Drawable _selector;
	private int _choiceMode = ListView.CHOICE_MODE_NONE;
	private int _checked = -1;
	private OnItemClickListener _listener;

	private final DataSetObserver _observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}
	};

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_row = new LinearLayout(context);
		addView(_row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		if (_adapter != null)
			_adapter.unregisterDataSetObserver(_observer);
		_adapter = adapter;
		if (_adapter != null)
			_adapter.registerDataSetObserver(_observer);
		fill();
	}

	/** Builds a child for each item, handing the old child at that place back for reuse. */
	private void fill() {
		int count = _adapter == null ? 0 : _adapter.getCount();
		for (int i = 0; i < count; i++) {
			View old = _row.getChildAt(i);
			final int position = i;
			View v = _adapter.getView(i, old, _row);
			if (v != old) {
				if (old != null)
					_row.removeViewAt(i);
				_row.addView(v, i, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			}
			if (_selector != null && _selector.getConstantState() != null)
				v.setBackground(_selector.getConstantState().newDrawable());
			v.setActivated(i == _checked);
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (_listener != null)
						_listener.onItemClick(HListView.this, view, position, _adapter.getItemId(position));
				}
			});
		}
		if (_row.getChildCount() > count)
			_row.removeViews(count, _row.getChildCount() - count);
	}

	public void setSelector(Drawable selector) {
		_selector = selector;
	}

	public void setChoiceMode(int choiceMode) {
		_choiceMode = choiceMode;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		_listener = listener;
	}

	public void setItemChecked(int position, boolean checked) {
		if (_choiceMode == ListView.CHOICE_MODE_NONE)
			return;
		if (checked)
			_checked = position;
		else if (_checked == position)
			_checked = -1;
		fill();
	}

	/** Scrolls so that the item at position starts at the left edge. */
	public void setSelection(final int position) {
		post(new Runnable() {
			@Override
			public void run() {
				View v = _row.getChildAt(position);
				if (v != null)
					scrollTo(v.getLeft(), 0);
			}
		});
	}
}
