package com.velbevan.ezadsystem;

import android.content.Context;
import android.widget.TextView;

/**
 * Title or description of a text dialog ad.
 */
class AdTextView extends TextView {
	AdTextView(AdDialog dialog, Context context) {
		super(context);
	}
}
