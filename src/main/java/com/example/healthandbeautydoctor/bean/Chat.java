/*
 * Holds one chat message and its direction flag, both fixed at construction and only read
 * afterwards.
 */
package com.example.healthandbeautydoctor.bean;

//聊天消息实体类
public class Chat {
    private String message; //消息内容
    private String type; //"r" 收到的消息, "s" 发出的消息

    public Chat(String message, String type) {
        this.message = message;
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }
}
