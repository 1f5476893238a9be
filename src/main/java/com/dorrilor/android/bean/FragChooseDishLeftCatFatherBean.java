/*
 * Holds one response made of a list of FragChooseDishLeftCatBean rows, a price limit, two shipping
 * strings and a Notice. The notice nests three levels deep: Notice has a title and one ContentOne,
 * ContentOne has a title, a description and a list of Contents, and each Contents pairs a picture
 * URL with a description. All values are only stored and returned, and every field is null until
 * set. toString walks the whole tree, since each level prints its children through their own
 * toString.
 */
package com.dorrilor.android.bean;

import java.io.Serializable;
import java.util.List;

public class FragChooseDishLeftCatFatherBean implements Serializable {
    /**
     * Prices and shipping amounts are strings, so any numeric use needs the caller to parse them
     * and to handle null or non-numeric text.
     */
    private String limit_price;
    /**
     * Null and an empty list differ here: toString prints rows=null for the first and rows=[] for
     * the second.
     */
    private List<FragChooseDishLeftCatBean> rows;
    private Notice notice;
    private String shipping_money_des;
    private String shipping_conditions_money;

    public String getLimit_price() {
        return limit_price;
    }

    public Notice getNotice() {
        return notice;
    }

    public List<FragChooseDishLeftCatBean> getRows() {
        return rows;
    }

    public String getShipping_conditions_money() {
        return shipping_conditions_money;
    }

    public String getShipping_money_des() {
        return shipping_money_des;
    }

    public void setLimit_price(String limit_price) {
        this.limit_price = limit_price;
    }

    public void setNotice(Notice notice) {
        this.notice = notice;
    }

    public void setRows(List<FragChooseDishLeftCatBean> rows) {
        this.rows = rows;
    }

    public void setShipping_conditions_money(String shipping_conditions_money) {
        this.shipping_conditions_money = shipping_conditions_money;
    }

    public void setShipping_money_des(String shipping_money_des) {
        this.shipping_money_des = shipping_money_des;
    }

    @Override
    public String toString() {
        return "FragChooseDishLeftCatFatherBean{" +
                "limit_price='" + limit_price + '\'' +
                ", rows=" + rows +
                ", notice=" + notice +
                ", shipping_money_des='" + shipping_money_des + '\'' +
                ", shipping_conditions_money='" + shipping_conditions_money + '\'' +
                '}';
    }

    /**
     * Non-static inner class: each Notice holds a reference to an enclosing
     * FragChooseDishLeftCatFatherBean and is created through one, and serializing a Notice also
     * writes that bean.
     */
    public class Notice implements Serializable {
        private String title;
        private ContentOne content;

        public ContentOne getContent() {
            return content;
        }

        public String getTitle() {
            return title;
        }

        public void setContent(ContentOne content) {
            this.content = content;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public String toString() {
            return "Notice{" +
                    "title='" + title + '\'' +
                    ", content=" + content +
                    '}';
        }
    }

    /**
     * Its content field is a list, unlike Notice.content, which holds a single ContentOne; code
     * walking the tree must use the matching getter at each level.
     */
    public class ContentOne implements Serializable {
        private String title;
        private List<Contents> content;
        private String description;

        public List<Contents> getContent() {
            return content;
        }

        public String getDescription() {
            return description;
        }

        public String getTitle() {
            return title;
        }

        public void setContent(List<Contents> content) {
            this.content = content;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public String toString() {
            return "ContentOne{" +
                    "title='" + title + '\'' +
                    ", content=" + content +
                    ", description='" + description + '\'' +
                    '}';
        }
    }

    /**
     * Leaf of the notice tree: it holds no further nested objects, so its toString ends the
     * recursion.
     */
    public class Contents implements Serializable {
        private String pic_url;
        private String description;

        public String getDescription() {
            return description;
        }

        public String getPic_url() {
            return pic_url;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setPic_url(String pic_url) {
            this.pic_url = pic_url;
        }

        @Override
        public String toString() {
            return "Contents{" +
                    "pic_url='" + pic_url + '\'' +
                    ", description='" + description + '\'' +
                    '}';
        }
    }
}
