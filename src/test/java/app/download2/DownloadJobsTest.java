/*
 * Runs DownService download jobs against an in-process HttpServer on the loopback address that
 * serves the current data array, honours Range, and can refuse every request or slow the body. The
 * http proxy properties send the service's plain http requests to that server. Recorder turns
 * listener callbacks into a queue of event strings and a list of progress percentages, and next
 * waits for the following event, so tests read events in the order the service sends them. data
 * must be set before a task is built, since the task's expected MD5 is taken from data at that
 * moment.
 */
package app.download2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvodex.down.service.DownService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.util.Md5Util;
import listener.DownloadListener2;
import model.DownloadProgress;
import model.DownloadTask;

/**
 * The downloader's jobs through DownService, against a server on 127.0.0.1 that honours Range.
 * The links keep the code's mirror host names; the JVM's http proxy setting sends them to the
 * server, and src/test/resources/hosts resolves the names to 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

	HttpServer server;
	/**
	 * Volatile because the server's pool threads read data, status and delayMs while the test
	 * thread changes them between jobs.
	 */
	volatile byte[] data;
	volatile int status = 200;
	volatile int delayMs = 0;
	/**
	 * Synchronized because server threads append Range headers while the test thread reads them.
	 */
	final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
	final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();
	final List<Long> progress = Collections.synchronizedList(new ArrayList<Long>());
	DownService service;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port, read back below for the proxy setting.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::serve);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		service = Robolectric.setupService(DownService.class);
		// The listener is set before any task is added, so no event is missed.
		service.setListener(new Recorder());
	}

	@After
	public void tearDown() {
		service.onDestroy();
		server.stop(0);
		// Cleared so the proxy does not reach later tests in the same JVM.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private void serve(HttpExchange ex) {
		try {
			String range = ex.getRequestHeaders().getFirst("Range");
			if (range != null) {
				ranges.add(range);
			}
			if (status != 200) {
				ex.sendResponseHeaders(status, -1);
				return;
			}
			byte[] body = data;
			// Without Range the whole body goes out with 200; to is inclusive, so the length is to
			// - from + 1.
			int from = 0, to = body.length - 1, code = 200;
			if (range != null) {
				// bytes=409601-819200 splits into 409601 and 819200; bytes=5- has an empty end,
				// meaning through the last byte, and the limit -1 keeps that empty part.
				String[] p = range.substring("bytes=".length()).split("-", -1);
				from = Integer.parseInt(p[0]);
				// The end is capped at the last index, so bytes=0-300000 on 300000 bytes serves 0
				// to 299999.
				to = p[1].isEmpty() ? to : Math.min(to, Integer.parseInt(p[1]));
				code = 206;
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
			}
			ex.getResponseHeaders().set("Accept-Ranges", "bytes");
			ex.sendResponseHeaders(code, to - from + 1);
			OutputStream out = ex.getResponseBody();
			// Sent in 8192-byte pieces, each flushed and followed by the delay, so progress rises
			// in steps and a pause can land mid-body.
			for (int i = from; i <= to; i += 8192) {
				out.write(body, i, Math.min(8192, to - i + 1));
				out.flush();
				if (delayMs > 0) {
					Thread.sleep(delayMs);
				}
			}
		} catch (Exception ignored) {
			// the client went away (first connect, pause)
		} finally {
			ex.close();
		}
	}

	class Recorder implements DownloadListener2 {
		public void onNewTask(Downloader d) {}
		public void onStart(Downloader d) {}
		public void onProgress(Downloader d, int speed, long cur, long total) {
			// Long arithmetic: 200000 of 400000 gives 50; a total of 0 would throw here.
			progress.add(cur * 100 / total);
		}
		public void onDownloadFinished(Downloader d) { events.add("finished"); }
		public void onSuccess(Downloader d) { events.add("success"); }
		public void onVerifyFailed(Downloader d) { events.add("verifyFailed"); }
		public void onCancel(Downloader d, DownloadProgress p) { events.add("cancel"); }
		public void onError(Downloader d, int rest, int type) { events.add("error " + rest + " " + type); }
	}

	private String next() throws InterruptedException {
		// Waits up to 40 seconds; null means no event came and fails the test.
		String e = events.poll(40, TimeUnit.SECONDS);
		assertTrue("no event in time", e != null);
		return e;
	}

	private static byte[] bytes(int size, int seed) {
		byte[] b = new byte[size];
		// A fixed seed gives the same bytes every run, and each test's seed gives it its own file.
		new Random(seed).nextBytes(b);
		return b;
	}

	private static String md5(byte[] b) throws Exception {
		return Md5Util.toHex(MessageDigest.getInstance("MD5").digest(b));
	}

	private DownloadTask task(String id) throws Exception {
		DownloadTask task = new DownloadTask(id, "7" + id, "1", "http://apk.appmarket.example/apk/" + id + ".apk");
		// data must already hold the bytes this task will fetch.
		task.setPredictFileMd5(md5(data));
		return task;
	}

	private byte[] saved(DownloadTask task) throws Exception {
		return Files.readAllBytes(task.getSaveFile().toPath());
	}

	@Test
	public void queuedTaskArrivesWholeWithRisingProgress() throws Exception {
		data = bytes(400_000, 1);
		delayMs = 60;
		DownloadTask task = task("101");
		service.addTask(new DownloadProgress(task, 1));
		assertEquals("finished", next());
		assertEquals("success", next());
		assertArrayEquals(data, saved(task));
		// At least two reports, never going down, with 100 last.
		assertTrue(progress.size() >= 2);
		for (int i = 1; i < progress.size(); i++) {
			assertTrue(progress.get(i) >= progress.get(i - 1));
		}
		assertEquals(Long.valueOf(100), progress.get(progress.size() - 1));
	}

	@Test
	public void largeFileIsSplitInRangesSmallOneFetchedWhole() throws Exception {
		data = bytes(1_228_800, 2);
		delayMs = 30;
		DownloadTask large = task("102");
		service.addTask(new DownloadProgress(large, 1));
		assertEquals("finished", next());
		assertEquals("success", next());
		assertArrayEquals(data, saved(large));
		// The 1228800 bytes come in three Range requests split at 409600 and 819200; the last end,
		// 1228800, is one past the last index and the server caps it.
		assertEquals(3, ranges.size());
		assertTrue(ranges.contains("bytes=0-409600"));
		assertTrue(ranges.contains("bytes=409601-819200"));
		assertTrue(ranges.contains("bytes=819201-1228800"));

		ranges.clear();
		data = bytes(300_000, 3);
		DownloadTask small = task("103");
		service.addTask(new DownloadProgress(small, 1));
		assertEquals("finished", next());
		assertEquals("success", next());
		assertArrayEquals(data, saved(small));
		// One request for the whole 300000 bytes, its end again one past the last index.
		assertEquals(Collections.singletonList("bytes=0-300000"), ranges);
	}

	@Test
	public void pausedTaskResumesFromStoredRecord() throws Exception {
		data = bytes(900_000, 4);
		delayMs = 60;
		DownloadTask task = task("104");
		service.addTask(new DownloadProgress(task, 1));
		DownloadStore store = new DownloadStore(service);
		// until the first stored position, or an event that ends the task before it
		while (store.queryTaskIds("104", "1")[0] == 0 && events.isEmpty()) {
			Thread.sleep(50);
		}
		// Adding the running task again with 2 ends it with a cancel event.
		service.addTask(new DownloadProgress(task, 2));
		assertEquals("cancel", next());
		long kept = store.queryTaskIds("104", "1")[0];
		// The stored position is above 0 and the partly written file is shorter than the full
		// data.
		assertTrue(kept > 0 && task.getSaveFile().length() < data.length);

		// the cancel is reported before its downloader lets the task go; a resume before that is dropped
		while (service.scheduler.findWorkerIndex(task) != -1) {
			Thread.sleep(10);
		}
		ranges.clear();
		delayMs = 0;
		service.addTask(new DownloadProgress(task, 3));
		assertEquals("finished", next());
		assertEquals("success", next());
		// The resume asks only from the kept position, so the earlier bytes come from the saved
		// file; the record is removed once the task succeeds.
		assertEquals(Collections.singletonList("bytes=" + kept + "-900000"), ranges);
		assertArrayEquals(data, saved(task));
		assertFalse(store.hasRecord("104", "1"));
	}

	@Test
	public void md5CheckPassesGoodFileAndRefusesCorruptOne() throws Exception {
		data = bytes(200_000, 5);
		DownloadTask good = task("105");
		service.addTask(new DownloadProgress(good, 1));
		assertEquals("finished", next());
		assertEquals("success", next());

		DownloadTask corrupt = task("106");
		// The task was built before this change, so its MD5 is of the good bytes while the server
		// sends one flipped bit at byte 1234; cloning keeps the good task's array unchanged.
		data = data.clone();
		data[1234] ^= 1;
		service.addTask(new DownloadProgress(corrupt, 1));
		assertEquals("finished", next());
		assertEquals("verifyFailed", next());
	}

	@Test
	public void serverErrorIsRetriedFiveTimesThenReportedFailed() throws Exception {
		data = bytes(1000, 6);
		status = 500;
		DownloadTask task = task("107");
		service.addTask(new DownloadProgress(task, 1));
		for (int rest = 0; rest <= 5; rest++) {
			// Every request gets 500: six errors arrive, their rest count going from 0 to 5, all
			// of type 208.
			assertEquals("error " + rest + " 208", next());
		}
		// No further event within 3 seconds after the sixth error.
		assertEquals(null, events.poll(3, TimeUnit.SECONDS));
	}
}
