/*
 * Builds the home screen: an auto-rotating image carousel with dot indicators, up to four tiles
 * from the CODs list, up to three promotion tiles, and a theme list that grows by one page each
 * time the scroll view reaches its bottom. onCreateView inflates the layout, sets up the image
 * loader configuration and screen width, wires the views in initTV, then loadViewData renders
 * stored data and asks STaskNetHome for fresh data. The carousel is driven by timeRunnable posted
 * on timeHandler; onResume starts it, while onPause, touches on the pager and pull-to-refresh stop
 * it. Theme paging keeps its offset in the shared static AppConfig.threadBaseNum, and the flags
 * refreshThemeFlag and isEndOfTheme gate the requests.
 */
package com.albetix.fmsz.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albetix.fmsz.AppConfig;
import com.albetix.fmsz.R;
import com.albetix.fmsz.activity.AtMyDaily;
import com.albetix.fmsz.activity.AtTheme;
import com.albetix.fmsz.activity.AtWebViewDefault;
import com.albetix.fmsz.adapter.AdShuffling;
import com.albetix.fmsz.adapter.AdTheme;
import com.albetix.fmsz.customview.ScrollViewExt;
import com.albetix.fmsz.listener.STaskNetListener;
import com.albetix.fmsz.listener.ScrollViewListener;
import com.albetix.fmsz.net.STaskNetHome;
import com.albetix.fmsz.net.STaskNetTheme;
import com.albetix.fmsz.obj.ObjCOD;
import com.albetix.fmsz.obj.ObjPromotion;
import com.albetix.fmsz.obj.ObjShuffling;
import com.albetix.fmsz.obj.ObjTheme;
import com.albetix.fmsz.utils.AgSP;
import com.albetix.fmsz.utils.LogUtil;
import com.albetix.fmsz.utils.UtilStr;
import com.albetix.fmsz.utils.UtilUI;
import com.albetix.fmsz.utils.UtilWeb;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 主页的类
 */
public class FragHome extends Fragment {

	/**
	 * Root of the inflated layout; loadCOD and loadPromotion look up views through this field, so
	 * onCreateView must assign it before loadViewData runs.
	 */
	private View view;
	/**
	 * Set once the last, partial page of themes has been requested; the scroll listener then makes
	 * no further requests.
	 */
	private boolean isEndOfTheme = false;
	private boolean refreshThemeFlag=true;
	/**
	 * Both task references are kept so onDestroy can cancel whatever is still running.
	 */
	private STaskNetHome sTaskNetHomeAll;
	private STaskNetTheme sTaskNetTheme;

	private AdTheme adTheme;
	private ListView lvTheme;
	private ScrollViewExt scrollViewExt;
	private RelativeLayout refreshContainer;
	private TextView refreshTextView;

	// 定义ViewPager对象
	private ViewPager shuffleContainer;
	// 轮播图片的View列表
	private List<View> shufflingViewList;
	private List<ObjShuffling> objShufflingList = new ArrayList<ObjShuffling>();
	/**
	 * Same list object handed to AdTheme in loadTheme; updateTheme appends new pages to it and
	 * refreshView then notifies the adapter.
	 */
	private List<ObjTheme> objThemeList = new ArrayList<ObjTheme>();
	private SwipeRefreshLayout swipeRefreshLayout;// 刷新功能

	/**
	 * Used only when the ImageLoader singleton is not yet initialized, so the first configuration
	 * built wins.
	 */
	private ImageLoaderConfiguration config;

	private boolean isFirstLoadImage;

	/**
	 * Index of the page the next timer tick will show; together with isMoveForward it makes the
	 * carousel bounce between the first and last page instead of wrapping.
	 */
	private int currentPage = 0;
	private boolean isMoveForward = true; // 记录现在是向前还是向后移动,如果是向前则+1，否则-1
	/**
	 * Number of carousel pages, set by loadShufflingAndAct after the pager is filled.
	 */
	private int totalPages = 0;

