/*
 * Tests the app's non-screen parts: YunarLog's level and on/off filtering and its log files, the
 * Database tables for saved routes and user info, Network's image download, its handling of an
 * error status, and its behaviour while another request's body is still being read. It also runs
 * the main method of the class named Test. The class extends AppTest for the launched activity and
 * the shared HTTP server; several tests add their own contexts to that server to serve fixed
 * answers. The log test restores the static level and switch in finally, so a failed assertion
 * does not leave logging narrowed or off.
 */
package com.calleren.yunar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.calleren.yunar.log.YunarLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

public class PartsTest extends AppTest {
	/**
	 * Filters the log entries captured by Robolectric by the tag these tests use; the list is read
	 * again on each call.
	 */
	private List<ShadowLog.LogItem> logs() {
		return ShadowLog.getLogsForTag("PartsTest");
	}

	@Test
	public void logPassesMessagesAtOrAboveTheLevelWhileSwitchedOn() {
		try {
			YunarLog.setLogLevel(YunarLog.Level.WARN);
			// Clearing first means only this test's entries are counted.
			ShadowLog.clear();
			YunarLog.i("PartsTest", "info");
			YunarLog.w("PartsTest", "warn");
			YunarLog.a("PartsTest", "assert");
			// With the level at WARN, the three messages at INFO, WARN and ASSERT leave two
			// entries, in the order they were logged.
			assertEquals(2, logs().size());
			assertEquals(Log.WARN, logs().get(0).type);
			assertEquals(Log.ASSERT, logs().get(1).type);
			assertEquals("assert", logs().get(1).msg);

			YunarLog.setLogSwitch(YunarLog.off);
			YunarLog.e("PartsTest", "error");
			// With the switch off even an error, which is above WARN, is dropped, so the count
			// stays at two.
			assertEquals(2, logs().size());
		} finally {
			YunarLog.setLogLevel(YunarLog.Level.VERBOSE);
			YunarLog.setLogSwitch(YunarLog.on);
		}
	}

	@Test
	public void logFilesAreWrittenUnderExternalStorage() throws Exception {
		// External storage is marked mounted before anything is written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The folder was fixed under the external storage of the test that first loaded YunarLog.
		Field filePath = YunarLog.class.getDeclaredField("filePath");
		filePath.setAccessible(true);
		File dir = new File((String) filePath.get(null));
		YunarLog.writeLogToSdcard("at 31.23,121.47", YunarLog.LOG_TYPE_LOCATION);
		YunarLog.writeLogToSdcard("turn left", YunarLog.LOG_TYPE_NAVI_LOCATION);
		// Each log type goes to its own file, told apart by its name prefix; exactly one file of
		// each kind is expected.
		File[] gps = dir.listFiles((d, n) -> n.startsWith("gps_log_"));
		File[] navi = dir.listFiles((d, n) -> n.startsWith("navi_log_"));
		assertEquals(1, gps.length);
		assertEquals(1, navi.length);
		// Each line starts with the message and the " -- " separator; what follows the separator
		// is not checked.
		assertTrue(Files.readString(gps[0].toPath()).startsWith("at 31.23,121.47 -- "));
		assertTrue(Files.readString(navi[0].toPath()).startsWith("turn left -- "));
	}

	@Test
	public void databaseKeepsRoutesWithoutDuplicatesAndUserInfo() {
		// insert returns false for an exact repeat of a route, but the reversed pair counts as a
		// new route.
		assertTrue(Database.insert(new CustomizeItem("Shanghai", "Hamburg")));
		assertFalse(Database.insert(new CustomizeItem("Shanghai", "Hamburg")));
		assertTrue(Database.insert(new CustomizeItem("Hamburg", "Shanghai")));
		// Routes come back in the order they were inserted, so the reversed route is at index 1.
		List<CustomizeItem> routes = Database.page(0, 10);
		assertEquals(2, routes.size());
		assertEquals("Hamburg", routes.get(1).getOrig());
		// With two rows, page(1, 10) gives one, so the first argument counts rows to skip rather
		// than pages.
		assertEquals(1, Database.page(1, 10).size());
		Database.delete(routes.get(0));
		// Deleting the first route moves the reversed one to the top.
		assertEquals("Hamburg", Database.page(0, 10).get(0).getOrig());

		Database.insertUsrInfo("username", "a@mail.example");
		Database.insertUsrInfo("username", "b@mail.example");
		// A second insert under the same key replaces the value instead of adding one.
		assertEquals("b@mail.example", Database.getUsrInfo("username"));
		Database.deleteUsrInfo("username");
		// A missing key reads as an empty string, not null.
		assertEquals("", Database.getUsrInfo("username"));

		Database.deleteCustom();
		assertTrue(Database.page(0, 10).isEmpty());
		Database.deleteUserInfo();
		assertEquals("", Database.getUsrInfo("userpwd"));
		// After both tables are cleared, setupDatabase must leave them usable for new routes and
		// user info.
		Database.setupDatabase(act);
		assertTrue(Database.insert(new CustomizeItem("Shanghai", "Hamburg")));
		Database.insertUsrInfo("userpwd", "secret");
		assertEquals("secret", Database.getUsrInfo("userpwd"));
	}

