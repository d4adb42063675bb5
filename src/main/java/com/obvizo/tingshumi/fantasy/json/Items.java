/*
 * A plain data holder for one book record as the web service sends it. JsonUtils.parseItem fills
 * lists of these through Gson, and ItemOperate copies each one into a Node. Every field, counts
 * and times included, is stored as an unchecked string.
 */
package com.obvizo.tingshumi.fantasy.json;

/**
 * books entity
 *
 */
public class Items {
    /**
     * Book Code
     */
    private String Code;

    /**
     * Book Name
     */
    private String Name;

    /**
     * Book Category
     */
    private String Flag;

    /**
     * Book path on the server
     */
    private String Path;

    /**
     * Hour count
     */
    private String Counts;

    /**
     * Download url
     */
    private String DownUrl;

    /**
     * Book author
     */
    private String Author;

    /**
     * Book Description
     */
    private String Remark;

    /**
     * Books narrator
     */
    private String Broadcaster;

    /**
     * Upload Time
     */
    private String UpTime;

    /**
     * Whether the book update is complete
     */
    private String Status;

    /**
     * Cover pictures
     */
    private String Cover;

    /**
     * Book Type
     */
    private String Type;

    /**
     * Popularity
     */
    private String Popular;

    /**
     * By default Gson matches JSON keys to field names exactly, so the service's keys must be
     * capitalised like these fields, such as "Code" and "DownUrl".
     */
    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getFlag() {
        return Flag;
    }

    public void setFlag(String flag) {
        Flag = flag;
    }

    public String getPath() {
        return Path;
    }

    public void setPath(String path) {
        Path = path;
    }

    public void setCounts(String counts) {
        Counts = counts;
    }

    /**
     * Returned as text. ItemOperate converts it with Integer.parseInt, which throws on anything
     * that is not an integer.
     */
    public String getCounts() {
        return Counts;
    }

    public void setDownUrl(String downUrl) {
        DownUrl = downUrl;
    }

    public String getDownUrl() {
        return DownUrl;
    }

    public void setAuthor(String author) {
        Author = author;
    }

    public String getAuthor() {
        return Author;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    public String getRemark() {
        return Remark;
    }

    public void setBroadcaster(String broadcaster) {
        Broadcaster = broadcaster;
    }

    public String getBroadcaster() {
        return Broadcaster;
    }

    public void setUpTime(String upTime) {
        UpTime = upTime;
    }

    public String getUpTime() {
        return UpTime;
    }

    public void setStatus(String status) {
        Status = status;
    }

    /**
     * ItemOperate stores this value in a Node's IsOver field, and getVersionCode returns it.
     */
    public String getStatus() {
        return Status;
    }

    public void setCover(String cover) {
        Cover = cover;
    }

    public String getCover() {
        return Cover;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getType() {
        return Type;
    }

    public void setPopular(String popular) {
        Popular = popular;
    }

    public String getPopular() {
        return Popular;
    }
}
