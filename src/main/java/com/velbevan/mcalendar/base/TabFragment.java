/*
 * Builds a tabbed page in code. Subclasses return TabItems from onCreateTabItems, and onCreateView
 * lays out a row of TabTitleLayout headers with a gradient shadow strip under it, above a
 * ViewPager. Optional header and footer views can wrap the pager. AppSectionsPagerAdapter creates
 * each page from its item's fragment class through the child fragment manager. A tab click goes
 * through selectTab and a swipe through onPageSelected; each refreshes the indicator and calls
 * onSelectedTab, which saves the index under "last_tab_index" so the next onCreateView restores
 * it. Protected getters supply colors, sizes, alignment and swipe mode for subclasses to override.
 */
package com.velbevan.mcalendar.base;

import android.annotation.SuppressLint;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralatix.util.SettingUtil;
import com.bralatix.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class TabFragment extends BaseFragment {

  /**
   * Filled by onCreateView; the adapter count and the indicator loop both read it, so neither
   * works before that.
   */
  ArrayList<TabItem> _tabItems;
  ViewPager _viewPager;
  AppSectionsPagerAdapter _pagerAdapter;
  /**
   * Title cell i gets id 34145 + i (three tabs give 34145 to 34147), and updateIndicator finds the
   * cells by these ids; the pager uses 34144, just below the range.
   */
  private final int ID_TAB_TITLE_BEGIN = 34145;

  /**
   * These text colors apply only below Honeycomb; later levels dim unselected tabs by alpha
   * instead.
   */
  private final int NORMAL_TEXT_COLOR = 0xFF808080;  //선택 아닌것 글자색
  private final int SELECTED_TEXT_COLOR = 0xFFFFFFFF;  //선택된 글자색
  private int INDICATOR_COLOR = 0xFF74B243;

  /**
   * 탭 텍스트 하단 컬러.
   *
   * @return the tab indicator color
   */
  protected int getTabIndicatorColor() {
    return INDICATOR_COLOR;
  }

  /**
   * Gets the tab background color.
   *
   * @return the tab background color
   */
  protected int getTabBackgroundColor() {
    return 0xFF39393A;
  }


  /**
   * 선택된 텍스트 컬러.
   *
   * @return the selected text color
   */
  protected int getSelectedTextColor() {
    return SELECTED_TEXT_COLOR;
  }


  /**
   * 기본 텍스트 컬러.
   *
   * @return the text color
   */
  protected int getTextColor() {
    return NORMAL_TEXT_COLOR;
  }

  /**
   * Gets the tab height.
   *
   * @return the tab height
   */
  protected int getTabHeight() {
    return Util.DP2PX(getActivity(), 44);
  }

  /**
   * Gets the 그림자 높이.
   *
   * @return the shadow height
   */
  protected int getShadowHeight() {
    return Util.DP2PX(getActivity(), 1);
  }

  /**
   * Index 0 is the gradient's top color and index 1 its bottom, so the array needs at least two
   * entries; the header and footer arrays follow the same rule.
   */
  protected int[] getTabShadowColors() {
    return new int[]{ 0xFF303030,
                      0xFFE3E3E3};
  }

  /**
   * Gets the content background drawable.
   *
   * @return the content background drawable
   */
  protected Drawable getContentBackgroundDrawable() {
    return new ColorDrawable(0x00000000);
  }

  protected int[] getHeaderShadowColors() {
    return new int[]{ 0xFF303030,
                      0xFFE3E3E3};
  }

  protected int[] getFooterShadowColors() {
    return new int[]{ 0xFF303030,
                      0xFFE3E3E3};
  }

  /**
   * Records each position's fragment tag as pages are instantiated, so getFragment can later find
   * the live fragment in the manager.
   */
  public class AppSectionsPagerAdapter extends FragmentPagerAdapter {
    @SuppressLint("UseSparseArrays")
    private Map<Integer, String> mFragmentTags;

    private FragmentManager mFragmentManager;

    public AppSectionsPagerAdapter(FragmentManager fm) {
      super(fm);
      mFragmentTags = new HashMap<Integer, String>();
      mFragmentManager = fm;
    }

    /**
     * Creates a fresh instance by class name with no arguments; FragmentPagerAdapter calls this
     * only when its manager has no fragment stored for the position.
     */
    @Override
    public Fragment getItem(int i) {
      // i 는 viewpager인덱스, position
      return Fragment.instantiate(getActivity(),
          _tabItems.get(i).fragment.getName(), null);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // The fragment may be reused or newly made by getItem; its tag is recorded in both cases.
      Object obj = super.instantiateItem(container, position);
      if (obj instanceof Fragment) {
        // record the fragment tag here.
        Fragment f = (Fragment) obj;
        String tag = f.getTag();
        mFragmentTags.put(position, tag);
      }
      return obj;
    }

    @Override
    public int getCount() {
      return _tabItems.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
      // Titles are 1-based numbers, so position 0 gives "1"; the tab row shows each item's
      // titleView instead.
      return position + 1 + "";
    }

    /**
     * Returns null for a position that has never been instantiated.
     */
    public Fragment getFragment(int position) {
      String tag = mFragmentTags.get(position);
      if (tag == null)
        return null;
      return mFragmentManager.findFragmentByTag(tag);
    }
  }

  protected abstract ArrayList<TabItem> onCreateTabItems();

  /**
   * Pixel heights for the header and footer; they are read only when getHeaderView or
   * getFooterView returns a view.
   */
  protected int getHeaderViewHeight() {
    return 0;
  }

  protected int getFooterViewHeight() {
    return 0;
  }

  /**
   * Only LEFT and RIGHT add a spacer; any other value leaves the tabs sharing the whole row.
   */
  protected Paint.Align getAlign() {
    return Paint.Align.CENTER;
  }

  protected View getHeaderView() {
    return null;
  }

  protected View getFooterView() {
    return null;
  }

  /**
   * Read once in onCreateView, so changing it later affects only views created afterwards.
   */
  protected boolean enableSwipe() {
    return true;
  }

  private Drawable getShadowDrawable(final int colorTop, final int colorBottom) {
    RectShape rectShape = new RectShape();
    ShapeDrawable shapeDrawable = new ShapeDrawable(rectShape);
    shapeDrawable.setShaderFactory(new ShapeDrawable.ShaderFactory() {
      @Override
      public Shader resize(int width, int height) {
        // The gradient is rebuilt on each resize, so it always spans the full height from colorTop
        // to colorBottom; CLAMP holds the end colors.
        LinearGradient linearGradient = new LinearGradient(0, 0, 0, height,
            colorTop, colorBottom, Shader.TileMode.CLAMP);
        return linearGradient;
      }
    });
    return shapeDrawable;
  }

  @SuppressLint("NewApi")
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    RelativeLayout rootView = new RelativeLayout(getActivity());
    _rootView = rootView;
    Util.generateViewId(rootView);

    rootView.setBackgroundColor(0xFFE3E3E3);

    // The returned list sets the tab count, the pages and the offscreen page limit.
    _tabItems = onCreateTabItems();
    LinearLayout layoutTabRoot = new LinearLayout(getActivity());
    // The pager is later placed BELOW this view's id, so it needs one.
    Util.generateViewId(layoutTabRoot);

    layoutTabRoot.setBackgroundColor(getTabBackgroundColor());
    layoutTabRoot.setOrientation(LinearLayout.VERTICAL);

    LinearLayout layoutTab = new LinearLayout(getActivity());
    _layoutTab = layoutTab;
    Util.generateViewId(layoutTab);
    layoutTab.setOrientation(LinearLayout.HORIZONTAL);

    for (int i = 0; i < _tabItems.size(); i++) {
      TabItem tab = _tabItems.get(i);

      // Every tab gets a cell of weight 1, so tabs share the row equally, with the title centered
      // in its cell.
      TabTitleLayout layoutItem = new TabTitleLayout(getActivity(), getTabIndicatorColor());
      RelativeLayout.LayoutParams paramsItem = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

      paramsItem.addRule(RelativeLayout.CENTER_IN_PARENT, 1);//gravity
      layoutItem.addView(tab.titleView, paramsItem);

      layoutItem.setId(ID_TAB_TITLE_BEGIN + i);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
          LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      params.weight = 1;

      layoutTab.addView(layoutItem, params);

      // A final copy lets each anonymous listener keep its own loop index.
      final int index = i;
      layoutItem.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          selectTab(index);
        }
      });
    }

    int heightShadow = getShadowHeight();
    int heightTab = getTabHeight();

    // 오른쪽 정렬을 위한 dummy view를 추가한다.
    Paint.Align align = getAlign();
    // LEFT appends a transparent spacer after the tabs, while RIGHT inserts one at index 0 before
    // them.
    if (align == Paint.Align.LEFT) {
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
          LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      params.weight = 0.8f;
      LinearLayout layoutDummy = new LinearLayout(getActivity());
      layoutDummy.setBackgroundColor(0);
      layoutTab.addView(layoutDummy, params);
    } else if (align == Paint.Align.RIGHT) {
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
          LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      params.weight = 1;

      LinearLayout layoutDummy = new LinearLayout(getActivity());
      layoutDummy.setBackgroundColor(0);
      layoutTab.addView(layoutDummy, 0, params);
    }

    // The row is the tab height minus the shadow, so the row and the strip together fill
    // heightTab; the defaults give 43 dp plus 1 dp.
    layoutTabRoot.addView(layoutTab, LayoutParams.MATCH_PARENT, heightTab - heightShadow);

    LinearLayout layoutShadow = new LinearLayout(getActivity());

