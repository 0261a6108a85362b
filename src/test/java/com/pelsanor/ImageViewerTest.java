/*
 * Opens an article image through the page's JavaScript bridge and checks the viewer. It tests the
 * fitted size, zoom steps of 1.2 with a floor at the fitted width, a fling that keeps moving after
 * release, and saving to external storage. A missing image shows the failure mark, and saving then
 * shows no toast. The last test checks that the thread that hides the buttons ends when the
 * activity is destroyed.
 */
package com.pelsanor;

import static com.pelsanor.SettingsTest.article;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.webkit.WebView;

import com.obrerix.R;
import com.pelsanor.component.MySurfaceView;
import com.pelsanor.ui.ContentActivity;
import com.pelsanor.ui.ImageShowActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** An article's image in the viewer. */
public class ImageViewerTest extends AppCase {
	/** Taps an image of the article at home row 3 as the page's onclick does, through the bridge the page got. */
	private static ImageShowActivity showImg(String url) {
		ContentActivity c = article(3);
		WebView page = c.findViewById(R.id.webview);
		((ContentActivity.JavaScriptInterface) shadowOf(page).getJavascriptInterface("cnblogs")).showImg(url);
		ImageShowActivity viewer = open(c);
		// Either view being shown means the download has ended, whether it succeeded or failed.
		waitFor(() -> shown(viewer.findViewById(R.id.iv_gif)) || shown(viewer.findViewById(R.id.img_down_fail_iv)));
		return viewer;
	}

	@Test
	public void anArticleImageOpensZoomsAndIsSaved() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ImageShowActivity viewer = showImg("http://img.example/pic/html.png");
		MySurfaceView image = viewer.findViewById(R.id.iv_gif);
		assertTrue(shown(image));
		assertFalse(shown(viewer.findViewById(R.id.imagepsb)));
		for (SurfaceHolder.Callback cb : shadowOf(image).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(image.getHolder()); // the system's part once the view shows
		}
		// The checks below hold on to this RectF and expect the view to keep updating the same
		// instance.
		Field f = MySurfaceView.class.getDeclaredField("bmBounds");
		f.setAccessible(true);
		RectF bounds = (RectF) f.get(image);
		float fitted = bounds.width();
		assertEquals(image.getWidth(), fitted, 0.01); // a square image fits the width
		click(viewer, R.id.zoom_in);
		assertEquals(fitted * 1.2f, bounds.width(), 0.01);
		click(viewer, R.id.zoom_out);
		// The first zoom-out returns to the fitted width; the second would go below it and is held
		// there.
		click(viewer, R.id.zoom_out);
		assertEquals(fitted, bounds.width(), 0.01); // never below the fitted size
		for (int i = 0; i < 4; i++) click(viewer, R.id.zoom_in);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < 4; i++) { // a quick swipe to the right and a little down
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Events are 20 ms apart and move 10 px right and 6 px down each time, 30 by 18 in
			// total.
			image.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, 100 + 10 * i, 100 + 6 * i, 0));
		}
		float dragged = bounds.left;
		// Two successive increases are awaited, so a single jump at release would not pass.
		waitFor(() -> bounds.left > dragged);
		float first = bounds.left;
		waitFor(() -> bounds.left > first); // the image glides on after the finger lifts
		click(viewer, R.id.image_save);
		assertEquals("图片成功保存在：/sdcard/MyCnblogs/html.jpeg", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aMissingImageShowsTheFailureMark() {
		ImageShowActivity viewer = showImg("http://img.example/pic/gone");
		assertTrue(shown(viewer.findViewById(R.id.img_down_fail_iv)));
		assertFalse(shown(viewer.findViewById(R.id.iv_gif)));
		click(viewer, R.id.image_save);
		// No toast at all shows that saving does nothing when no image was loaded.
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void theButtonsThreadEndsWithTheViewer() throws Exception {
		ActivityController<ImageShowActivity> viewer = Robolectric.buildActivity(ImageShowActivity.class,
				new Intent().putExtra("imageurl", "http://img.example/pic/html.png")).setup();
		viewer.get().actionDown(); // a touch shows the buttons and starts the thread that hides them
		Field f = ImageShowActivity.class.getDeclaredField("thread");
		f.setAccessible(true);
		// The thread is fetched before the activity is torn down so that it can be joined
		// afterwards.
		Thread t = (Thread) f.get(viewer.get());
		viewer.pause().stop().destroy(); // closed without a back key
		// join waits at most five seconds, so a thread that never stops fails the assertion
		// instead of hanging the test.
		t.join(5000);
		assertFalse(t.isAlive());
	}
}
