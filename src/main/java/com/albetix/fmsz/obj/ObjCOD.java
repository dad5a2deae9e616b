/*
 * Holds one entry as image URL, link URL and title; getImgLocalPath gives the cached-image path
 * under a "cod" subfolder and creates that folder first if it is missing.
 */
package com.albetix.fmsz.obj;

import com.albetix.fmsz.utils.UtilStr;

import java.io.File;

public class ObjCOD {

    private String linkUrl;
    private String imgUrl;
    private String title;
    public ObjCOD(String src,String href,String title) {
        this.linkUrl = href;
        this.imgUrl = src;
        this.title = title;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getImgUrl() {
        // A null URL becomes an empty string, and surrounding whitespace is trimmed.
        return imgUrl == null ? "" : imgUrl.trim();
    }

    public String getTitle() {
        return title;
    }

    public String getImgLocalPath() {
        String folderStr = UtilStr.getDefaultFolder() + File.separator + "cod";
        initFolder(folderStr);
        // The file name is taken from the raw imgUrl field, not from the trimmed getImgUrl value.
        return folderStr + File.separator + UtilStr.getImgNameFromUrl(imgUrl);
    }

    private boolean initFolder(String folderPath) {//初始化缓存路径
        File shufflingFolder = new File(folderPath);
        // mkdir makes only the last directory level and returns false if its parent is absent;
        // isDirectory reports the outcome, which getImgLocalPath does not check.
        if (!shufflingFolder.exists()) {
            shufflingFolder.mkdir();
        }
        return shufflingFolder.isDirectory();
    }

    @Override
    public String toString() {
        return "ObjActivity{" +
                "linkUrl='" + linkUrl + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}
