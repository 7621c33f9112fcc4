package com.quarira.transkey.cmvp;

/**
 * ProgressWorker Task 를 표시하는 Interface
 */
public interface WorkTask {
}
