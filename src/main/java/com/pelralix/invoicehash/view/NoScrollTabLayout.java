/*
 * Tab bar that takes no touch input unless setScroll(true) has been called; isScroll starts false.
 */
package com.pelralix.invoicehash.view;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 禁止TabLayout滚动的布局
 *
 */
public class NoScrollTabLayout extends TabLayout {
  private boolean isScroll;
  public NoScrollTabLayout(Context context) {
    super(context);
  }

  public NoScrollTabLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public NoScrollTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // Returning true takes every event away from the tab views, and onTouchEvent then consumes it
    // without calling super. While disabled, neither taps nor swipes change the selected tab.
    if (isScroll) {
      return super.onInterceptTouchEvent(ev);
    } else {
      return true;
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    if (isScroll) {
      return super.onTouchEvent(ev);
    } else {
      return true;
    }
  }

  /**
   * 设置tablayout是否滚动的方法
   *
   * @param scroll 是否允许滚动
   */
  public void setScroll(boolean scroll) {
    isScroll = scroll;
  }
}
