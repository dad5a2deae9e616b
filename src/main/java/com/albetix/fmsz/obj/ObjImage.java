/*
 * Data holder with one field, an image's remote path, and its getter.
 */
package com.albetix.fmsz.obj;

public class ObjImage {
	private String remotePath;

	public String getRemotePath() {
		return remotePath;
	}
}
