/*
 * Lets an adapter report an icon resource for each page index and how many pages there are.
 */
package com.fenletro.sdk.view.wedgit;

/**
 * 底部原点适配器
 */
public interface IconPagerAdapter {
	int getIconResId(int index);

	int getCount();
}
