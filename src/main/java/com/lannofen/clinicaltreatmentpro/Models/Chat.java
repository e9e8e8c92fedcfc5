/*
 * Plain bean with a no-argument constructor and a getter and setter for each field, the shape
 * Firestore's object mapping uses to write a message and read it back as a Chat.
 */
package com.lannofen.clinicaltreatmentpro.Models;

import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;

/** A discussion-board message as stored in the board's collection. */
public class Chat {
    /**
     * Because key has a public getter, Firestore's mapping writes it as a stored field like the
     * others.
     */
    private String key;
    private String name;
    private String chatBody;
    private String profession;
    private String phone;
    private String country;
    private int isreply;
    private String reply;
    /**
     * When this field is null on write, Firestore fills it with the server's time. On read it
     * holds that stored time.
     */
    @ServerTimestamp
    private Date servertime;

    /**
     * Firestore's toObject needs this public no-argument constructor to create the object before
     * it calls the setters.
     */
    public Chat() {
    }

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getChatBody() { return chatBody; }
    public void setChatBody(String chatBody) { this.chatBody = chatBody; }
    public String getProfession() { return profession; }
    public void setProfession(String profession) { this.profession = profession; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public int getIsreply() { return isreply; }
    public void setIsreply(int isreply) { this.isreply = isreply; }
    public String getReply() { return reply; }
    public void setReply(String reply) { this.reply = reply; }
    public Date getServertime() { return servertime; }
    public void setServertime(Date servertime) { this.servertime = servertime; }
}
