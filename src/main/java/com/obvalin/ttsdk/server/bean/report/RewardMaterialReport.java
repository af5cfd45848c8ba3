/*
 * Describes the material of a rewarded ad for reporting: the same ad fields as AdReport (adType,
 * requestId, adnName, preEcpm, adNetworkRitId) plus company, title, pkg and url, all strings. It
 * repeats those fields rather than extending AdReport, so a change to one class's ad fields is not
 * picked up by the other.
 */
package com.obvalin.ttsdk.server.bean.report;

/**
 * 描述：关于激励广告素材的信息
 */
public class RewardMaterialReport extends BaseReport {

    private String adType;
    private String requestId;
    private String adnName;
    /**
     * Kept as a string as given, so no numeric parsing or rounding happens here.
     */
    private String preEcpm;
    private String adNetworkRitId;
    private String company;
    private String title;
    private String pkg;
    private String url;

    /**
     * Ten string arguments are taken by position in the same order as the fields, with the event
     * key going to BaseReport; swapping two of them still compiles, so callers must match this
     * order exactly.
     */
    public RewardMaterialReport(String eventKey, String adType, String requestId, String adnName, String preEcpm, String adNetworkRitId, String company, String title, String pkg, String url) {
        super(eventKey);
        this.adType = adType;
        this.requestId = requestId;
        this.adnName = adnName;
        this.preEcpm = preEcpm;
        this.adNetworkRitId = adNetworkRitId;
        this.company = company;
        this.title = title;
        this.pkg = pkg;
        this.url = url;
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

    public String getCompany() {
        return company;
    }

    public String getPkg() {
        return pkg;
    }

    public String getPreEcpm() {
        return preEcpm;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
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

    public void setCompany(String company) {
        this.company = company;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setPreEcpm(String preEcpm) {
        this.preEcpm = preEcpm;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
