/*
 * Delivers named notifications to registered objects through a process-wide singleton. Each
 * registration holds the object weakly along with a method name. send() calls that public
 * one-Object method with the payload only if it carries @NotificationHandler, and logs an error
 * otherwise. post() and postDelayed() queue send() on the main looper. Map access is synchronized
 * on the instance, and a timer purges registrations whose objects were collected.
 */
package com.bralatix.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class NotificationCenter {
    /**
     * Marks a method that send() may call; runtime retention is what lets the reflective check see
     * it.
     */
    @Target({ ElementType.METHOD })
    @Retention(RetentionPolicy.RUNTIME)
    public @interface NotificationHandler {
    }

    private static NotificationCenter _notificationCenter = new NotificationCenter();

    public static NotificationCenter instance() {
        return _notificationCenter;
    }

    private Map<String, ArrayList<Observer>> _observers = new HashMap<String, ArrayList<Observer>>();

    private class Observer {
        /**
         * Weak, so registering does not keep the object alive; once the object is collected, get()
         * returns null and send() skips it.
         */
        private WeakReference<Object> _observer;
        private String _methodName;

        public Observer(Object observer, String methodName) {
            _observer = new WeakReference<Object>(observer);
            _methodName = methodName;
        }

        public Object getObserver() {
            return _observer.get();
        }

        public String getMethodName() {
            return _methodName;
        }
    }

    private NotificationCenter() {
        try {
            // Runs on the timer's own thread, first after ten minutes (10 * 60 * 1000 ms) and then
            // every ten minutes.
            new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					removeZombie();
				}
			}, 10 * 60 * 1000, 10 * 60 * 1000);
		} catch(Exception e) {
			e.printStackTrace();
		}
    }
    
    public void addObserver(String name, Object observer, String methodName) {
    	synchronized(this) {
    		ArrayList<Observer> obs = _observers.get(name);
            if (obs == null) {
            	obs = new ArrayList<Observer>();
                _observers.put(name, obs);
            }
            
            // 같은 놈 중복 등록 방지
            for (Observer ob : obs) {
                Object o = ob.getObserver();
                // Identity comparison: a second add of the same object under the same name is
                // ignored, even with another method name.
                if (o == observer) {
                    return;
                }
            }

            obs.add(new Observer(observer, methodName));
		}
    }

    public void removeObserver(Object observer) {
    	synchronized(this) {
    		Iterator<String> itr = _observers.keySet().iterator();
    		while (itr.hasNext()) {
    			ArrayList<Observer> obs = _observers.get(itr.next());
    			if (obs != null) {
    				for (int i=0; i<obs.size(); i++) {
    					Observer ob = obs.get(i);
    					// At most one entry per name is removed, and break stops the loop from
    					// going on with indices shifted by the removal.
    					if (ob.getObserver() == observer) {
    						obs.remove(i);
    						break;
    					}
    				}
    			}
    		}
		}
    }
    
    public void removeZombie() {
    	System.gc();
    	synchronized(this) {
    		int allcount = 0;
    		int rcount = 0;
    		// Emptied names are gathered here and removed after the walk, since removing from the
    		// map while iterating its key set would throw ConcurrentModificationException.
    		Set<String> tempSet = new HashSet<String>();
    		Iterator<String> itr = _observers.keySet().iterator();
    		while (itr.hasNext()) {
    			String key = itr.next();
				ArrayList<Observer> obs = _observers.get(key);
				if (obs != null) {
					allcount += obs.size();
					ArrayList<Observer> temp = new ArrayList<Observer>();
					for (int i=0; i<obs.size(); i++) {
						Observer ob = obs.get(i);
						if (ob.getObserver() == null) {
							temp.add(ob);
							rcount++;
						}
					}
					obs.removeAll(temp);
					if (obs.size() == 0) {
						tempSet.add(key);
					}
				}
			}
    		
    		Iterator<String> itr2 = tempSet.iterator();
    		while (itr2.hasNext()) {
    			_observers.remove(itr2.next());
    		}
		}
    }
    
    public void send(String name, Object userInfo) {
    	// The lock is held while handlers run on the calling thread; a handler calling
    	// addObserver() or removeObserver() re-enters the same monitor, which Java allows.
    	synchronized(this) {
    		ArrayList<Observer> obs = _observers.get(name);
    		if (obs != null) {
    			// A handler may remove observers, so a copy is walked; those removed meanwhile are
    			// skipped.
    			ArrayList<Observer> listed = new ArrayList<Observer>(obs);
    			for (int i=0; i<listed.size(); i++) {
    				Observer ob = listed.get(i);
    				if (!obs.contains(ob))
    					continue;
    				try {
    					Object observer = ob.getObserver();
                        if (observer != null && ob.getMethodName() != null) {
                            // getMethod finds only public methods, inherited ones included, whose
                            // single parameter is declared Object; a narrower parameter type
                            // throws NoSuchMethodException, which is printed.
                            Method m = observer.getClass().getMethod(ob.getMethodName(), new Class[] {Object.class});
                            if (m.isAnnotationPresent(NotificationHandler.class)) {
                                m.invoke(ob.getObserver(), userInfo);
                            } else {
                                Log.e("NotificationCenter", "Method '" + ob.getObserver().getClass().getName() + "." + m.getName() + "' must have @NotificationHandler annotation !!");
                            }
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
    			}
    		}
		}
    }
    
    public void post(final String name, final Object userInfo) {
		// Creates a new Handler on the main looper for each call, so post() can be called from any
		// thread; send() then runs later on the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				send(name, userInfo);
			}
		});
	}
    
    public void postDelayed(final String name, final Object userInfo, long delayMillis) {
    	new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				NotificationCenter.this.send(name, userInfo);
			}
		}, delayMillis);
    }
}
