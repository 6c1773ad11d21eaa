/*
 * Checks LiveCounter against a local LiveCounterServer: the category is counted once while at
 * least one reference is held and drops to zero after the last release. System properties point
 * the client at the server and are cleared in finally.
 */
package com.bralatix.util;

import static org.junit.Assert.*;

import com.bralatix.server.LiveCounterServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LiveCounterTest {
	private static void await(LiveCounterServer server, String category, int expected) throws InterruptedException {
		// The client reports in the background, so this polls up to 250 times at 20 ms, five
		// seconds in all, before asserting.
		for (int i = 0; i < 250 && server.count(category) != expected; i++)
			Thread.sleep(20);
		assertEquals(expected, server.count(category));
	}

	@Test
	public void clientAnnouncesItsCategoryWhileReferenced() throws Exception {
		LiveCounterServer server = new LiveCounterServer(0);
		server.start();
		System.setProperty("live.counter.host", "127.0.0.1");
		System.setProperty("live.counter.port", Integer.toString(server.getPort()));
		try {
			LiveCounter counter = LiveCounter.instance();
			counter.setContext(RuntimeEnvironment.getApplication());
			counter.setCategoryName("android.test.v3");
			counter.addRef();
			counter.addRef();
			// Two references still count as one client.
			await(server, "android.test.v3", 1);
			counter.release();
			// After a fixed wait the count must still be one, since a reference is still held.
			Thread.sleep(100);
			assertEquals(1, server.count("android.test.v3"));
			counter.release();
			await(server, "android.test.v3", 0);
		} finally {
			server.close();
			System.clearProperty("live.counter.host");
			System.clearProperty("live.counter.port");
		}
	}
}
