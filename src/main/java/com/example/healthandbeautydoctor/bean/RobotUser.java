/*
 * Builds an EaseUser from the username lower-cased first, so case differences collapse.
 */
package com.example.healthandbeautydoctor.bean;

import com.hyphenate.easeui.domain.EaseUser;

public class RobotUser extends EaseUser {
    public RobotUser(String username){
        super(username.toLowerCase());
    }
}
