/*
 * VIP plan list reply; each plan carries its id, titles, prices, remarks and flags for the pay
 * channels it accepts.
 */
package com.obvalin.bidaai.mvp.model;

import java.util.List;

public class VipBean {
    public List<ListBean> list;

    public static class ListBean {
        public String pid;
        public String title;
        public String topTitle;
        public String price;
        public int oldPrice;
        public int activityType;
        public boolean isAlipay;
        public boolean isWeixin;
        public String remarks;
    }
}
