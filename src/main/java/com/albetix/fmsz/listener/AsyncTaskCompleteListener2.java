/*
 * Single callback that receives a finished task's result string.
 */
package com.albetix.fmsz.listener;

public interface AsyncTaskCompleteListener2 {
	
	public void onTaskCompleted(String JS);
	
}
