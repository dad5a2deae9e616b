package com.albetix.fmsz;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.albetix.fmsz.activity.AtMain;
import com.albetix.fmsz.activity.AtWelcome;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test (mvn test leaves it out): runs the stand-in server and the app from
 * AtWelcome, follows it to AtMain, lets the home feed fill and writes a screenshot of that screen
 * to target/fmsz-main.png. Run it with: mvn test -Dtest=Start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start extends AppTest {

	@Test
	public void start() throws Exception {
		AtWelcome welcome = Robolectric.buildActivity(AtWelcome.class).setup().get();
		final AtMain main = open(nextStarted(welcome));
		waitUntil("the home feed", () -> {
			ListView threads = (ListView) main.findViewById(R.id.lv_thread);
			return threads.getAdapter() != null && threads.getAdapter().getCount() > 0
					&& ((ImageView) main.findViewById(R.id.activity_iv1)).getDrawable() != null;
		});
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false); // the 发现 tab, as a tap on it
		waitUntil("the carousel's pictures", () -> ((ImageView) ((ViewPager) main.findViewById(R.id.guidePages))
				.getChildAt(0)).getDrawable() != null);
		main.findViewById(R.id.scrollViewExt).scrollTo(0, 0); // the top of the feed, as a swipe down
		shadowOf(Looper.getMainLooper()).idle();
		View root = main.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File file = new File("target", "fmsz-main.png");
		FileOutputStream out = new FileOutputStream(file);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("[start] screenshot of the main screen: " + file.getAbsolutePath());
		assertTrue(file.length() > 0);
	}
}
