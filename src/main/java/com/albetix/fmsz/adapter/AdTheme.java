/*
 * Binds a list of ObjTheme items to list rows that show a title, author, date, view, comment and
 * collect counts, and two images. The constructor builds an image loader configuration. The first
 * getView that finds the shared ImageLoader singleton uninitialised applies that configuration; if
 * the singleton is already initialised, it keeps the configuration it already has. Rows are
 * recycled through a ViewHolder stored as the row view's tag. A separate path, loadImage, decodes
 * an image from a local file if one exists, and otherwise fetches the remote URL and writes the
 * bitmap to that local path on a new thread.
 */
package com.albetix.fmsz.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetix.fmsz.R;
import com.albetix.fmsz.image.STaskImageLoad;
import com.albetix.fmsz.image.STaskImageLoadTheme;
import com.albetix.fmsz.obj.ObjTheme;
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
import java.util.List;

public class AdTheme extends BaseAdapter {

	private Activity activity;
	/**
	 * Only the reference is stored; getCount and getView read this list on every call, so changes
	 * to it appear once the adapter is told its data changed.
	 */
	private List<ObjTheme> list;

	public AdTheme(Activity activity, List<ObjTheme> list) {
		this.activity = activity;
		this.list = list;
		initConfig();
	}

	// config the ImageLoader
	private ImageLoaderConfiguration config;

	/**
	 * Caps decoded images at 480x800 in memory and on disk, and runs loads in FIFO order at two
	 * steps below normal thread priority. The LRU memory cache gets 2 * 1024 * 1024 = 2,097,152
	 * bytes, and the disk cache gets 50 * 1024 * 1024 bytes, at most 20 files, named by the URI's
	 * hash code.
	 */
	private void initConfig() {
		config = new ImageLoaderConfiguration.Builder(activity)
				.memoryCacheExtraOptions(480, 800)
				.diskCacheExtraOptions(480, 800, null).threadPriority(Thread.NORM_PRIORITY - 2)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.memoryCacheSizePercentage(13)
				.diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(20)
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(new BaseImageDownloader(activity))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.writeDebugLogs()
				.build();
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list ask isEnabled for each row, and this class leaves that
		// method as BaseAdapter provides it.
		return false;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions, so an item's id changes whenever items are inserted or
		// removed before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		// A new row is inflated and its child views are looked up once. Storing the holder as the
		// tag lets recycled rows skip the findViewById calls.
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = LayoutInflater.from(activity).inflate(
					R.layout.layout_ad_theme, null);
			viewHolder.titleTV 		 = (TextView) convertView
					.findViewById(R.id.rl_1_tv);
			viewHolder.dateTV 		 = (TextView) convertView
					.findViewById(R.id.rl_3_tv_date);
			viewHolder.authorTV 	 = (TextView) convertView
					.findViewById(R.id.rl_2_tv);
			viewHolder.viewNumTV 	 = (TextView) convertView
					.findViewById(R.id.rl_3_tv_liulan);
			viewHolder.commentNumTV  = (TextView) convertView
					.findViewById(R.id.rl_3_tv_pinglun);
			viewHolder.collectNumTV  = (TextView) convertView
					.findViewById(R.id.rl_3_tv_zan);
			viewHolder.headIV 		 = (ImageView) convertView
					.findViewById(R.id.rl_2_iv);
			viewHolder.essIV 		 = (ImageView) convertView
					.findViewById(R.id.iv_thread_img);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.titleTV.setText(list.get(position).getTitle());
		viewHolder.dateTV.setText(list.get(position).getShowTime());
		viewHolder.authorTV.setText(list.get(position).getName());
		// Each count is appended to an empty string so that setText receives text; an int passed
		// to setText would be read as a string resource id.
		viewHolder.viewNumTV.setText(list.get(position).getViewNum()+"");
		viewHolder.commentNumTV.setText(list.get(position).getCommentNum()+"");
		viewHolder.collectNumTV.setText(list.get(position).getCollectNum()+"");
		
		ImageLoader imageLoader = ImageLoader.getInstance();

		if (config == null) {
			initConfig();
		}
		// The ImageLoader singleton can be initialised only once, so this adapter's config takes
		// effect only if nothing initialised the singleton earlier.
		if (!imageLoader.isInited()) {
			imageLoader.init(config);
		}
		// Both images load asynchronously into the recycled row's views; the item's remote URLs
		// are used, not its local paths.
		imageLoader.displayImage(list.get(position).getEssImgUrl(),
				viewHolder.essIV);
		imageLoader.displayImage(list.get(position).getHeadImgUrl(),
				viewHolder.headIV);

		return convertView;
	}

	/**
	 * Holds the eight views of a row so they are looked up only when the row is first inflated.
	 */
	private class ViewHolder {

		public TextView authorTV;
		public TextView dateTV;
		public TextView titleTV;
		public TextView viewNumTV;
		public TextView commentNumTV;
		public TextView collectNumTV;
		public ImageView essIV;
		public ImageView headIV;

	}

	/**
	 * Pairs the item's head image URL with its local path for loadImage; loadEssImage does the
	 * same for the other image.
	 */
	private void loadHeadImage(ObjTheme objTancai, ImageView imageView) {
		loadImage(objTancai.getHeadImgUrl(),
				objTancai.getHeadImgLocalPath(), imageView);
	}

	private void loadEssImage(ObjTheme objTancai, ImageView imageView) {
		loadImage(objTancai.getEssImgUrl(),
				objTancai.getEssImgLocalPath(), imageView);
	}

	/**
	 * Uses the local file when it exists; otherwise it fetches remotePath, shows the result when
	 * loading completes, saves it to localPath, and also starts STaskImageLoadTheme with both
	 * paths.
	 */
	private void loadImage(String remotePath, final String localPath,
			final ImageView imageView) {

		ImageLoader imageLoader = ImageLoader.getInstance();
		
		if (config == null) {
			initConfig();
		}
		if (!imageLoader.isInited()) {
			imageLoader.init(config);
		}
		
		// A null localPath makes this File constructor throw NullPointerException before any
		// loading starts.
		File file = new File(localPath);
		if (file.exists()) {
			new STaskImageLoad(imageView).execute(localPath);
		} else {
			
			imageLoader.loadImage(remotePath, new SimpleImageLoadingListener() {
				
				@Override
				public void onLoadingComplete(String imageUri, View view,
						final Bitmap loadedImage) {
					
					imageView.setImageBitmap(loadedImage);
					
					// The bitmap is written to localPath on its own thread, so the file write does
					// not run on the thread that delivers the loading callback.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							UtilWeb.saveImageToLocal(loadedImage, localPath);
						}
					}).start();
				}
	        });
			new STaskImageLoadTheme(imageView).execute(localPath, remotePath);
		}
	}

}
