/*
 * Immutable item for BarrageView: the text, a time string and a head-picture URL, all set once in
 * the constructor.
 */
package com.obvalin.bidaai.mvp.model;

public class BarrageViewBean {
    private final String content;
    /**
     * Kept as text, never parsed into a time value.
     */
    private final String time;
    private final String headPictureUrl;

    public BarrageViewBean(String content, String time, String headPictureUrl) {
        this.content = content;
        this.time = time;
        this.headPictureUrl = headPictureUrl;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    public String getHeadPictureUrl() {
        return headPictureUrl;
    }
}
