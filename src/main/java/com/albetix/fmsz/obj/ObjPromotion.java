/*
 * Mutable record for one promotion entry: image URL, title, link, new flag, view count and type,
 * all kept as strings. getImgLocalPath maps the image to a file under a "promotion" subfolder and
 * makes that folder first if missing.
 */
package com.albetix.fmsz.obj;

import com.albetix.fmsz.utils.UtilStr;

import java.io.File;

public class ObjPromotion {

    private String imageUrl,title,linkUrl,isNew,seeNum,type;
    public ObjPromotion(String imageUrl,String title,String linkUrl,
                        String isNew,String seeNum,String type) {
        this.imageUrl = imageUrl;
        this.title = title;
        this.linkUrl = linkUrl;
        this.isNew = isNew;
        this.seeNum = seeNum;
        this.type = type;
    }
    /**
     * The type field stays null until setType is called.
     */
    public ObjPromotion(String imageUrl,String title,String linkUrl,String isNew,String seeNum) {
        this.imageUrl = imageUrl;
        this.title = title;
        this.linkUrl = linkUrl;
        this.isNew = isNew;
        this.seeNum = seeNum;
    }

    public String getImageUrl() {
        // Null becomes an empty string and surrounding whitespace is trimmed, so callers can test
        // isEmpty() without a null check.
        return imageUrl==null ? "" : imageUrl.trim();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getIsNew() {
        return isNew;
    }

    public void setIsNew(String isNew) {
        this.isNew = isNew;
    }

    public String getSeeNum() {
        return seeNum;
    }

    public void setSeeNum(String seeNum) {
        this.seeNum = seeNum;
    }

    public String getImgLocalPath() {
        String folderStr = UtilStr.getDefaultFolder() + File.separator + "promotion";
        initFolder(folderStr);
        // The file name comes from the raw imageUrl field, not the trimmed getter value;
        // initFolder runs first so the returned path's parent directory exists when creation
        // succeeds.
        return folderStr + File.separator + UtilStr.getImgNameFromUrl(imageUrl);
    }
    private boolean initFolder(String folderPath) {//初始化缓存路径
        File shufflingFolder = new File(folderPath);
        // Only the last directory level is made, and getImgLocalPath ignores the boolean result.
        if (!shufflingFolder.exists()) {
            shufflingFolder.mkdir();
        }
        return shufflingFolder.isDirectory();
    }

}
