/*
 * Callback for an image view's add button, which passes a tag string, and its remove button, which
 * passes a count.
 */
package com.albetix.fmsz.listener;

public interface OnImageViewListener {
	void onAddBtnClicked(String tag);
	void onRemoveBtnClicked(int removeCount);

}
