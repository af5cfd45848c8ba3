/*
 * Order history reply: a list of records, each with a title, time, balance and order id.
 */
package com.obvalin.bidaai.mvp.model;

import java.util.ArrayList;
import java.util.List;

public class OrderRecordBean {
    public List<RecordsBean> records = new ArrayList<>();

    public static class RecordsBean {
        public String title;
        public String time;
        public String balance;
        public String orderid;
    }
}