//그림자 부분
    Util.generateViewId(layoutShadow);
    int[] tabShadowColors = getTabShadowColors();

    // setBackground exists only from Jelly Bean; older levels use setBackgroundDrawable.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      layoutShadow.setBackground(getShadowDrawable(tabShadowColors[0],
          tabShadowColors[1]));
    } else {
      layoutShadow.setBackgroundDrawable(getShadowDrawable(
          tabShadowColors[0], tabShadowColors[1]));
    }

    layoutTabRoot.addView(layoutShadow, LayoutParams.MATCH_PARENT, heightShadow);
    RelativeLayout.LayoutParams paramsLayoutTab = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, heightTab);
    rootView.addView(layoutTabRoot, paramsLayoutTab);

    // create the fragment page adapter
    _pagerAdapter = new AppSectionsPagerAdapter(getChildFragmentManager());

    View headerView = getHeaderView();
    View footerView = getFooterView();

    // Pages live in the child fragment manager (_pagerAdapter), so they are nested in this
    // fragment.
    _viewPager = enableSwipe() ? new ViewPager(getActivity()) : new NonSwipeableViewPager(getActivity());
    // A fixed id, so the pages of a recreated view find their container again.
    _viewPager.setId(ID_TAB_TITLE_BEGIN - 1);
    RelativeLayout.LayoutParams paramsPager = null;
    // With no header or footer, the pager fills everything below the tab row.
    if (headerView == null && footerView == null) {
      paramsPager = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      paramsPager.addRule(RelativeLayout.BELOW, layoutTabRoot.getId());
      paramsPager.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
      rootView.addView(_viewPager, paramsPager);
    } else {
      // Otherwise the pager sits in a wrapper with a background image, the header pinned to the
      // top and the footer to the bottom.
      RelativeLayout layoutPager = new RelativeLayout(getActivity());

      ImageView imageBack = new ImageView(getActivity());
      imageBack.setScaleType(ImageView.ScaleType.CENTER_CROP);

      imageBack.setImageDrawable(getContentBackgroundDrawable());
      layoutPager.addView(imageBack, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);

      int[] headerShadowColors = getHeaderShadowColors();
      int[] footerShadowColors = getFooterShadowColors();

      if (headerView != null) {
        LinearLayout layout = new LinearLayout(getActivity());
        Util.generateViewId(layout);
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout shadow = new LinearLayout(getActivity());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
          shadow.setBackground(getShadowDrawable(
              headerShadowColors[0], headerShadowColors[1]));
        } else {
          shadow.setBackgroundDrawable(getShadowDrawable(
              headerShadowColors[0], headerShadowColors[1]));
        }
        Util.generateViewId(headerView);

        layout.addView(headerView, LayoutParams.MATCH_PARENT, getHeaderViewHeight());
        layout.addView(shadow, LayoutParams.MATCH_PARENT, heightShadow);

        // The shadow adds height only when the header height is positive: 50 px with a 3 px shadow
        // gives 53, while 0 gives 0 and hides the shadow too.
        paramsPager = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
            getHeaderViewHeight() > 0 ? getHeaderViewHeight() + heightShadow
                : getHeaderViewHeight());
        paramsPager.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
        layoutPager.addView(layout, paramsPager);
        params.addRule(RelativeLayout.BELOW, layout.getId());
      }

      if (footerView != null) {
        LinearLayout layout = new LinearLayout(getActivity());
        Util.generateViewId(layout);
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout shadow = new LinearLayout(getActivity());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
          shadow.setBackground(getShadowDrawable(
              footerShadowColors[0], footerShadowColors[1]));

        } else {
          shadow.setBackgroundDrawable(getShadowDrawable(
              footerShadowColors[0], footerShadowColors[1]));

        }

        Util.generateViewId(footerView);
        // The footer's shadow sits above it, mirroring the header, where the shadow is below.
        layout.addView(shadow, LayoutParams.MATCH_PARENT, heightShadow);
        layout.addView(footerView, LayoutParams.MATCH_PARENT, getFooterViewHeight());

        paramsPager = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
            getFooterViewHeight() + heightShadow);
        paramsPager.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        layoutPager.addView(layout, paramsPager);
        params.addRule(RelativeLayout.ABOVE, layout.getId());

        // Clears the ALIGN_PARENT_BOTTOM rule set earlier, so the pager ends above the footer
        // instead of running under it.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
      }

      layoutPager.addView(_viewPager, params);

      paramsPager = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      paramsPager.addRule(RelativeLayout.BELOW, layoutTabRoot.getId());
      paramsPager.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
      rootView.addView(layoutPager, paramsPager);
    }

    // A limit equal to the page count keeps every page alive once created, so getFragment keeps
    // finding them.
    _viewPager.setOffscreenPageLimit(_pagerAdapter.getCount());
    _viewPager.setAdapter(_pagerAdapter);
    // Fires only when the page actually changes, passing the previous _currentIndex as old before
    // storing the new one.
    _viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        updateIndicator(position);
        onSelectedTab(position, _currentIndex);
        _currentIndex = position;
      }
    });

    // Deferred so the restore runs after the pager is attached and has its adapter; 0L is passed
    // as the default, and an out-of-range saved index falls back to 0 in selectTab.
    new Handler().post(new Runnable() {
      @Override
      public void run() {
        selectTab((int) SettingUtil.getLong(getActivity(),
            "last_tab_index", 0L));
      }
    });

    return rootView;
  }

  private RelativeLayout _rootView;

  /**
   * The default saves the selection; an override that skips super stops the next view from
   * restoring it.
   */
  protected void onSelectedTab(int selected, int old) {
    SettingUtil.setLong(getActivity(), "last_tab_index", selected);
  }

  /**
   * -1 means nothing is selected yet.
   */
  int _currentIndex = -1;

  public void selectTab(int index) {
    try {
      // Out-of-range input falls back to the first tab: -1, or 5 with three tabs, becomes 0.
      if (index < 0 || index >= _pagerAdapter.getCount())
        index = 0;

      // Selecting the page the pager is on (a reselect, or page 0 at start) does not fire
      // onPageSelected, so the hook is called here; a reselect passes the same index twice.
      if (index == _viewPager.getCurrentItem()) {
        onSelectedTab(index, _currentIndex);
        _currentIndex = index;
      } else {
        // A different page fires onPageSelected, which calls the hook and updates _currentIndex.
        _viewPager.setCurrentItem(index);
      }
      // Updating here also covers a reselect, where no page-change event fires.
      updateIndicator(index);
    } catch (Exception e) {
      // Any exception, such as one from a call made before onCreateView has built the pager, is
      // printed and the call does nothing.
      e.printStackTrace();
    }
  }

  /**
   * The selected flag makes TabTitleLayout draw its bar. Below Honeycomb, every TextView in the
   * subtree is recolored; from Honeycomb on, the whole cell is dimmed to 0.6 alpha and text colors
   * stay as they are.
   */
  @SuppressLint("NewApi")
  private void setSelected(ViewGroup view, boolean selected) {
    view.setSelected(selected);

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
      for (int i = 0; i < view.getChildCount(); i++) {
        View subView = view.getChildAt(i);
        if (subView instanceof ViewGroup) {
          setSelected((ViewGroup) subView, selected);
        } else if (subView instanceof TextView) {
          ((TextView) subView).setTextColor(selected ? getSelectedTextColor()
              : getTextColor());
        }
      }
    } else {
      view.setAlpha(selected ? 1.0f : 0.6f);
    }
  }

  private View _layoutTab;

  /**
   * Loops over tab items only, so alignment spacers are never looked up.
   */
  private void updateIndicator(int selected) {
    for (int i = 0; i < _tabItems.size(); i++) {
      View v = _layoutTab.findViewById(ID_TAB_TITLE_BEGIN + i);
      setSelected((ViewGroup) v, selected == i);

      v.setSelected(selected == i);
    }
  }

  /**
   * Returns 0 if the pager cannot be read, because the exception is swallowed.
   */
  public int getSeletedTab() {
    int index = 0;
    try {
      index = _viewPager.getCurrentItem();
    } catch (Exception e) {
    }

    return index;
  }

  public Fragment getFragment(int index) {
    return _pagerAdapter.getFragment(index);
  }

  /**
   * Null when the current page has not been instantiated yet.
   */
  public Fragment getCurrentFragment() {
    return getFragment(getSeletedTab());
  }

}
