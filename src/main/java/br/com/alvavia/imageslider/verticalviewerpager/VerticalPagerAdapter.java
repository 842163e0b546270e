package br.com.alvavia.imageslider.verticalviewerpager;

import android.support.v4.view.PagerAdapter;

/**
 * The kind of adapter that VerticalViewPager pages through.
 */
public abstract class VerticalPagerAdapter extends PagerAdapter {
}
