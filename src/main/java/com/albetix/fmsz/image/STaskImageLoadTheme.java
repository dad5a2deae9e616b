/*
 * Loads a bitmap off the UI thread and shows it in an ImageView. params[0] is a local file path
 * and params[1] is the URL to fetch when that file is absent. doInBackground either decodes the
 * cached file, subsampled on small caches or narrow screens, or hands both strings to
 * UtilWeb.downloadUrl. onPostExecute then sets the result if the view still exists.
 */
package com.albetix.fmsz.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.albetix.fmsz.AppConfig;
import com.albetix.fmsz.utils.UtilWeb;

import java.io.File;
import java.lang.ref.WeakReference;

public class STaskImageLoadTheme extends AsyncTask<String, Void, Bitmap> {
	
	private final WeakReference<ImageView> imageViewReference;

    public STaskImageLoadTheme(ImageView imageView) {
        // Use a WeakReference to ensure the ImageView can be garbage collected
        imageViewReference = new WeakReference<ImageView>(imageView);
    }

    // Decode image in background: local file if cached, otherwise download it.
    @Override
    protected Bitmap doInBackground(String... params) {
    	Bitmap bitmap = null;
    	
    	BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = false;
		File saveImgFile = new File(params[0]);
		
		if (saveImgFile.exists()) {	
			// A cache size below 22000 or a screen width below 600 picks the coarser sample. An
			// inSampleSize of 2 decodes, for example, a 1200x800 file as 600x400.
			if (AppConfig.cacheSize < 22000 || AppConfig.screenWidth < 600){
				op.inSampleSize = params.equals("head") ? 4 : 2;
				bitmap = BitmapFactory.decodeFile(params[0], op);			
			} else {
				op.inSampleSize = params.equals("head") ? 4 : 1;
				bitmap = BitmapFactory.decodeFile(params[0], op);
			}
		} else {
			try {
				bitmap = UtilWeb.downloadUrl(params[1], params[0]);
			} catch (Exception e) {
				// A failed download leaves bitmap null, so onPostExecute sets nothing on the view.
				e.printStackTrace();
			}			
		}
    	
        return bitmap;
    }

    // Once complete, see if ImageView is still around and set bitmap.
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (imageViewReference != null && bitmap != null) {
            final ImageView imageView = imageViewReference.get();
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

	
}