	private int screenWidth = 0;
	/**
	 * Delay between slides in milliseconds (8 s).
	 */
	private long shuffleTime = 8 * 1000;
	final Handler timeHandler = new Handler();
	/**
	 * Each tick shows currentPage, reposts itself, then advances the index. With 3 pages the order
	 * is 0, 1, 2, 1, 0, 1, … . The modulo keeps the index in range when it overshoots, e.g. with
	 * one page currentPage grows 1, 2, 3 but 3 % 1 = 0.
	 */
	Runnable timeRunnable = new Runnable() {
		@Override
		public void run() {
			LogUtil.d("debugShuffle", "currentPage: " + currentPage);
			if (shuffleContainer != null && totalPages > 0) {
				shuffleContainer.setCurrentItem(currentPage % totalPages, true);
			}
			// Reposting keeps the loop alive until stopHandler removes the callback; when
			// totalPages is 0 the tick shows nothing but still reposts.
			timeHandler.postDelayed(this, shuffleTime);
			countCurrentPage();
		}

	};
	private float ratio = 3;
	
	/**
	 * Steps currentPage one page in the current direction and flips the direction on reaching
	 * either end; the ternary in each branch is a plain negation.
	 */
	private void countCurrentPage() {
		if (isMoveForward) {
			currentPage++;
			if (currentPage == totalPages - 1) {
				// 到最后一页后现在向后
				isMoveForward = isMoveForward ? false : true;
			}
		} else {
			currentPage--;
			if (currentPage == 0) {
				// 到最前面后现在向前
				isMoveForward = isMoveForward ? false : true;
			}
		}
	}

	/**
	 * 标签要求的构造函数
	 */
	public static FragHome newInstance(String param1, String param2) {
		// Only param1 is stored in the arguments; param2 is not put into the Bundle.
		FragHome fragment = new FragHome();
		Bundle args = new Bundle();
		args.putString("param1", param1);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * 构造函数
	 */
	public FragHome() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			getArguments().getString("param1");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.d("debugOnMemory", "step in onCreateView");
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		view = inflater.inflate(R.layout.fragment_home, container, false);
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.container);
		initConfig();
		
		// Width is cached in AppConfig; when it is still 0 the display metrics are read once and
		// both width and density are cached, and getIndicators and initIndicatorsContainer rely on
		// that density.
		screenWidth = AppConfig.screenWidth;
		if (screenWidth == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			AppConfig.screenWidth = dm.widthPixels;
			AppConfig.screenDensity = dm.density;
			
			screenWidth = AppConfig.screenWidth;
		}
		LogUtil.d("debugOnMemory", "screenWidth: " + screenWidth);
		// initTV must run first: it sizes the carousel from screenWidth and finds lvTheme and
		// scrollViewExt, which loadTheme needs inside loadViewData.
		initTV(view);
		loadViewData(view);

