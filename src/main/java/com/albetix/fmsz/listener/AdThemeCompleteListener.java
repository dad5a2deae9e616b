/*
 * Callback pair through which a finished task hands back a string on success or on failure.
 */
package com.albetix.fmsz.listener;

public interface AdThemeCompleteListener {
	// 回调函数，通知AsyncTask任务完成后调用Receiver相应方法
	public void onTaskCompleted(String JS);
	public void onTaskFailed(String JS);

}
