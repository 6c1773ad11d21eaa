// Stand-in for the presence-counter server that LiveClient connects to (its real host can't be had here).
// Accepts clients on loopback, reads each one's <category name='…' action='enter'/> and keeps the number
// of connected clients per category, printing each change.
// Run: java -cp target/classes com.bralatix.server.LiveCounterServer [port]   (default 9090)
// and start the app with -Dlive.counter.host=127.0.0.1 -Dlive.counter.port=<port>.
package com.bralatix.server;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LiveCounterServer extends Thread {
	private static final Pattern ENTER = Pattern.compile("<category\\s+name='([^']*)'\\s+action='enter'\\s*/>");

	private final ServerSocket _server;
	private final Map<String, Integer> _counts = new HashMap<>();

	public LiveCounterServer(int port) throws IOException {
		_server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		setDaemon(true);
	}

	public int getPort() {
		return _server.getLocalPort();
	}

	public synchronized int count(String category) {
		Integer n = _counts.get(category);
		return n == null ? 0 : n;
	}

	private synchronized void change(String category, int delta) {
		_counts.put(category, count(category) + delta);
		System.out.println(category + ": " + count(category));
	}

	@Override
	public void run() {
		while (!_server.isClosed()) {
			try {
				final Socket socket = _server.accept();
				new Thread(() -> serve(socket)).start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket socket) {
		String category = null;
		try (Socket s = socket; InputStream in = s.getInputStream()) {
			StringBuilder element = new StringBuilder();
			int c;
			while (category == null && (c = in.read()) >= 0) {
				element.append((char) c);
				Matcher m = ENTER.matcher(element);
				if (c == '>' && m.find())
					change(category = m.group(1), 1);
			}
			while (in.read() >= 0) {
			}
		} catch (IOException e) {
		}
		if (category != null)
			change(category, -1);
	}

	public void close() throws IOException {
		_server.close();
	}

	public static void main(String[] args) throws Exception {
		LiveCounterServer server = new LiveCounterServer(args.length > 0 ? Integer.parseInt(args[0]) : 9090);
		System.out.println("live counter on 127.0.0.1:" + server.getPort());
		server.run();
	}
}
