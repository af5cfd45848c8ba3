/*
 * Report carrying only BaseReport's event key and creation timestamp.
 */
package com.obvalin.ttsdk.server.bean.report;

/**
 * 描述：仅含事件键的上报事件
 */
public class AttrEvent extends BaseReport {

    public AttrEvent(String eventKey) {
        super(eventKey);
    }
}
