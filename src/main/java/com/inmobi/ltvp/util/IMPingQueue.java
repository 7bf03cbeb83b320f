package com.inmobi.ltvp.util;

import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Ping Queue implements the pinging mechanism used by the AppEngage Android SDK. WHen an async ping
 * is enqueued, a thread starts to make them one at a time using the {@link IMAppUtils#asyncPingInternal(String)} which
 * performs a synchronous ping. 
 */


public class IMPingQueue extends Vector<String> {
	
	private static final long serialVersionUID = -3597193333384505319L;	
	/**
	 * Set only while a drain thread may be running. Both this flag and the queue change under this
	 * object's lock.
	 */
	private AtomicBoolean pinging = new AtomicBoolean(false);
	private String eventUrl = "http://events.example/storm/v1/event";
	private String actionUrl = "http://actions.example/magneto/v1/action.xml";
	private static IMPingQueue instance = null;
	
	/**
	 * Returns the singleton PingQueue Vector class. 
	 */
	public static synchronized IMPingQueue getInstance(){
		if(instance == null){
			instance = new IMPingQueue();
		}
		return instance;
	}
	
	/**
	 * Adds to the Ping Queue and starts a thread to start making sync pings.
	 */
	public synchronized void processPing(String url) {
		this.add(url);
		// add and the worker's empty check both take this lock. A URL added just as the worker
		// finds the queue empty therefore starts a new worker instead of being left behind.
		if (!pinging.get()) {
			pinging.set(true);
			new Thread() {
				@Override
				public void run() {
					while (!IMPingQueue.this.isEmpty()) {
						// FIFO: pings go out one at a time, in the order queued.
						IMAppUtils.asyncPingInternal(IMPingQueue.this.remove(0));
					}
				}
			}.start();
		}
	}

	/**
	 * Overrides default isEmpty() and sets pinging=false when queue is empty.
	 */
	@Override
	public synchronized boolean isEmpty() {
		boolean empty = super.isEmpty();
		if ( empty  ) { // reset the queue when it's empty 
			pinging.set(false);
		}
		return empty;
	}

	public String getEventUrl() {
		return eventUrl;
	}
	
	public String getActionUrl() {
		return actionUrl;
	}
	
	private void setEventUrl(String url) {
		this.eventUrl = url;
	}

	private void setActionUrl(String url) {
		this.actionUrl = url;
	}

	

}
