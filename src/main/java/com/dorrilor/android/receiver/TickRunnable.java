package com.dorrilor.android.receiver;

/**
 * Counts one tick a second for StoreCommunityReceiver while the service runs.
 */
public class TickRunnable implements Runnable {

	private StoreCommunityReceiver service;

	public TickRunnable(StoreCommunityReceiver service) {
		this.service = service;
	}

	@Override
	public void run() {
		service.tickCount++;
		service.handler.postDelayed(this, 1000);
	}
}
