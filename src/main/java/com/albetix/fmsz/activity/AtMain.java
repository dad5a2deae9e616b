/*
 * Home screen with a tab strip bound to a swipeable pager, a profile avatar that opens the
 * personal page, and category entries that open their own screens. On creation it builds the
 * views, wires the avatar and logs an MD5 digest of the app's first signing certificate. Each
 * resume reloads the avatar image. Back pressed twice within two seconds ends the activity and the
 * process.
 */
package com.albetix.fmsz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.albetix.fmsz.R;
import com.albetix.fmsz.activity.personal.AtMe;
import com.albetix.fmsz.adapter.AdFrag;
import com.albetix.fmsz.category.AtEvaluate;
import com.albetix.fmsz.category.AtNation;
import com.albetix.fmsz.category.AtQA;
import com.albetix.fmsz.category.AtRealEstateHome;
import com.albetix.fmsz.category.AtVisa;
import com.albetix.fmsz.customview.CircleImageView;
import com.albetix.fmsz.customview.CustomViewPager;
import com.albetix.fmsz.customview.PagerSlidingTabStrip;
import com.albetix.fmsz.utils.MD5;
import com.albetix.fmsz.utils.ToastUtil;
import com.albetix.fmsz.utils.UtilUI;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页
 */
@SuppressWarnings("deprecation")
public class AtMain extends AppCompatActivity {
	private Context context;
	private boolean isExit = false;
	/**
	 * Runs the task that resets isExit two seconds after the first Back press.
	 */
	private Timer timer = new Timer();
	private CircleImageView iv_person;
	private LinearLayout ll_main;

	private ViewPager viewPager;
	private PagerSlidingTabStrip tabLayout;
	private AdFrag pagerAdapter;
	private Activity activity;
	public static String deviceToken = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		activity = this;
		setContentView(R.layout.layout_at_main);
		initView();
		initListener();
		getAppSignInfo();
	}

	private void getAppSignInfo() {
		Signature[] sigs = {};
		try {
			sigs = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES).signatures;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Only the first signature is digested, even when the package has several.
		Log.d("Signature", MD5.hexdigest(sigs[0].toByteArray()));
	}

	private void initListener() {
		iv_person.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UtilUI.startActivity(AtMain.this, AtMe.class);
			}
		});
	}

	private void initView() {
		activity = this;
		iv_person = (CircleImageView) findViewById(R.id.iv_person);
		ll_main = (LinearLayout) findViewById(R.id.ll_main);

		tabLayout = (PagerSlidingTabStrip) findViewById(R.id.tab_layout);
		viewPager = (CustomViewPager) findViewById(R.id.pager);
		pagerAdapter = new AdFrag(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		tabLayout.setViewPager(viewPager);
		tabLayout.setIndicatorColor(Color.WHITE);
		tabLayout.setIndicatorHeight(4);
		tabLayout.setDividerColor(Color.TRANSPARENT);
	}

	/**
	 * Click handler keyed by view id; ids without a case are ignored. The two American entries
	 * only scroll the pager to its first page, while the other entries each open a screen.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.category_visa:
				UtilUI.startActivity(this, AtVisa.class);
				break;
			case R.id.category_to_american:
			case R.id.tv_to_american:
				viewPager.setCurrentItem(0, true);
				break;
			case R.id.record_share:
			case R.id.chinese_daily_four_taste:
				UtilUI.startActivity(activity, AtAllDaily.class);
				break;
			case R.id.category_guide:
				UtilUI.startActivity(this, AtNation.class);
				break;
			case R.id.category_evaluate:
				UtilUI.startActivity(this, AtEvaluate.class);
				break;
			case R.id.category_qa:
				UtilUI.startActivity(this, AtQA.class);
				break;
			case R.id.category_investment:
				UtilUI.startActivity(this, AtRealEstateHome.class);
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The image is refreshed on every resume, not only on creation, so it is reloaded each
		// time the screen returns to the front.
		if (iv_person != null) {
			UtilUI.initHeadImg(this, iv_person);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// The first Back arms isExit and shows a hint, and the timer clears the flag after
			// 2000 ms. A second Back exits only inside that window: presses at 0 s and 1.5 s end
			// the app, while a second press at 3 s just shows the hint again.
			if (isExit == false) {
				isExit = true;
				ToastUtil.show(getApplicationContext(), "再按一次退出程序");
				TimerTask task = new TimerTask() {

					@Override
					public void run() {
						isExit = false;
					}
				};
				timer.schedule(task, 2 * 1000);
			} else {
				finish();
				// System.exit ends the whole process after finishing, not just this activity.
				System.exit(0);
			}
		}
		return false;
	}

}
