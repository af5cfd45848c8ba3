/*
 * Records one rewarded-ad outcome for reporting: the ad identifiers requestId, adnName, preEcpm
 * and adNetworkRitId as strings, plus three flags for whether the ad was shown, clicked and
 * rewarded. Unlike AdReport it has no adType field.
 */
package com.obvalin.ttsdk.server.bean.report;

/**
 * 描述：关于激励广告的信息
 */
public class RewardReport extends BaseReport {

    private String requestId;
    private String adnName;
    private String preEcpm;
    private String adNetworkRitId;
    /**
     * The three flags are independent; nothing here makes click or reward imply show, so callers
     * must set each one themselves.
     */
    private boolean show;
    private boolean click;
    private boolean reward;

    /**
     * Every flag is passed explicitly, with the four identifier strings first and then the
     * booleans in show, click, reward order; two adjacent booleans swapped still compile.
     */
    public RewardReport(String eventKey, String requestId, String adnName, String preEcpm, String adNetworkRitId, boolean show, boolean click, boolean reward) {
        super(eventKey);
        this.requestId = requestId;
        this.adnName = adnName;
        this.preEcpm = preEcpm;
        this.adNetworkRitId = adNetworkRitId;
        this.show = show;
        this.click = click;
        this.reward = reward;
    }

    public String getAdNetworkRitId() {
        return adNetworkRitId;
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

    public boolean isClick() {
        return click;
    }

    public boolean isReward() {
        return reward;
    }

    public boolean isShow() {
        return show;
    }

    public void setAdNetworkRitId(String adNetworkRitId) {
        this.adNetworkRitId = adNetworkRitId;
    }

    public void setAdnName(String adnName) {
        this.adnName = adnName;
    }

    public void setClick(boolean click) {
        this.click = click;
    }

    public void setPreEcpm(String preEcpm) {
        this.preEcpm = preEcpm;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setReward(boolean reward) {
        this.reward = reward;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
