/*
 * Checks how the splash screen treats a crash log left on external storage. A real trace is sent
 * and the file is removed, while a blank log stays because the server answers "0". Each test
 * writes the file before launching, and the @After hook deletes it, so no test sees another test's
 * log.
 */
package com.pelsanor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Test;

/** The error log that the splash sends, at the code's own path. */
public class ErrorLogTest extends AppCase {
	static final File LOG = new File("/sdcard/MyCnblogs/error.log");

	/**
	 * mkdirs runs first because Files.writeString throws when the parent directory does not exist.
	 */
	static void write(String text) throws Exception {
		LOG.getParentFile().mkdirs();
		Files.writeString(LOG.toPath(), text);
	}

	@After
	public void removeLog() {
		LOG.delete();
	}

	@Test
	public void splashSendsTheLogAndDeletesIt() throws Exception {
		write("java.lang.NullPointerException\n\tat Main.run(Main.java:1)\n");
		launch();
		waitFor(() -> !LOG.exists());
	}

	@Test
	public void logStaysUnlessTheServerSaysOne() throws Exception {
		write("\n"); // a blank log: the server stores nothing and answers "0"
		launch();
		FutureTask<Void> after = new FutureTask<>(() -> null); // runs once the send's background part is done
		AsyncTask.SERIAL_EXECUTOR.execute(after);
		after.get();
		// Draining the main looper lets any follow-up the send posted there run before the file is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(LOG.exists());
	}
}
