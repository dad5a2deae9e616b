/*
 * Callback for an image upload, called either with the temporary URL of an existing image or with
 * both the temporary and the online URLs once done.
 */
package com.albetix.fmsz.listener;

public interface OnImageUploadFinishedListener {
	void onImageExist(String imgTempUrl);
	void onUploadFinished(String imgTempUrl, String imgOnlineUrl);

}
