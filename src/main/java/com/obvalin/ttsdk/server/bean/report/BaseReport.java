/*
 * Base for the report beans in this package: it holds the event key in k, a creation timestamp and
 * a typeId that stays null until set.
 */
package com.obvalin.ttsdk.server.bean.report;

/**
 * 描述：关于平台上报的信息基类
 */
public class BaseReport {

    private String typeId;
    /**
     * Set to epoch milliseconds when the object is created; setTs overwrites it.
     */
    private long ts = System.currentTimeMillis();
    private String k;

    public BaseReport(){}

    public BaseReport(String eventKey) {
        this.k = eventKey;
    }

    public String getK() {
        return k;
    }

    public long getTs() {
        return ts;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setK(String eventKey) {
        this.k = eventKey;
    }

    public void setTs(long timestamp) {
        this.ts = timestamp;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }
}
