/*
 * Runs a BackWork_Type task on ProgressWorker's thread: doWork calls the task's doWork, and the UI
 * thread later calls its updateGUI. Set the task through the constructor or setWork before
 * StartWork.
 */
package com.quarira.transkey.cmvp;

import android.content.Context;
import android.os.Message;

/**
 * ProgressWorker work 를 수행하는 doWork의 역할을 수반한다. 동작중인 Task는 다이얼로그
 * 띄우고 떠있는동안 정상 동작.
 */
public class CMVPWork extends ProgressWorker {

	public Boolean running = false;
	BackWork_Type work = null;

	@Override
	public void StartWork(boolean showDialog) {
		super.StartWork(showDialog);
	}

	@Override
	public void doWork() {
		running = false;
		work.doWork();

		// Message 0 reaches doHandleMsg, which takes no action for it.
		handler.sendEmptyMessage(0);
	}

	public CMVPWork(Context context) {
		super(context);
	}

	@Override
	public void updateGUI() {
		work.updateGUI();
	}

	@Override
	public void doHandleMsg(Message msg) {
		switch (msg.what) {
		case 0:
			break;

		}

	}

	public void setWork(BackWork_Type work) {
		this.work = work;
	}

	public CMVPWork(Context context, BackWork_Type work) {
		super(context);
		this.work = work;
	}
}