		return view;
	}

	private void initConfig() {
		// Rebuilt on every onCreateView, but loadImage passes it to ImageLoader.init only while
		// the loader is uninitialized.
		config = new ImageLoaderConfiguration.Builder(getActivity()).memoryCacheExtraOptions(480, 800)
				.diskCacheExtraOptions(480, 800, null).threadPriority(Thread.NORM_PRIORITY - 2).tasksProcessingOrder(QueueProcessingType.FIFO).memoryCache(new LruMemoryCache(10 * 1024 * 1024))
				.memoryCacheSize(20 * 1024 * 1024).memoryCacheSizePercentage(13)
				.diskCacheSize(30 * 1024 * 1024).diskCacheFileCount(100).diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(new BaseImageDownloader(getActivity()))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple()).writeDebugLogs().build();
	}

	private void initTV(final View view) {
		LogUtil.d("debugOnMemory", "step in initTV");
		// Pull-to-refresh rebuilds only the carousel from stored data; startHandler resets it to
		// page 0 moving forward, and the spinner is hidden as soon as the call returns even if
		// images are still loading.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				stopHandler(); // 先暂停轮播
				loadShufflingAndAct(view);
				startHandler();
				swipeRefreshLayout.setRefreshing(false); // 刷新完成则隐藏刷新icon
			}

		});
		RelativeLayout rlShuffling = (RelativeLayout) view.findViewById(R.id.rl_1);
		// Carousel height follows screen width, e.g. 1080 px / 3 = 360 px.
		RelativeLayout.LayoutParams ltp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (screenWidth / ratio));
		rlShuffling.setLayoutParams(ltp); // 此处是设置主页图片的比例
		refreshTextView = (TextView) view.findViewById(R.id.refresh_text_view);
		refreshContainer = (RelativeLayout) view.findViewById(R.id.rl_4_4);
		lvTheme = (ListView) view.findViewById(R.id.lv_thread);
		scrollViewExt = (ScrollViewExt) view.findViewById(R.id.scrollViewExt);
		// Theme paging restarts from offset 0 each time the view is built, because the offset
		// lives in a static field that outlives the fragment.
		AppConfig.threadBaseNum = 0;
		scrollViewExt.setScrollViewListener(new ScrollViewListener() {
			@Override
			public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
				// diff is the distance in pixels between the content bottom and the visible
				// bottom, e.g. content bottom 3000, height 1800, scrollY 1200 gives 0, meaning the
				// end has been reached exactly.
				View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
				int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

				// refreshThemeFlag lets only one page request start per scroll-to-bottom;
				// refreshView sets it back after a page has been added, onTaskFailed after a failure.
				if (diff == 0 && !isEndOfTheme && refreshThemeFlag) {
					refreshThemeFlag=false;
					refreshTextView.setVisibility(View.VISIBLE);
					refreshTextView.setText(R.string.downloading);
					updateTheme();
				}
			}
		});
	}

	private void loadViewData(final View view) {
		// The preference decides the order: with stored data the screen renders at once and the
		// network result follows; without it the screen waits for the network.
		boolean isLocalJsonExist = AgSP.getBooleanFromSP(getActivity(), "key_user_local_json_exist", false);
		LogUtil.d("debugLoadView", "AppConfig.PREF_KEY_LOCAL_JSON_EXIST: " + isLocalJsonExist);
		String[] params = new String[] { "tag_home", AppConfig.URL_HOME, AppConfig.URL_HOME_THREAD, "1", "1", "1", "0", String.valueOf(AppConfig.threadStepNum) };

		// In this branch a successful download only rebuilds the carousel; the COD, promotion and
		// theme sections keep what was rendered from storage.
		if (isLocalJsonExist) {
			// 先加载，后比较
			loadLocalData(view);
			sTaskNetHomeAll = new STaskNetHome(getActivity(), new STaskNetListener() {
				@Override
				public void onTaskCompleted(String res) {
					LogUtil.d("debugLoadView", "step in onTaskCompletedWithUpdate");
					loadShufflingAndAct(view);
				}

				@Override
				public void onTaskFailed(String res) {
					LogUtil.d("debugLoadView", "step in isLocalJsonExist && onTaskFailed");
				}
			});
			sTaskNetHomeAll.execute(params);
		} else {
			// 先比较，后加载
			sTaskNetHomeAll = new STaskNetHome(getActivity(), new STaskNetListener() {
				@Override
				public void onTaskCompleted(String res) {
					LogUtil.d("debugLoadView", "step in onTaskCompleted");
					loadLocalData(view);
					AgSP.putBooleanToSP(getActivity(), "key_user_local_json_exist", true);
				}

				@Override
				public void onTaskFailed(String res) {
					LogUtil.d("debugLoadView", "step in onTaskFailed");
					loadLocalData(view);
					AgSP.putBooleanToSP(getActivity(), "key_user_local_json_exist", true);
				}
			});
			sTaskNetHomeAll.execute(params);
		}
	}

	/**
	 * Initializes the ImageLoader singleton on first use. If a file exists at localPath it is
	 * decoded on the calling thread; otherwise the image is downloaded, shown in the callback and
	 * written to localPath on a separate thread, so the next call reads it from disk. localPath
	 * must not be null, since new File(null) throws.
	 */
	private void loadImage(String remotePath, final String localPath, final ImageView imageView) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (config == null) {
			initConfig();
		}
		if (!imageLoader.isInited()) {
			imageLoader.init(config);
		}
		// 本地已有缓存文件时直接读取，否则下载后保存到本地
		if (new File(localPath).exists()) {
			Bitmap bmp = BitmapFactory.decodeFile(localPath);
			imageView.setImageBitmap(bmp);
		} else {

			imageLoader.loadImage(remotePath, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
					imageView.setImageBitmap(loadedImage);
					new Thread(new Runnable() {
						@Override
						public void run() {
							UtilWeb.saveImageToLocal(loadedImage, localPath);
						}
					}).start();
				}
			});
		}
	}

	/**
	 * Fills the four sections in page order: carousel, COD tiles, promotions, themes.
	 */
	private void loadLocalData(final View view) {
		loadShufflingAndAct(view);
		loadCOD();
		loadPromotion();
		loadTheme();
	}

	private void loadCOD() {
		final List<ObjCOD> list = UtilStr.getCODList(getActivity());
		final int[] ivActs = { R.id.activity_iv1, R.id.activity_iv2, R.id.activity_iv3, R.id.activity_iv4 };
		final int[] tvActs = { R.id.tv_rl_1, R.id.tv_rl_2, R.id.tv_rl_3, R.id.tv_rl_4 };
		// At most four entries are shown; extra entries are ignored and, with fewer, the remaining
		// tiles keep their layout defaults.
		for (int i = 0; i < list.size(); i++) {
			if (i < ivActs.length) {
				ImageView ivAct = (ImageView) view.findViewById(ivActs[i]);
				TextView tvAct = (TextView) view.findViewById(tvActs[i]);
				if (ivAct != null) {
					final ObjCOD objCOD = list.get(i);
					ivAct.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							UtilUI.startActivity(getActivity(), AtMyDaily.class, new String[] { objCOD.getLinkUrl(), "", "" });
						}
					});
					loadImage(objCOD.getImgUrl(), objCOD.getImgLocalPath(), ivAct);
					tvAct.setText(objCOD.getTitle());
					LogUtil.d("debugTitle", objCOD.getTitle() + " " + objCOD.getImgUrl());
					LogUtil.d("debugTitle", objCOD.getImgLocalPath());
				}
			}
		}
	}

	private void loadPromotion() {
		// Promotions come from the JSON stored under key_activity_json, with an empty string when
		// nothing has been saved.
		List<ObjPromotion> list = UtilStr.getHomeActivityList(AgSP.getStringFromSP(getActivity(), "key_activity_json", ""));
		final int[] ivActs = { R.id.iv_promotion_1, R.id.iv_promotion_2, R.id.iv_promotion_3 };
		final int[] tvActs = { R.id.tv_promotion_title_1, R.id.tv_promotion_title_2, R.id.tv_promotion_title_3 };
		final int[] tvActViews = { R.id.tv_promotion_view_number_1, R.id.tv_promotion_view_number_2, R.id.tv_promotion_view_number_3 };
		LogUtil.d("debugAct", "objActivityList: " + list.size());
		// Only the first three promotions have slots, matching the three id arrays.
		for (int i = 0; i < list.size(); i++) {
			if (i < 3) {// 显示出展示的3个活动
				TextView tvAct = (TextView) view.findViewById(tvActs[i]);
				ImageView ivAct = (ImageView) view.findViewById(ivActs[i]);
				TextView tvActView = (TextView) view.findViewById(tvActViews[i]);
				if (tvAct != null && ivAct != null) {
					final ObjPromotion objPromotion = list.get(i);
					ivAct.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							LogUtil.d("debugPromotion", "url: " + objPromotion.getLinkUrl());
							UtilUI.startActivity(getActivity(), AtTheme.class, new String[] { objPromotion.getLinkUrl(), "" });
						}
					});

					loadImage(objPromotion.getImageUrl(), objPromotion.getImgLocalPath(), ivAct);
					tvAct.setText(objPromotion.getTitle());
					tvActView.setText(objPromotion.getSeeNum());
					LogUtil.d("debugAct", "objActivityList: " + objPromotion.getImageUrl());
				}
			}
		}

	}
	
	private void loadTheme() {
		String themeJS = AgSP.getStringFromSP(getActivity(), "key_theme_json", "");
		// Replaces the theme list and adapter with the stored first page; later pages are appended
		// by updateTheme.
		objThemeList = UtilStr.getThemeList(themeJS);

		adTheme = new AdTheme(getActivity(), objThemeList);
		if (lvTheme != null) {
			lvTheme.setAdapter(adTheme);
			ViewGroup.LayoutParams params = lvTheme.getLayoutParams();
			// The list is given the height from UtilUI.getListViewHeight for its current rows, so
			// the outer ScrollViewExt does the scrolling and its bottom check can fire;
			// refreshView repeats this after each page.
			params.height = UtilUI.getListViewHeight(lvTheme);
			lvTheme.setLayoutParams(params);
			lvTheme.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					// Element 0 is the thread path appended to a fixed host prefix; elements 1 and
					// 2 are passed on as "" and "1".
					String[] themeArray = new String[3];
					ObjTheme objTheme = (ObjTheme) adTheme.getItem(position);
					themeArray[0] = "http://m.portal.example" + objTheme.getThreadUrl();
					themeArray[1] = "";
					themeArray[2] = "1";
					UtilUI.startAtTheme(getActivity(), themeArray);
				}
			});
		}
		if (scrollViewExt != null) {
			LogUtil.d("debugTheme", "onPostExecute scrollView scroll");
			AgSP.getIntFromSP(getActivity(), "key_fraghome_position", 0);
			// Every reload of the themes returns the scroll view to the top.
			scrollViewExt.scrollTo(0, 0);
		}
	}
	
	private void loadShufflingAndAct(View view) {
		// 这里是初始化ViewPager容器内容的地方
		objShufflingList = UtilStr.getShufflingList(getActivity());
		loadShufflingImage(view, objShufflingList);
		totalPages = objShufflingList.size();
	}
	
	private List<View> getShuffleView(List<ObjShuffling> list) {
		List<View> res = new ArrayList<View>();
		LogUtil.d("debugShuffle", "list size: " + list.size() + " screen width: " + screenWidth);

		// All carousel images share one LayoutParams with the same height as the container set in
		// initTV.
		LinearLayout.LayoutParams ltp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int) (screenWidth / ratio));
		for (int i = 0; i < list.size(); i++) {
			final ImageView imageView = new ImageView(getActivity());
			imageView.setLayoutParams(ltp);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);

			loadImage(list.get(i).getImgUrl(), list.get(i).getImgLocalPath(), imageView);

			final String url = list.get(i).getLinkUrl();
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] themeArray = new String[3];
					LogUtil.d("debugShuffling", "debug shuffling: " + url);
					themeArray[0] = url;
					themeArray[1] = "";
					themeArray[2] = "1";
					// Links containing "theme/detail" open the theme screen; every other link
					// opens the default web view.
					if (themeArray[0].contains("theme/detail")) {
						UtilUI.startAtTheme(getActivity(), themeArray);
					} else {
						UtilUI.startActivity(getActivity(), AtWebViewDefault.class, themeArray[0]);
					}
				}
			});
			res.add(imageView);
		}
		AgSP.putBooleanToSP(getActivity(), "key_firest_load_image", false);
		return res;
	}

	private ImageView[] getIndicators(int size) {
		// Dots start at 3 dp square, e.g. density 2.0 gives 6 px, with the first one highlighted.
		ImageView[] circleViews = new ImageView[size];
		// 将点点加入到ViewGroup中
		int dotP = (int) (3 * AppConfig.screenDensity);
		for (int i = 0; i < size; i++) {
			ImageView dotView = new ImageView(getActivity());
			dotView.setLayoutParams(new LinearLayout.LayoutParams(dotP, dotP));
			dotView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			circleViews[i] = dotView;
			if (i == 0) {
				// 默认选中第一个圆点
				circleViews[i].setBackgroundResource(R.drawable.ic_circle_selected);
			} else {
				circleViews[i].setBackgroundResource(R.drawable.ic_circle_default);
			}
		}
		return circleViews;
	}

	/**
	 * Removing the old dots first keeps repeated loads from stacking them. addView with the margin
	 * params replaces the dot's own params, so each dot ends up 6 dp square with a 6 dp left
	 * margin, e.g. 18 px at density 3.
	 */
	private void initIndicatorsContainer(ViewGroup indicatorsContainer, ImageView[] images) {
		if (indicatorsContainer != null) {
			indicatorsContainer.removeAllViews();
		}
		int marginP = (int) (6 * AppConfig.screenDensity);
		// 给原点的左边加上间距
		LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(marginP, marginP);
		margin.setMargins(marginP, 0, 0, 0);

		for (int i = 0; i < images.length; i++) {
			indicatorsContainer.addView(images[i], margin);
		}
	}

	/**
	 * Builds the page views, their adapter and the matching dots, then attaches listeners; the dot
	 * array captured by the page listener must stay the one added to the container.
	 */
	private void loadShufflingImage(View view, List<ObjShuffling> list) {
		shuffleContainer = (ViewPager) view.findViewById(R.id.guidePages);
		LogUtil.d("debug", "shuffleContainer: " + shuffleContainer.getHeight());
		final ViewGroup indicatorsContainer = (ViewGroup) view.findViewById(R.id.viewGroup);

		// 绑定数据到ViewPager中
		shufflingViewList = getShuffleView(list);
		AdShuffling padShuffling = new AdShuffling(shufflingViewList);
		final ImageView[] circleViews = getIndicators(shufflingViewList.size());
		initIndicatorsContainer(indicatorsContainer, circleViews);
		if (padShuffling != null && shuffleContainer != null) {
			shuffleContainer.setAdapter(padShuffling);
			// A reload replaces the listener that holds the previous dots.
			shuffleContainer.clearOnPageChangeListeners();
			// 三个参数 第一个：下标 第二个：划过几分之几 第三个：上一个界面的第几个像素
			shuffleContainer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
					// Highlights the dot of the selected page and resets every other dot.
					if (position < circleViews.length) {
						circleViews[position].setBackgroundResource(R.drawable.ic_circle_selected);
					}
					for (int i = 0; i < circleViews.length; i++) {
						if (position != i) {
							circleViews[i].setBackgroundResource(R.drawable.ic_circle_default);
						}
					}

				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});
			// Any touch disables pull-to-refresh so horizontal drags are not taken as pulls, and
			// stops the timer on every event. Up or cancel restarts it from the current page.
			// Returning false leaves the swipe to the ViewPager.
			shuffleContainer.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					swipeRefreshLayout.setEnabled(false);
					stopHandler();
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						LogUtil.d("debugSwipe", "action up");
						reStartHandler(shuffleContainer.getCurrentItem());
						swipeRefreshLayout.setEnabled(true);
						break;
					default:
						break;
					}
					return false;
				}
			});
		}
	}

	/**
	 * Cancels both running tasks and the timer, and resets both paging flags so a new view starts
	 * with requests allowed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.d("debugFragHome", "onDestroy step in");
		if (sTaskNetTheme != null) {
			sTaskNetTheme.cancel(true);
		}
		if (sTaskNetHomeAll != null) {
			sTaskNetHomeAll.cancel(true);
		}
		if (swipeRefreshLayout != null){
			// 刷新view通过onDestroy方法销毁
			swipeRefreshLayout.removeAllViews(); 
		}
		stopHandler();
		isEndOfTheme=false;
		refreshThemeFlag=true;
	}
	
	/**
	 * Removes every pending post of timeRunnable, so the carousel stays still until a start call.
	 */
	private void stopHandler() {
		if (timeHandler != null && timeRunnable != null) {
			timeHandler.removeCallbacks(timeRunnable);
		}
	}

	/**
	 * Restarts the carousel from page 0 moving forward; the first tick comes one full delay later.
	 */
	private void startHandler() {
		isMoveForward = true;
		currentPage = 0;
		if (timeHandler != null && timeRunnable != null) {
			timeHandler.postDelayed(timeRunnable, shuffleTime);
		}
	}

	/**
	 * Resumes from the page the user left, turning around at either end. With 4 pages and position
	 * 3 the next tick shows page 3 again, then counts down to 2.
	 */
	private void reStartHandler(int position) {
		if (position == totalPages - 1) {
			// 到最后一页后现在向后
			isMoveForward = false;
		}
		if (position == 0) {
			// 到最前面后现在向前
			isMoveForward = true;
		}
		currentPage = position;
		if (timeHandler != null && timeRunnable != null) {
			timeHandler.postDelayed(timeRunnable, shuffleTime);
		}
	}

	/**
	 * The offset is advanced before the request. With step 10 and total 25, offset 10 asks for 10
	 * rows (20 ≤ 25); offset 20 fails the test and asks for the remaining 5, then marks the end.
	 */
	private void updateTheme() {
		LogUtil.d("debugTheme", "AppConfig.threadBaseNum: " + AppConfig.threadBaseNum);
		AppConfig.threadBaseNum += AppConfig.threadStepNum;
		sTaskNetTheme = new STaskNetTheme(getActivity(), new STaskNetListener() {

			@Override
			public void onTaskCompleted(String res) {
				// Rows of the new page are appended to the shared list; refreshView then shows
				// them.
				List<ObjTheme> tempList = UtilStr.getThemeList(res);
				for (int i = 0; i < tempList.size(); i++) {
					objThemeList.add(tempList.get(i));
				}
				refreshView();
			}

			@Override
			public void onTaskFailed(String res) {
				// The same page is asked again at the next scroll to the bottom.
				AppConfig.threadBaseNum -= AppConfig.threadStepNum;
				isEndOfTheme = false;
				refreshThemeFlag = true;
				refreshTextView.setVisibility(View.GONE);
			}
		});
		if (AppConfig.threadBaseNum + AppConfig.threadStepNum <= AppConfig.threadTotalNum) {
			sTaskNetTheme.execute(new String[] { AppConfig.URL_HOME_THREAD, "" + AppConfig.threadBaseNum, "" + AppConfig.threadStepNum });
		} else {
			// 刷新到这是，这就是说已经到底了
			sTaskNetTheme.execute(new String[] { AppConfig.URL_HOME_THREAD, "" + AppConfig.threadBaseNum, "" + (AppConfig.threadTotalNum - AppConfig.threadBaseNum) });
			// Once set, the scroll listener makes no further requests, and the loading views stay
			// hidden; a failed request clears it again.
			isEndOfTheme = true;
			refreshTextView.setVisibility(View.GONE);
			refreshContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Notifies the adapter, resizes the list to fit its new rows and allows the next
	 * bottom-of-scroll request; it does nothing before loadTheme has created adTheme.
	 */
	private void refreshView() {
		if (adTheme != null) {
			adTheme.notifyDataSetChanged();
			ViewGroup.LayoutParams params = lvTheme.getLayoutParams();
			params.height = UtilUI.getListViewHeight(lvTheme);
			lvTheme.setLayoutParams(params);
			refreshThemeFlag=true;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public String toString() {
		return super.toString();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The carousel runs only while the fragment is resumed; onPause stops it.
		startHandler();
	}

	@Override
	public void onPause() {
		super.onPause();
		stopHandler();
	}
}
