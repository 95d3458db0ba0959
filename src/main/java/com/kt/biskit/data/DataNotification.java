/*
 * Mutable holder for one notification: title, content, a long time value and an image URL string.
 */
package com.kt.biskit.data;

public class DataNotification {
    String title;
    String content;
    long notiTime;
    String imageUrl;

    public DataNotification() {
    }

    /**
     * Leaves title null, so getTitle returns null for objects built this way.
     */
    public DataNotification(String content, long notiTime, String imageUrl) {
        this.content = content;
        this.notiTime = notiTime;
        this.imageUrl = imageUrl;
    }

    /**
     * Sets every field, while the no-arg constructor leaves the strings null and notiTime at 0.
     */
    public DataNotification(String title, String content, long notiTime, String imageUrl) {
        this.title = title;
        this.content = content;
        this.notiTime = notiTime;
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getNotiTime() {
        return notiTime;
    }

    /**
     * No range check, so any long, including a negative one, is stored as given.
     */
    public void setNotiTime(long notiTime) {
        this.notiTime = notiTime;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
