package com.albetix.fmsz.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class STaskImageLoad extends AsyncTask<String, Void, Bitmap> {

	private final WeakReference<ImageView> imageViewReference;

	public STaskImageLoad(ImageView imageView) {
		imageViewReference = new WeakReference<ImageView>(imageView);
	}

	// Decode the local file in background.
	@Override
	protected Bitmap doInBackground(String... params) {
		return BitmapFactory.decodeFile(params[0]);
	}

	// Once complete, see if ImageView is still around and set bitmap.
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			final ImageView imageView = imageViewReference.get();
			if (imageView != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
