/*
 * Holds one page of comments together with paging totals and counts per rating group. Every count
 * arrives and stays as a string, so callers parse them before doing arithmetic. The comments are
 * CommentBean items in rows, each giving a rank, text, two timestamps, a person and a head-image
 * URL. Unlike the other beans here, neither this class nor CommentBean implements Serializable, so
 * they can't be passed where a Serializable is required.
 */
package com.dorrilor.android.bean;

import java.util.List;

@SuppressWarnings("ALL")
public class FragCommentBean {
    /**
     * These paging values are only copied in and out; nothing here checks that total_pages agrees
     * with total_rows and page_size.
     */
    private String total_rows;
    private String total_pages;
    private String page_size;
    /**
     * The good, bad and normal counts and sum_rows are independent strings; no code here keeps
     * sum_rows equal to their total.
     */
    private String good_rows;
    private String bad_rows;
    private String normal_rows;
    private String sum_rows;
    /**
     * toString prints this list through each CommentBean's toString, or rows=null when unset.
     */
    private List<CommentBean> rows;

    public String getBad_rows() {
        return bad_rows;
    }

    public String getGood_rows() {
        return good_rows;
    }

    public String getNormal_rows() {
        return normal_rows;
    }

    public String getPage_size() {
        return page_size;
    }

    public List<CommentBean> getRows() {
        return rows;
    }

    public String getSum_rows() {
        return sum_rows;
    }

    public String getTotal_pages() {
        return total_pages;
    }

    public String getTotal_rows() {
        return total_rows;
    }

    public void setBad_rows(String bad_rows) {
        this.bad_rows = bad_rows;
    }

    public void setGood_rows(String good_rows) {
        this.good_rows = good_rows;
    }

    public void setNormal_rows(String normal_rows) {
        this.normal_rows = normal_rows;
    }

    public void setPage_size(String page_size) {
        this.page_size = page_size;
    }

    public void setRows(List<CommentBean> rows) {
        this.rows = rows;
    }

    public void setSum_rows(String sum_rows) {
        this.sum_rows = sum_rows;
    }

    public void setTotal_pages(String total_pages) {
        this.total_pages = total_pages;
    }

    public void setTotal_rows(String total_rows) {
        this.total_rows = total_rows;
    }

    @Override
    public String toString() {
        return "FragCommentBean{" +
                "total_rows='" + total_rows + '\'' +
                ", total_pages='" + total_pages + '\'' +
                ", page_size='" + page_size + '\'' +
                ", good_rows='" + good_rows + '\'' +
                ", bad_rows='" + bad_rows + '\'' +
                ", normal_rows='" + normal_rows + '\'' +
                ", sum_rows='" + sum_rows + '\'' +
                ", rows=" + rows +
                '}';
    }

    /**
     * Non-static inner class: each CommentBean keeps a reference to an enclosing FragCommentBean
     * and can only be instantiated through one.
     */
    public class CommentBean {

        /**
         * The rank is text, not a number, so any sorting or numeric display must parse it and
         * handle null.
         */
        private String rank;
        private String content;
        /**
         * Both timestamps are stored as raw strings with no format enforced.
         */
        private String add_time;
        private String person;
        private String finish_time;
        private String head_img_url;

        public String getAdd_time() {
            return add_time;
        }

        public String getContent() {
            return content;
        }

        public String getFinish_time() {
            return finish_time;
        }

        public String getHead_img_url() {
            return head_img_url;
        }

        public String getPerson() {
            return person;
        }

        public String getRank() {
            return rank;
        }

        public void setAdd_time(String add_time) {
            this.add_time = add_time;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setFinish_time(String finish_time) {
            this.finish_time = finish_time;
        }

        public void setHead_img_url(String head_img_url) {
            this.head_img_url = head_img_url;
        }

        public void setPerson(String person) {
            this.person = person;
        }

        public void setRank(String rank) {
            this.rank = rank;
        }

        @Override
        public String toString() {
            return "CommentBean{" +
                    "rank='" + rank + '\'' +
                    ", content='" + content + '\'' +
                    ", add_time='" + add_time + '\'' +
                    ", person='" + person + '\'' +
                    ", finish_time='" + finish_time + '\'' +
                    ", head_img_url='" + head_img_url + '\'' +
                    '}';
        }
    }

}
