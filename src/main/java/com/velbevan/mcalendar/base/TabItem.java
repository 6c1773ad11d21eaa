/*
 * Pairs a tab's title view with the Fragment class that TabFragment instantiates as its page.
 */
package com.velbevan.mcalendar.base;

import android.view.View;

public class TabItem {
  public View titleView;
  public Class<?> fragment;

  public TabItem(View titleView, Class<?> fragment) {
    super();
    this.titleView = titleView;
    this.fragment = fragment;
  }
}
