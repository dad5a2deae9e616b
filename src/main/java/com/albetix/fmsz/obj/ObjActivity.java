/*
 * Holds one activity entry as image URL, link URL and title, and maps its image to a file under an
 * "activity" subfolder of UtilStr.getDefaultFolder().
 */
package com.albetix.fmsz.obj;

import com.albetix.fmsz.utils.UtilStr;

import java.io.File;

public class ObjActivity {

    private String linkUrl;
    private String imgUrl;
    private String title;
    /**
     * The image source comes first and the link second, the reverse of the field order.
     */
    public ObjActivity(String src,String href,String title) {
        this.linkUrl = href;
        this.imgUrl = src;
        this.title = title;
    }
    public String getLinkUrl() {
        return linkUrl;
    }
    public String getImgUrl() {
        return imgUrl;
    }
    public String getTitle() {
        return title;
    }
    /**
     * Only builds the path string; no folder is created here.
     */
    public String getImgLocalPath() {
        return UtilStr.getDefaultFolder() + File.separator + "activity" + File.separator + UtilStr.getImgNameFromUrl(imgUrl);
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
