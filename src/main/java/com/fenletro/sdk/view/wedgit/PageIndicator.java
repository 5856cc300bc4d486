/*
 * Describes a ViewPager page indicator that is itself a page-change listener. It binds to a pager,
 * optionally at a start page, can be refreshed, passes page changes on to another listener and
 * jumps to a page.
 */
package com.fenletro.sdk.view.wedgit;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
	void setViewPager(ViewPager viewPager);

	void setViewPager(ViewPager viewPager, int initialPosition);

	void notifyDataSetChanged();

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	void setCurrentItem(int item);

}
