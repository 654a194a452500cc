/*
 * Plain data holder for one row of transaction or query data, filled through one of three
 * constructors or the setters and read back through getters. Each constructor fills a different
 * group of fields and leaves the rest null, with id 0 until setId is called. Nothing is validated
 * or converted, so amount and date stay as the strings passed in.
 */
package com.hm.soft.mywallet;

public class QueryItem {
    /**
     * Starts at 0; only setId assigns it, no constructor does.
     */
    int id;
    String title;
    String amount;
    String date;
    String type;
    String note;
    String category;
    String account;
    String subtitle;
    String remark;
    String extra;
    String tag;

    /**
     * Leaves every field at its default, for filling through setters.
     */
    public QueryItem() {
    }

    /**
     * Fills the seven main fields; this is the only way account gets a value, since it has a
     * getter but no setter.
     */
    public QueryItem(String title, String amount, String date, String type, String note, String category, String account) {
        this.title = title;
        this.amount = amount;
        this.date = date;
        this.type = type;
        this.note = note;
        this.category = category;
        this.account = account;
    }

    /**
     * Fills only the four secondary fields; tag, like account, has no setter, so this constructor
     * is its only source.
     */
    public QueryItem(String subtitle, String remark, String extra, String tag) {
        this.subtitle = subtitle;
        this.remark = remark;
        this.extra = extra;
        this.tag = tag;
    }

    /**
     * Fills title, amount and date only; note, category and the other fields stay null.
     */
    public QueryItem(String title, String amount, String date) {
        this.title = title;
        this.amount = amount;
        this.date = date;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getAccount() {
        return account;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }


    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getTag() {
        return tag;
    }
}
