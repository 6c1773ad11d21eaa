/*
 * Keeps one TCP connection open on its own thread to announce a category to a counter server.
 * run() connects to the host and port named by system properties, or their defaults, sends a
 * single enter element carrying the category, then reads and discards input until the stream ends.
 * close() may be called from any thread: it sets a volatile flag and shuts the socket, which ends
 * the blocked read in run().
 */
package com.bralatix.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;

public class LiveClient extends Thread implements Runnable {
	volatile Socket _socket;
	volatile boolean _closed;
	String _category;
	
	public LiveClient(String category) {
		_category = category;
		// The thread starts before the constructor returns, after _category is already set.
		start();
	}

	@Override
	public void run() {
		try {
			_socket = new Socket(InetAddress.getByName(System.getProperty("live.counter.host", "live.counter.example")), Integer.getInteger("live.counter.port", 9090));
			// released while connecting: close() found no socket yet
			if (_closed) {
				_socket.close();
				return;
			}
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(_socket.getOutputStream()));
			out.append("<category name='" + _category + "' action='enter'/>");
			out.flush();

			BufferedReader in = new BufferedReader(new InputStreamReader(_socket.getInputStream()));
			try {
				// keep the connection open until the server closes it
				while (in.read() >= 0) {
				}
			} catch (Exception e) {
			}
			_socket.close();
		} catch (Exception e) {
			try {
				_socket.close();
			} catch (Exception ce) {
			}
		}
	}

	public void close() {
		_closed = true;
		try {
			_socket.shutdownInput();
			_socket.shutdownOutput();
			_socket.close();
		} catch (Exception e) {
		}
	}
}
