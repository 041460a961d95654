/*
 * Holds one circle post: its author, a title, up to three text and picture pairs, the status flags
 * ispass, jubao and isdel, a like count, and the list of Appraise entries. Every field is a string
 * except the list. The full constructor and the setters store values as given, with no checks or
 * parsing.
 */
package com.example.healthandbeautydoctor.bean;

import java.util.List;

//创建评论实体类
public class Circle {

    private String ulc_id; //圈子评论表id
    private String user; //用户姓名
    private String pic; //用户头像
    private String id;  //圈子id
    private String uid; //圈子用户的id
    private String title; //圈子标题
    private String content; //圈子第一条文本内容
    /**
     * Each picture field holds a single string, and the class neither splits nor validates it.
     */
    private String photolist; //圈子第一张图片内容
    private String content1; //圈子第二条文本内容
    private String photolist1; //圈子第二章图片内容
    private String content2; //圈子第三条文本内容
    private String photolist2; //圈子第三张图片内容
    private String time; //发表时间
    /**
     * These flags are strings as well, and the class gives no meaning to their values.
     */
    private String ispass; //是否审核
    private String jubao; //是否举报
    private String isdel;  //是否删除
    /**
     * Kept as text, so callers must parse it before any arithmetic.
     */
    private String hits;  //点赞数量
    /**
     * Only the list reference is stored, not a copy, so changes the caller makes to the list show
     * through getAppraises.
     */
    private List<Appraise> appraises; //点赞的人名

    public String getUlc_id() {
        return ulc_id;
    }

    public void setUlc_id(String ulc_id) {
        this.ulc_id = ulc_id;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPhotolist() {
        return photolist;
    }

    public void setPhotolist(String photolist) {
        this.photolist = photolist;
    }

    public String getContent1() {
        return content1;
    }

    public void setContent1(String content1) {
        this.content1 = content1;
    }

    public String getPhotolist1() {
        return photolist1;
    }

    public void setPhotolist1(String photolist1) {
        this.photolist1 = photolist1;
    }

    public String getContent2() {
        return content2;
    }

    public void setContent2(String content2) {
        this.content2 = content2;
    }

    public String getPhotolist2() {
        return photolist2;
    }

    public void setPhotolist2(String photolist2) {
        this.photolist2 = photolist2;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getIspass() {
        return ispass;
    }

    public void setIspass(String ispass) {
        this.ispass = ispass;
    }

    public String getJubao() {
        return jubao;
    }

    public void setJubao(String jubao) {
        this.jubao = jubao;
    }

    public String getIsdel() {
        return isdel;
    }

    public void setIsdel(String isdel) {
        this.isdel = isdel;
    }

    public String getHits() {
        return hits;
    }

    public void setHits(String hits) {
        this.hits = hits;
    }

    /**
     * Returns the stored list itself, which is null when it was never set.
     */
    public List<Appraise> getAppraises() {
        return appraises;
    }

    public void setAppraises(List<Appraise> appraises) {
        this.appraises = appraises;
    }

    /**
     * Takes every field in declaration order; since all but the last are Strings, swapped
     * arguments still compile, so callers must match the order exactly.
     */
    public Circle(String ulc_id, String user, String pic, String id, String uid, String title, String content, String photolist, String content1, String photolist1, String content2, String photolist2, String time, String ispass, String jubao, String isdel, String hits, List<Appraise> appraises) {
        this.ulc_id = ulc_id;
        this.user = user;
        this.pic = pic;
        this.id = id;
        this.uid = uid;
        this.title = title;
        this.content = content;
        this.photolist = photolist;
        this.content1 = content1;
        this.photolist1 = photolist1;
        this.content2 = content2;
        this.photolist2 = photolist2;
        this.time = time;
        this.ispass = ispass;
        this.jubao = jubao;
        this.isdel = isdel;
        this.hits = hits;
        this.appraises = appraises;
    }

    /**
     * Leaves every field null, appraises included, to be filled through setters.
     */
    public Circle() {
    }
}
