/*
 * Holds one circle comment as plain strings, set either all at once through the eight-argument
 * constructor or one by one through setters after the no-argument one. Only the name and comment
 * text have getters, and those are what CircleitemAdapter reads.
 */
package com.example.healthandbeautydoctor.bean;

//圈子评论实体类
public class Appraise {

    private String id; //评论id
    private String content2; //评论内容
    private String time; //评论时间
    private String is_del; //是否删除
    private String uid; //评论人id
    private String umodel; //评论人类型
    private String uname; //评论人姓名
    private String upic; //评论人头像

    public String getContent2() {
        return content2;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setContent2(String content2) {
        this.content2 = content2;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setIs_del(String is_del) {
        this.is_del = is_del;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUmodel(String umodel) {
        this.umodel = umodel;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setUpic(String upic) {
        this.upic = upic;
    }

    /**
     * All arguments are strings stored in field order, so swapped arguments still compile but land
     * in the wrong fields.
     */
    public Appraise(String id, String content2, String time, String is_del, String uid, String umodel, String uname, String upic) {
        this.id = id;
        this.content2 = content2;
        this.time = time;
        this.is_del = is_del;
        this.uid = uid;
        this.umodel = umodel;
        this.uname = uname;
        this.upic = upic;
    }

    public Appraise() {
    }
}
