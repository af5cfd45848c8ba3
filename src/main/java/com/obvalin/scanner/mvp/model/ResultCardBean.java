/*
 * Serializable so a result can be put into an Intent or Bundle. There are no setters, so fields
 * are filled only by means that write private fields, such as deserialization.
 */
package com.obvalin.scanner.mvp.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A recognition result. showType 0: cardList rows (label → value); 1: fontText; 2: object with wiki and similar items.
 */
public class ResultCardBean implements Serializable {
    private int showType;
    private String innerUrl;
    /**
     * fontText and cardList start non-null, while innerUrl, wiki and sims stay null unless filled,
     * so readers must check those three.
     */
    private String fontText = "";
    /**
     * Concrete ArrayList and HashMap values keep the default object serializable.
     */
    private List<HashMap<String, String>> cardList = new ArrayList<>();
    private WikiBean wiki;
    private List<SimsBean> sims;

    public int getShowType() {
        return showType;
    }

    public String getInnerUrl() {
        return innerUrl;
    }

    public String getFontText() {
        return fontText;
    }

    public List<HashMap<String, String>> getCardList() {
        return cardList;
    }

    public WikiBean getWiki() {
        return wiki;
    }

    public List<SimsBean> getSims() {
        return sims;
    }

    /**
     * Nested beans must be Serializable too, or writing the outer bean fails.
     */
    public static class WikiBean implements Serializable {
        private String name;
        private String baikeDescription;
        private String baikeUrl;

        public String getName() {
            return name;
        }

        public String getBaikeDescription() {
            return baikeDescription;
        }

        public String getBaikeUrl() {
            return baikeUrl;
        }
    }

    public static class SimsBean implements Serializable {
        /**
         * skuId is a primitive, so it reads 0 when unset. skuPrice is kept as text.
         */
        private long skuId;
        private String skuName;
        private String imageUrl;
        private String wareLabel;
        private String skuPrice;

        public long getSkuId() {
            return skuId;
        }

        public String getSkuName() {
            return skuName;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getWareLabel() {
            return wareLabel;
        }

        public String getSkuPrice() {
            return skuPrice;
        }
    }
}
