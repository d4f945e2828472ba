/*
 * One video found on a page: its link, the page title and the poster. The link is also the
 * source the player page is looked up from.
 */
package com.galdelor.vimeodownloader;

public class MediaItem {
    private final String url;
    private final String title;
    private final String thumbnail;

    public MediaItem(String url, String title, String thumbnail) {
        this.url = url;
        this.title = title;
        this.thumbnail = thumbnail;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getSourceUrl() {
        return url;
    }
}
