/*
 * Immutable listing of one property: image URL, link, title, area and price as strings, plus the
 * path where its image is stored under a "house" subfolder of the default folder.
 */
package com.albetix.fmsz.obj;

import com.albetix.fmsz.utils.UtilStr;

import java.io.File;

public class ObjRealEstate {
    private String linkUrl;
    private String imgUrl;
    private String title;
    private String area;
    private String price;

    /**
     * Takes the image source before the link, while the fields list the link first.
     */
    public ObjRealEstate(String src, String href, String title, String area, String price) {
        this.linkUrl = href;
        this.imgUrl = src;
        this.title = title;
        this.area = area;
        this.price = price;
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

    public String getPrice() {
        return price;
    }

    public String getArea() {
        return area;
    }

    public String getImgLocalPath() {
        // Only computes the path; unlike ObjCOD and ObjPromotion, it does not create the folder.
        return UtilStr.getDefaultFolder() + File.separator + "house" + File.separator + UtilStr.getImgNameFromUrl(imgUrl);
    }

    @Override
    public String toString() {
        return "ObjRealEstate{" +
                "linkUrl='" + linkUrl + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", title='" + title + '\'' +
                ", area='" + area + '\'' +
                ", price='" + price + '\'' +
                '}';
    }
}
