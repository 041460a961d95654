/*
 * Holds one bank card that belongs to a doctor, with every field kept as the String it was given;
 * only the record id, the card number and the bank name can be read back.
 */
package com.example.healthandbeautydoctor.bean;

//银行卡实体类
public class Wallet {
    private String id; //银行卡记录id
    private String bankid; //银行卡号
    private String bankname; //开户行
    private String username; //持卡人
    private String uid; //医生id
    private String tel; //手机号
    private String addtime; //添加时间

    /**
     * Stores each argument unchanged and checks nothing, so null or empty values pass straight
     * through.
     */
    public Wallet(String id, String bankid, String bankname, String username, String uid, String tel, String addtime) {
        this.id = id;
        this.bankid = bankid;
        this.bankname = bankname;
        this.username = username;
        this.uid = uid;
        this.tel = tel;
        this.addtime = addtime;
    }

    public String getId() {
        return id;
    }

    public String getBankid() {
        return bankid;
    }

    public String getBankname() {
        return bankname;
    }
}
