/*
 * Tab title cell that, while selected, draws a 3 dp bar in the indicator color along its bottom
 * edge; TabFragment sets its selected state.
 */
package com.velbevan.mcalendar.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.RelativeLayout;

import com.bralatix.util.Util;

public class TabTitleLayout extends RelativeLayout {
  Paint _paint = new Paint();
  int _heightIndicator = Util.DP2PX(getContext(), 3);  //3"dp"

  public TabTitleLayout(Context context, int colorIndicator) {
    super(context);
    _paint.setColor(colorIndicator);   //밑에 그려지는 인디케이터 컬러
    // Setting a background, even a transparent one, lets this ViewGroup's onDraw run.
    this.setBackgroundColor(0);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (isSelected()) {
      int w = canvas.getWidth();
      int h = canvas.getHeight();
      canvas.drawRect(0, h - _heightIndicator, w, h, _paint);
    }
  }
}
