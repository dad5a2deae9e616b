/*
 * A ViewPager that can be switched off entirely and, depending on a page index, only intercepts
 * touches in part of the screen. setPagingEnabled gates both intercepting and touch handling,
 * while setCurrentPageIdx chooses the rule isTouchable applies. On page 2, down and up positions
 * are recorded during interception, so the last gesture's vertical distance shifts the touchable
 * boundary and feeds isRefreshable.
 */
package com.albetix.fmsz.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.albetix.fmsz.AppConfig;
import com.albetix.fmsz.utils.LogUtil;

/**
 * 
 * @Description 根据所在页面决定是否拦截触摸事件的ViewPager
 */
public class CustomViewPager extends ViewPager {
	/**
	 * swipe设置是否能滑，默认为true
	 */
	private boolean swipe = true;

	/**
	 * 当前页面的标识，决定触摸事件的拦截方式
	 */
	private int idx = 0;

	public CustomViewPager(Context context) {
		super(context);
	}

	/**
	 * Maps a width to a size that rises by 4 for every 40 units, for example 420 gives 40 and
	 * anything from 640 up gives 64.
	 */
	private int getFontSize(float screenWidth) {
		int width = 48;
		if (screenWidth < 359) {
			width = 32;

		} else if (360 <= screenWidth && screenWidth < 399) {
			width = 36;

		} else if (400 <= screenWidth && screenWidth < 439) {
			width = 40;

		} else if (440 <= screenWidth && screenWidth < 479) {
			width = 44;

		} else if (480 <= screenWidth && screenWidth < 519) {
			width = 48;

		} else if (520 <= screenWidth && screenWidth < 560) {
			width = 52;

		} else if (560 <= screenWidth && screenWidth < 599) {
			width = 56;

		} else if (600 <= screenWidth && screenWidth < 639) {
			width = 60;

		} else if (640 <= screenWidth) {
			width = 64;

		}
		return width;
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Only on page 2 are positions tracked, and the stored yDistance moves the boundary that
		// isTouchable uses on later events.
		if (idx == 2) {
			int flag = 0;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (flag == 0)
					yDown = event.getY();
				LogUtil.d("debugAct", "down y: " + yDown);
				break;

			case MotionEvent.ACTION_UP:
				yUp = event.getY();
				// Positive when the finger moved down, for example down at 300 and up at 450 gives
				// 150.
				yDistance = yUp - yDown;
				LogUtil.d("debugAct", "up y: " + yUp + " yDistance: "
						+ yDistance);
				break;
			}
		}
		// Both the enabled flag and the page rule must pass before the base class may take the
		// gesture.
		return swipe && isTouchable(event) ? super
				.onInterceptTouchEvent(event) : false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return swipe ? super.onTouchEvent(event) : false;
	}

	/*
	 * 当idx为0时，只有触摸点的y大于屏幕宽度的一半时才交给ViewPager拦截处理。
	 * 当idx为2时，只有触摸点的y大于tribeViewHeight + yDistance时才交给ViewPager拦截处理。
	 * 其他情况均可拦截。
	 */
	private boolean isTouchable(MotionEvent event) {
		boolean touchable = true;

		if (this.idx == 1) {
			// 不做限制
		} else if (this.idx == 0) {
			// With a screen width of 1080, only touches below y 540 can start paging.
			if (event.getY() > AppConfig.screenWidth / 2) {
				touchable = true;
			} else {
				touchable = false;
			}
		} else if (this.idx == 2) {
			LogUtil.d("debug", "yDistance: " + yDistance);
			if (event.getY() > tribeViewHeight + yDistance) {
				touchable = true;
			} else {
				touchable = false;
			}
		}

		return touchable;
	}

	// idx为2且yDistance不大于0时可以刷新
	public boolean isRefreshable() {
		// A zero or negative distance means the last gesture on page 2 ended at or above where it
		// started.
		return idx == 2 && yDistance <= 0 ? true : false;
	}

	public void setPagingEnabled(boolean enabled) {
		LogUtil.d("debug", "viewpage: " + enabled);
		swipe = enabled;
	}

	/**
	 * 设置当前页面的标识
	 */
	public void setCurrentPageIdx(int idx) {
		this.idx = idx;
	}

	private float yDown;
	private float yUp;
	private float yDistance = 0;
	/**
	 * Evaluated once at construction from AppConfig; a width over density of 400 with density 2
	 * gives 40 × 4.17185 × 2 ≈ 333.7.
	 */
	private float tribeViewHeight = getFontSize(AppConfig.screenWidth
			/ AppConfig.screenDensity)
			* 4.17185f * AppConfig.screenDensity;
}
