package com.example.healthandbeautydoctor.bean;

/**
 * One patient question: who asked (uid, name, pic), its id, text and time (Unix seconds), and the
 * text of its first reply ("" when there is none).
 */
public class Question {
    private String uid;
    private String messageId;
    private String content;
    private String addtiem;
    private String name;
    private String reply;
    private String pic;

    /**
     * Seven strings in a fixed order, uid first and pic last; swapped arguments still compile. uid
     * and reply have no getters.
     */
    public Question(String uid, String messageId, String content, String addtiem, String name, String reply, String pic) {
        this.uid = uid;
        this.messageId = messageId;
        this.content = content;
        this.addtiem = addtiem;
        this.name = name;
        this.reply = reply;
        this.pic = pic;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getContent() {
        return content;
    }

    /**
     * Unix seconds as a string; a Date needs it times 1000, e.g. "60" becomes 60000 ms.
     */
    public String getAddtiem() {
        return addtiem;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }
}
