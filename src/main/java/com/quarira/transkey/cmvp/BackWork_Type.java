package com.quarira.transkey.cmvp;

/**
 * ProgressWorker work 를 추상화 한 class
 */
public abstract class BackWork_Type implements WorkTask {
	/**
	 * Worker work(부하가 큰경우)
	 */
	public abstract void doWork();

	/**
	 * callback GUI
	 */
	public abstract void updateGUI();
}
