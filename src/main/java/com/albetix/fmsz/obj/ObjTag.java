/*
 * Immutable name, value and category triple of strings, read through getters prefixed with
 * "getTag" and printed by toString.
 */
package com.albetix.fmsz.obj;

public class ObjTag {

    private String name;
    private String value;
    private String cate;
    /**
     * Stores the three strings as given; null is accepted and printed as "null" by toString.
     */
    public ObjTag(String name,String value,String cate) {
        this.name = name;
        this.value = value;
        this.cate = cate;
    }
    public String getTagName() {
        return name;
    }
    public String getTagValue() {
        return value;
    }
    public String getTagCate() {
        return cate;
    }
    @Override
    public String toString() {
        return "ObjTag{" +
                "name='" + name + '\'' +
                ", value='" + value + '\'' +
                ", cate='" + cate + '\'' +
                '}';
    }
}
