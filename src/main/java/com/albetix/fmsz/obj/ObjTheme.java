/*
 * Describes one thread listing: cover image, title, author avatar and name, display time, view,
 * comment and collect counts, thread URL and id. Instances are made only through the nested
 * Builder, whose chained setters fill its fields and whose build() copies them into a new
 * ObjTheme. Count setters parse strings into ints, and the two local-path getters put the cover
 * and avatar in a shared "thread" subfolder with distinct prefixes.
 */
package com.albetix.fmsz.obj;

import com.albetix.fmsz.utils.UtilStr;

import java.io.File;

public class ObjTheme {
    private String ess_img;
    private String title;
    private String head_url;
    private String name;
    private String show_time;
    private int view_num;
    private int comment_num;
    private int collect_num;
    private String thread_url;
    private String thread_id;

    /**
     * Any setter may be skipped: unset strings stay null and unset counts stay 0. Each setter
     * returns the builder, so calls chain in any order before build().
     */
    public static class Builder {
        private String thread_id;
        private String thread_url;
        private String ess_img;
        private String title;
        private String head_url;
        private String name;
        private String show_time;
        private int view_num;
        private int comment_num;
        private int collect_num;

        public Builder() {
        }

        public Builder essImg(String essImg) {
            this.ess_img = essImg;
            return this;
        }
        public Builder title(String title) {
            this.title = title;
            return this;
        }
        public Builder name(String name) {
            this.name = name;
            return this;
        }
        public Builder showTime(String showTime) {
            this.show_time = showTime;
            return this;
        }
        public Builder headUrl(String headUrl) {
            this.head_url = headUrl;
            return this;
        }
        public Builder viewNum(String viewNum) {
            // Null maps to 0; otherwise the text must be a plain decimal integer, so "128" gives
            // 128 while "1.2k" or "" throws NumberFormatException out of the chain.
            this.view_num = viewNum==null ? 0 : Integer.valueOf(viewNum);
            return this;
        }
        public Builder commentNum(String commentNum) {
            this.comment_num = commentNum==null ? 0 : Integer.valueOf(commentNum);
            return this;
        }
        public Builder collect(String collect) {
            this.collect_num = collect==null ? 0 : Integer.valueOf(collect);
            return this;
        }
        public Builder threadUrl(String threadUrl) {
            this.thread_url = threadUrl;
            return this;
        }
        public Builder threadID(String threadID) {
            this.thread_id = threadID;
            return this;
        }
        /**
         * Each call makes a new ObjTheme from the builder's current values, so one builder can
         * produce several objects.
         */
        public ObjTheme build() {
            return new ObjTheme(this);
        }
    }

    /**
     * Private, so the Builder is the only way to create an instance.
     */
    private ObjTheme(Builder builder) {
        this.ess_img = builder.ess_img;
        this.title = builder.title;
        this.head_url = builder.head_url;
        this.name = builder.name;
        this.show_time = builder.show_time;
        this.view_num = builder.view_num;
        this.comment_num = builder.comment_num;
        this.collect_num = builder.collect_num;
        this.thread_url = builder.thread_url;
        this.thread_id = builder.thread_id;
    }

    public String getEssImgUrl() {
        return ess_img;
    }

    public String getTitle() {
        // Titles longer than 20 characters are cut to their first 20 with "..." appended, so a
        // 25-character title comes back as 23 characters; shorter ones are returned unchanged.
        return title.length() > 20 ? title.substring(0, 20) + "..." : title;
    }

    public String getHeadImgUrl() {
        return head_url;
    }

    public String getName() {
        return name;
    }

    public String getShowTime() {
        return show_time;
    }

    public int getViewNum() {
        return view_num;
    }

    public int getCommentNum() {
        return comment_num;
    }

    public int getCollectNum() {
        return collect_num;
    }

    public String getThreadUrl() {
        return thread_url;
    }

    public String getThread_id() {
        return thread_id;
    }

    public String getHeadImgName() {
        return UtilStr.getImgNameFromUrl(head_url);
    }

    public String getEssImgName() {
        return UtilStr.getImgNameFromUrl(ess_img);
    }
    /**
     * @return 帖子封面大图的路径
     */
    public String getEssImgLocalPath() {
        String folderStr = UtilStr.getDefaultFolder() + File.separator + "thread";
        // The "ess_" prefix keeps the cover file apart from an avatar with the same name in the
        // same folder; no folder is created here.
        return folderStr + File.separator + "ess_" + UtilStr.getImgNameFromUrl(ess_img);
    }
    /**
     * @return  作者的头像
     */
    public String getHeadImgLocalPath() {
        String folderStr = UtilStr.getDefaultFolder() + File.separator + "thread";
        return folderStr + File.separator + "head_" + UtilStr.getImgNameFromUrl(head_url);
    }

}
