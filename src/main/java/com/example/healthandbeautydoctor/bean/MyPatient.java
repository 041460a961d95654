/*
 * Holds one patient from the my_patient list as twenty-six strings, all set once by the
 * constructor and not changed afterwards. Only nine of them can be read back: id, user, pic, age,
 * sex, phone, address, u_mark and the chat id; the rest are kept but not exposed.
 */
package com.example.healthandbeautydoctor.bean;

/**
 * 我的患者：one row of the my_patient list. The arguments come in the order of the row's keys;
 * the last one is the patient's chat login (hx_login), read back through getHx_id().
 */
public class MyPatient {
    private String dp_id;
    private String id;
    private String user;
    private String pass;
    private String email;
    private String gid;
    private String money;
    private String pic;
    private String regtime;
    private String token;
    private String tokentime;
    private String status;
    private String name;
    private String age;
    private String sex;
    private String phone;
    private String address;
    private String nickname;
    private String region;
    private String personalizedsignature;
    private String isonline;
    private String position_x;
    private String position_y;
    private String u_mark;
    private String openid;
    private String hx_id;

    /**
     * Every parameter is a String and they follow the field order from dp_id to hx_id, so passing
     * two in the wrong order still compiles and fills the wrong fields without any error.
     */
    public MyPatient(String dp_id, String id, String user, String pass, String email, String gid, String money, String pic, String regtime, String token, String tokentime, String status, String name, String age, String sex, String phone, String address, String nickname, String region, String personalizedsignature, String isonline, String position_x, String position_y, String u_mark, String openid, String hx_id) {
        this.dp_id = dp_id;
        this.id = id;
        this.user = user;
        this.pass = pass;
        this.email = email;
        this.gid = gid;
        this.money = money;
        this.pic = pic;
        this.regtime = regtime;
        this.token = token;
        this.tokentime = tokentime;
        this.status = status;
        this.name = name;
        this.age = age;
        this.sex = sex;
        this.phone = phone;
        this.address = address;
        this.nickname = nickname;
        this.region = region;
        this.personalizedsignature = personalizedsignature;
        this.isonline = isonline;
        this.position_x = position_x;
        this.position_y = position_y;
        this.u_mark = u_mark;
        this.openid = openid;
        this.hx_id = hx_id;
    }

    public String getId() {
        return id;
    }

    public String getUser() {
        return user;
    }

    public String getPic() {
        return pic;
    }

    public String getAge() {
        return age;
    }

    /**
     * Returned exactly as received, with no parsing; callers decide what each code means.
     */
    public String getSex() {
        return sex;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    /**
     * The raw tag string; any separator inside it is left for the caller to handle.
     */
    public String getU_mark() {
        return u_mark;
    }

    public String getHx_id() {
        return hx_id;
    }
}
