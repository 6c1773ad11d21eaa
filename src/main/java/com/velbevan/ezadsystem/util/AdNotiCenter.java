package com.velbevan.ezadsystem.util;

import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * NotificationCenter of the ad system. Its observers are package-private classes of
 * com.velbevan.ezadsystem, so their handlers are made accessible before the call.
 */
public final class AdNotiCenter {
	@Target({ ElementType.METHOD })
	@Retention(RetentionPolicy.RUNTIME)
	public @interface NotificationHandler {
	}

	private static final AdNotiCenter INSTANCE = new AdNotiCenter();

	public static AdNotiCenter instance() {
		return INSTANCE;
	}

	private final Map<String, ArrayList<Object[]>> observers = new HashMap<String, ArrayList<Object[]>>();

	/**
	 * Each observer is held weakly, once per name.
	 */
	public synchronized void addObserver(String name, Object observer, String methodName) {
		ArrayList<Object[]> obs = observers.get(name);
		if (obs == null) {
			obs = new ArrayList<Object[]>();
			observers.put(name, obs);
		}
		for (Object[] ob : obs) {
			if (((WeakReference<?>)ob[0]).get() == observer) return;
		}
		obs.add(new Object[] { new WeakReference<Object>(observer), methodName });
	}

	public synchronized void removeObserver(Object observer) {
		for (ArrayList<Object[]> obs : observers.values()) {
			Iterator<Object[]> it = obs.iterator();
			while (it.hasNext()) {
				Object o = ((WeakReference<?>)it.next()[0]).get();
				if (o == null || o == observer) it.remove();
			}
		}
	}

	/**
	 * Calls each observer's annotated handler on the calling thread; a failing one is skipped.
	 */
	public void send(String name, Object userInfo) {
		ArrayList<Object[]> obs;
		synchronized (this) {
			obs = observers.containsKey(name) ? new ArrayList<Object[]>(observers.get(name)) : new ArrayList<Object[]>();
		}
		for (Object[] ob : obs) {
			Object observer = ((WeakReference<?>)ob[0]).get();
			if (observer == null) continue;
			try {
				Method m = observer.getClass().getMethod((String)ob[1], Object.class);
				if (m.isAnnotationPresent(NotificationHandler.class)) {
					m.setAccessible(true);
					m.invoke(observer, userInfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Delivers later on the main thread.
	 */
	public void post(final String name, final Object userInfo) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				send(name, userInfo);
			}
		});
	}
}
