/*
 * Carries one ad event for reporting: on top of BaseReport's event key and creation timestamp, it
 * stores requestId, adnName, preEcpm, adNetworkRitId and adType as plain strings, set by the
 * constructor and changeable through setters.
 */
package com.obvalin.ttsdk.server.bean.report;

/**
 * 描述：广告上报的信息
 */
public class AdReport extends BaseReport {

    private String requestId;
    private String adnName;
    private String preEcpm;
    private String adNetworkRitId;
    private String adType;

    /**
     * adType comes second here although it is the last field declared, so callers passing strings
     * by position must follow this order, not the field order; the event key goes to BaseReport.
     */
    public AdReport(String eventKey, String adType, String requestId, String adnName, String preEcpm, String adNetworkRitId) {
        super(eventKey);
        this.requestId = requestId;
        this.adnName = adnName;
        this.preEcpm = preEcpm;
        this.adNetworkRitId = adNetworkRitId;
        this.adType = adType;
    }

    public String getAdNetworkRitId() {
        return adNetworkRitId;
    }

    public String getAdType() {
        return adType;
    }

    public String getAdnName() {
        return adnName;
    }

    public String getPreEcpm() {
        return preEcpm;
    }

    public String getRequestId() {
        return requestId;
    }


    public void setAdNetworkRitId(String adNetworkRitId) {
        this.adNetworkRitId = adNetworkRitId;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public void setAdnName(String adnName) {
        this.adnName = adnName;
    }

    public void setPreEcpm(String preEcpm) {
        this.preEcpm = preEcpm;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
