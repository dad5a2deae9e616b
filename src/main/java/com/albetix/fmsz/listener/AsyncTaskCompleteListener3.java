/*
 * Callback pair giving a task's result string on success or a message string on failure.
 */
package com.albetix.fmsz.listener;

public interface AsyncTaskCompleteListener3 {
	public void onTaskCompleted(String js);
	public void onTaskFailed(String message);
	
}
