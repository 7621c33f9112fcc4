package com.quarira.transkey.cmvp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.quarira.transkey.DeviceProperty;

/**
 * Thread Task 를 수행하는 doWork 부하가 큰 작업 doHandleMsg, updateGUI 는 UI thread
 * 를 활용하여 UI thread Tasking 역할을 수반한다. 동작중인 Task는 다이얼로그 띄우고 떠있는동안 정상 동작.
 * 
 * 
 */
public abstract class ProgressWorker implements DialogInterface.OnCancelListener {
	/* Dialogs & Handler & Threads */
	volatile Thread workThread = null;
	Handler handler = null;
	ProgressDialog progressDialog = null;

	boolean showDialog = false;

	/** work you want to do (부하가 큰경우) */
	public abstract void doWork();

	/**
	 * work you want to update UI
	 */
	public abstract void updateGUI();

	/** work you want to do in Handler(UI Thread work) */
	public abstract void doHandleMsg(Message msg);

	/* You can call this function to cancel the work thread */
	public void CancelWork() {
		if (workThread != null) {
			workThread.interrupt();
			workThread = null;
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		showDialog = false;
	}

	/* You can call this function to start the work thread */
	public void StartWork(boolean showDialog) {
		CancelWork();
		this.showDialog = showDialog;
		if (this.showDialog)
			progressDialog = ProgressDialog.show(context, "",
					DeviceProperty.decodeString("")); 
		workThread = new Thread(workRunnable);
		workThread.start();
	}

	/* Cancel(Progress) this thread, when back button is pressed */
	public void onCancel(DialogInterface dialog) {
		CancelWork();
	}

	/* You can call this function to start the work thread with your Message */
	public void StartWork(String newTitle, String newMSG) {
		CancelWork();
		this.showDialog = true;
		if (this.showDialog)
			progressDialog = ProgressDialog.show(context, newTitle, newMSG,
					true, true, this);
		workThread = new Thread(workRunnable);
		workThread.start();
	}

	Context context = null;

	public ProgressWorker(Context context) {
		this.context = context;
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// Messages should be handled here,
				// You can define the behaviors of the threads using message
				
				doHandleMsg(msg);
			}
		};
	}

	Runnable workRunnable = new Runnable() {
		public void run() {
			doWork();

			// After doWork() for Intensive workloads, unless this run was cancelled or replaced
			if (Thread.currentThread() == workThread)
				handler.post(uiRunnable); // Update UI thread
		}
	};

	Runnable uiRunnable = new Runnable() {
		public void run() {
			updateGUI();

			if (showDialog) {
				progressDialog.dismiss();
			}
		}
	};
}
