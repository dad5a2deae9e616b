/*
 * Pairs a camera path list with a gallery path list, keeping the given list references without
 * copying.
 */
package com.albetix.fmsz.obj;

import java.util.ArrayList;

public class ObjPath {
    ArrayList<String> cameraList;
    ArrayList<String> galleryList;
    public ObjPath(ArrayList<String> cameraList,ArrayList<String> galleryList) {
        this.cameraList = cameraList;
        this.galleryList = galleryList;
    }
}
