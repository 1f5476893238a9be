/*
 * Share data: a help address, a share_no block with the text and image for sharing, and a
 * share_feedback block holding a list of feedback rows. Every class here has getters only.
 */
package com.dorrilor.android.bean;

import java.util.List;

public class ShareInfoBean {
    private String help_url;
    /**
     * The Share_no type also has a field named share_no, so the inner value is read as
     * getShare_no().getShare_no().
     */
    private Share_no share_no;
    private Share_feedback share_feedback;

    public String getHelp_url() {
        return help_url;
    }

    public Share_no getShare_no() {
        return share_no;
    }

    public Share_feedback getShare_feedback() {
        return share_feedback;
    }

    public static class Share_no {
        private String share_no;
        private String money;
        private String title;
        private String description;
        private String share_image_url;
        private String share_url;

        public String getShare_no() {
            return share_no;
        }

        public String getMoney() {
            return money;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getShare_image_url() {
            return share_image_url;
        }

        public String getShare_url() {
            return share_url;
        }
    }

    public static class Share_feedback {
        /**
         * Rows use ShareFeedBackListBean, and the list is null when never filled.
         */
        private List<ShareFeedBackListBean> rows;

        public List<ShareFeedBackListBean> getRows() {
            return rows;
        }
    }
}
