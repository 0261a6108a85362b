package com.pelsanor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Job 1's error log at the code's own path; other test runs may launch at the same time and read it too. */
public class ErrorLogTest extends AppCase {
	static final File LOG = new File("/sdcard/MyCnblogs/error.log");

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
		String mark = "java.lang.NullPointerException " + UUID.randomUUID();
		boolean read = false; // another run's splash may take the file before ours reads it: then write it again
		for (int i = 0; i < 5 && !read; i++) {
			write(mark + "\n\tat Main.run(Main.java:1)\n");
			launch();
			read = ShadowLog.getLogsForTag("log_text").stream().anyMatch(l -> l.msg.equals(mark + "\n\tat Main.run(Main.java:1)\n"));
		}
		assertTrue(read);
		waitFor(() -> !LOG.exists());
	}

	@Test
	public void logStaysUnlessTheServerSaysOne() throws Exception {
		write("\n"); // a blank log: the server stores nothing and answers "0"
		launch();
		FutureTask<Void> after = new FutureTask<>(() -> null); // runs once the send's background part is done
		AsyncTask.SERIAL_EXECUTOR.execute(after);
		after.get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(LOG.exists());
	}
}
