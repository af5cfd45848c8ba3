/*
 * Report that adds one content string, co, to BaseReport's event key and timestamp.
 */
package com.obvalin.ttsdk.server.bean.report;

/**
 * 描述：带内容的上报事件
 */
public class BhvEvent extends BaseReport {

    private String co;

    public BhvEvent(String eventKey, String content) {
        super(eventKey);
        this.co = content;
    }

    public String getCo() {
        return co;
    }

    /**
     * Returns this so calls can be chained, unlike the void setters elsewhere.
     */
    public BhvEvent setCo(String content) {
        this.co = content;
        return this;
    }

}
