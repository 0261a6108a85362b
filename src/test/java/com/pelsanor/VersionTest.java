/*
 * Tests the version check and the update download. One test downloads the new package to external
 * storage and checks the install intent. Another makes the installed version current, then stops
 * the server, and expects "暂无新版本" both times. The last breaks a three-thread FileDownloader past
 * 50000 bytes, then checks a fresh downloader resumes only when the partial file is still there.
 */
package com.pelsanor;

import static com.pelsanor.SettingsTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.obrerix.R;
import com.pelsanor.tools.FileDownloader;
import com.pelsanor.tools.IO;
import com.pelsanor.ui.SettingActivity;
import com.pelsanor.ui.VersionUpdateActivity;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Checking for a new version and downloading it. */
public class VersionTest extends AppCase {
	/** The update package of the stand-in's data (CheckVersion's file_path). */
	private static final String PKG = "http://download.example/app/update-2.0.apk";

	@Test
	public void aNewVersionIsDownloadedAndOfferedForInstall() throws Exception {
		// The package is saved to external storage, so it is reported mounted first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SettingActivity set = tab("tabSetting");
		click(set, R.id.setting_update_rl);
		// The update screen starts only after the check answers, so the test waits for its intent.
		waitFor(() -> shadowOf(set).peekNextStartedActivity() != null);
		VersionUpdateActivity v = open(set);
		assertEquals("2.0", text(v, R.id.version_text_tv));
		click(v, R.id.version_update_btn);
		waitFor(() -> shown(v.findViewById(R.id.version_install_btn)));
		assertEquals("100%", text(v, R.id.version_update_btn));
		File apk = new File(Environment.getExternalStorageDirectory(), "Cnblogs.apk");
		// The saved file must match the bytes fetched straight from the package URL.
		assertArrayEquals(IO.readInputStream(new URL(PKG).openStream()), Files.readAllBytes(apk.toPath()));
		click(v, R.id.version_install_btn);
		Intent install = shadowOf(v).getNextStartedActivity();
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void noNewVersionWhenCurrentOrUnreachable() {
		Context app = RuntimeEnvironment.getApplication();
		// Version code 2 matches the server's version, so the first pass finds nothing newer; the
		// second pass runs with the server stopped.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		SettingActivity set = tab("tabSetting");
		for (int i = 0; i < 2; i++) {
			ShadowToast.reset();
			click(set, R.id.setting_update_rl);
			waitFor(() -> "暂无新版本".equals(ShadowToast.getTextOfLatestToast()));
			// The check's dialog is closed again and no update screen is started.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertNull(shadowOf(set).getNextStartedActivity());
			server.stop();
		}
	}

	@Test
	public void anInterruptedDownloadResumesFromTheFiledownlog() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File file = new File(app.getCacheDir(), "u.apk");
		byte[] pkg = IO.readInputStream(new URL(PKG).openStream());
		for (boolean keepFile : new boolean[] { true, false }) {
			try {
				// The callback throws once more than 50000 bytes are reported, breaking the
				// download part way.
				new FileDownloader(app, PKG, app.getCacheDir(), "u.apk", 3).download(size -> {
					if (size > 50000) {
						throw new IllegalStateException("connection lost");
					}
				});
				fail();
			} catch (Exception expected) {
			}
			if (!keepFile) {
				// Only the file goes; the downloader's log of what was fetched stays.
				file.delete();
			}
			List<Integer> sizes = new ArrayList<>();
			assertEquals(pkg.length, new FileDownloader(app, PKG, app.getCacheDir(), "u.apk", 3).download(sizes::add));
			// resumed at what the three threads had logged; without the file it starts over
			assertEquals(keepFile, sizes.get(0) > 50000);
			assertArrayEquals(pkg, Files.readAllBytes(file.toPath()));
		}
	}
}
