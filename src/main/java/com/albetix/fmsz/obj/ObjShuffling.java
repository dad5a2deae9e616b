/*
 * Pairs an image URL with its link URL and maps the image to a file under a "shuffling" subfolder
 * of the default folder.
 */
package com.albetix.fmsz.obj;

import com.albetix.fmsz.utils.UtilStr;

import java.io.File;

public class ObjShuffling {
    private String linkUrl;
    private String imgUrl;

    public ObjShuffling(String imgSrc, String linkSrc) {
        this.linkUrl = linkSrc;
        this.imgUrl = imgSrc;
    }
    public String getLinkUrl() {
        return linkUrl;
    }
    public String getImgUrl() {
        return imgUrl;
    }
    public String getImgName() {
        return UtilStr.getImgNameFromUrl(imgUrl);
    }
    public String getImgLocalPath() {
        return UtilStr.getDefaultFolder() + File.separator + "shuffling" + File.separator + UtilStr.getImgNameFromUrl(imgUrl);
    }

    @Override
    public String toString() {
        // Joins link, image URL and computed local path with single spaces, so every print calls
        // into UtilStr.
        return linkUrl + " " + imgUrl + " " + getImgLocalPath();
    }
}
