/*
 * Supplies the two pages of a swipeable pager, with the titles array setting how many there are.
 * getItem builds each page's fragment on first request and keeps it in a field, so later calls for
 * the same position return the same object. Any position other than 0 or 1 falls back to the first
 * page's fragment. instantiateItem and destroyItem keep a position-to-fragment map in step with
 * the fragments the pager currently has attached, and getCachedFragment reads that map.
 */
package com.albetix.fmsz.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.albetix.fmsz.fragment.FragHome;
import com.albetix.fmsz.fragment.FragToUsa;

public class AdFrag extends FragmentPagerAdapter {

	private int count = 2;

	private SparseArray<Fragment> fragContainers = new SparseArray<Fragment>();
	private String[] titles = { "赴美生子", "发现" };
	private Fragment fragToUsa;

	private Fragment fragToRecovery;

	public AdFrag(FragmentManager fm) {
		super(fm);
	}

	/**
	 * 获取当前窗口对应的的Fragment对象。
	 */
	@Override
	public Fragment getItem(int position) {

		// Position 0 and every unexpected position share the fragToUsa instance, so the default
		// branch never creates a second copy of that fragment.
		switch (position) {
		case 0:
			if (fragToUsa == null) {
				fragToUsa = FragToUsa.newInstance("", "");
			}
			return fragToUsa;

		case 1:
			if (fragToRecovery == null) {
				fragToRecovery = FragHome.newInstance("", "");
			}
			return fragToRecovery;

		default:
			if (fragToUsa == null) {
				fragToUsa = FragToUsa.newInstance("", "");
			}
			return fragToUsa;
		}
	}

	/**
	 * 获取窗口的个数。
	 */
	@Override
	public int getCount() {
		// The titles array has two entries, so the pager asks for positions 0 and 1, and
		// getPageTitle can index titles for each of them.
		return titles.length;
	}

	/**
	 * 通过super.instantiateItem()创建Fragment，并保存其对象。
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super
				.instantiateItem(container, position);
		// The superclass may hand back a fragment the FragmentManager already holds rather than
		// the one from getItem, so the map records the instance that is actually attached.
		fragContainers.put(position, fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The entry is dropped before the superclass detaches the fragment, so getCachedFragment
		// returns null for any page that is not currently attached.
		fragContainers.remove(position);
		super.destroyItem(container, position, object);
	}

	/**
	 * 获取窗口首标
	 */
	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	/**
	 * 获取已保存的Fragment对象。
	 */
	public Fragment getCachedFragment(int position) {
		return fragContainers.get(position);
	}
}
