package com.albetix.fmsz.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Shows a picture that is already saved locally: as STaskImageLoadTheme, with no download and
 * no sampling.
 */
public class STaskImageLoad extends STaskImageLoadTheme {

	public STaskImageLoad(ImageView imageView) {
		super(imageView);
	}

	// Decode the local file in background.
	@Override
	protected Bitmap doInBackground(String... params) {
		return BitmapFactory.decodeFile(params[0]);
	}
}