	@Test
	public void imageFromTheServerIsDecoded() throws Exception {
		// A 3 by 2 image is encoded to PNG in memory and served from a context added to the shared
		// server.
		Bitmap png = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		png.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		server.createContext("/ad.png", ex -> {
			ex.getRequestBody().readAllBytes();
			ex.sendResponseHeaders(200, bytes.size());
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes.toByteArray());
			}
		});
		Bitmap bmp = Network.getBmp("ad.png", new HashMap<String, String>());
		assertEquals(3, bmp.getWidth());
		assertEquals(2, bmp.getHeight());
		// A path that was not registered must give null rather than a bitmap.
		assertNull(Network.getBmp("missing.png", new HashMap<String, String>()));
	}

	@Test
	public void anErrorStatusReleasesTheConnectionBeforeTheNextRequest() {
		HashMap<String, String> news = new HashMap<String, String>();
		news.put("type", "1");
		// A 500 answer makes post return an empty string while the override is in place.
		answering("/clientDo.do", 500, "error", () -> assertEquals("", Network.post("clientDo.do?cmd=newsListQuery", news)));
		// the client's manager warns when it must take back a connection still held
		List<String> warnings = new ArrayList<String>();
		// This connection manager logs a warning when it has to take back a connection still held,
		// so an empty list afterwards shows the failed response was released.
		Logger manager = Logger.getLogger("org.apache.http.impl.conn.SingleClientConnManager");
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				warnings.add(record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		};
		manager.addHandler(handler);
		try {
			// This text is part of the seeded news list, so the request reached the real news
			// context once the override was removed.
			assertTrue(Network.post("clientDo.do?cmd=newsListQuery", news).contains("Export figures"));
		} finally {
			manager.removeHandler(handler);
		}
		assertEquals(new ArrayList<String>(), warnings);
	}

	@Test
	public void aRequestWhileAnotherBodyIsStillReadDoesNotStopNetworking() throws Exception {
		// bodyStarted fires once the first part of the slow body has gone out; release lets the
		// side thread close the exchange.
		CountDownLatch bodyStarted = new CountDownLatch(1), release = new CountDownLatch(1);
		server.createContext("/slow", ex -> {
			ex.getRequestBody().readAllBytes();
			// A length of 0 sends the body chunked with no end, so the client keeps reading until
			// the exchange is closed.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write("first part\n".getBytes());
			ex.getResponseBody().flush();
			bodyStarted.countDown();
			// Closing on another thread lets the handler return while the response stays open.
			new Thread(() -> {
				try {
					release.await();
				} catch (InterruptedException e) {
				}
				ex.close();
			}).start();
		});
		Thread slow = new Thread(() -> {
			while (bodyStarted.getCount() > 0) // again while another request holds the lock
				Network.post("slow", new HashMap<String, String>());
		});
		slow.start();
		assertTrue(bodyStarted.await(10, TimeUnit.SECONDS));
		HashMap<String, String> news = new HashMap<String, String>();
		news.put("type", "1");
		try {
			// "" while the slow request holds the lock; then it starts while the slow body is read.
			waitFor(() -> Network.post("clientDo.do?cmd=newsListQuery", news).contains("Export figures"));
		} finally {
			// Release happens in finally so the slow thread can end and be joined even when the
			// wait fails.
			release.countDown();
			slow.join();
		}
		// Once the slow request is over, a plain request must still succeed.
		assertTrue(Network.post("clientDo.do?cmd=newsListQuery", news).contains("Export figures"));
	}

	@Test
	public void scratchProgramRunsAndPrintsNothing() {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		try {
			// Standard output is swapped before main runs and restored in finally, so anything it
			// prints is caught and the stream is put back even if it throws.
			com.calleren.yunar.Test.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		assertEquals("", out.toString());
	}
}
