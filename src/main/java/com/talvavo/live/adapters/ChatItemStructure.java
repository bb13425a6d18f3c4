/*
 * Value object for one chat message, holding its text, a sender flag where 0 marks an incoming
 * message and 1 an outgoing one, and a time string.
 */
package com.talvavo.live.adapters;

public class ChatItemStructure {

    String content;
    String userpic;

    int sender;   //0-> from  1->to

    String time;

    public ChatItemStructure(String content, int sender, String time) {
        this.content = content;
        this.userpic = userpic;
        this.sender = sender;
        this.time = time;
    }

    public int getSender() {
        return sender;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }
}
