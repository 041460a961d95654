/*
 * Adds to the EaseConstant keys the string values the app uses for account-state reasons, the
 * fixed item names in the contact list, broadcast action names for contact and group changes, and
 * the message attribute holding a robot message type.
 */
package com.example.healthandbeautydoctor.zxing;

import com.hyphenate.easeui.EaseConstant;

public class Constant extends EaseConstant {
    // 账号在别处登录
    public static final String ACCOUNT_CONFLICT = "conflict";
    // 账号被移除
    public static final String ACCOUNT_REMOVED = "account_removed";
    // 账号被禁止
    public static final String ACCOUNT_FORBIDDEN = "user_forbidden";

    // 新好友请求
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    // 群聊
    public static final String GROUP_USERNAME = "item_groups";
    // 聊天室
    public static final String CHAT_ROOM = "item_chatroom";
    // 机器人
    public static final String CHAT_ROBOT = "item_robots";

    // 联系人, 黑名单变化的广播
    public static final String ACTION_CONTACT_CHANAGED = "action_contact_changed";
    // 群聊名称变化的广播
    public static final String ACTION_GROUP_CHANAGED = "action_group_changed";

    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";
}
