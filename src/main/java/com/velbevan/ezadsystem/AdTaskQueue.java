package com.velbevan.ezadsystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Shows one popup per task key at a time (main thread only). A block that shows its task
 * returns true and holds the key until popTask; one that returns false lets the next run at once.
 */
final class AdTaskQueue {
	interface Block {
		boolean callback(Task task);
	}

	static class Task {
		final Object userInfo;
		final Block block;

		Task(Object userInfo, Block block) {
			this.userInfo = userInfo;
			this.block = block;
		}
	}

	/**
	 * The queue of the ad system's current session.
	 */
	static AdTaskQueue instance() {
		return AdManager.instance().queue;
	}

	private final Map<String, ArrayList<Task>> waiting = new HashMap<String, ArrayList<Task>>();
	private final HashSet<String> busy = new HashSet<String>();

	void pushTask(String key, Object userInfo, Block block) {
		if (!waiting.containsKey(key)) waiting.put(key, new ArrayList<Task>());
		waiting.get(key).add(new Task(userInfo, block));
		if (!busy.contains(key)) runNext(key);
	}

	void popTask(String key) {
		busy.remove(key);
		runNext(key);
	}

	private void runNext(String key) {
		ArrayList<Task> tasks = waiting.get(key);
		while (tasks != null && !tasks.isEmpty()) {
			Task task = tasks.remove(0);
			busy.add(key);
			if (task.block.callback(task)) return;
			busy.remove(key);
		}
	}
}
