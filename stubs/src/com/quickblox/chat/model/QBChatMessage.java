// Stand-in for the QuickBlox SDK's com.quickblox.chat.model.QBChatMessage: body, custom
// properties, attachments, dialog, sender and recipient, and the time sent in seconds. Like the
// SDK's, a new message already carries its own id.
package com.quickblox.chat.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Properties sit in a map, so setting a name again replaces its value, and getAttachments returns
 * the live list; dateSent stays 0 until set, which LocalChatServer.send takes as "fill in the
 * current time".
 */
public class QBChatMessage {

    private String id = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    private String dialogId;
    private String body;
    private Integer senderId;
    private Integer recipientId;
    private long dateSent;
    private Map<String, String> properties = new HashMap<String, String>();
    private ArrayList<QBAttachment> attachments = new ArrayList<QBAttachment>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDialogId() {
        return dialogId;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Integer getSenderId() {
        return senderId;
    }

    public void setSenderId(Integer senderId) {
        this.senderId = senderId;
    }

    public Integer getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(Integer recipientId) {
        this.recipientId = recipientId;
    }

    public long getDateSent() {
        return dateSent;
    }

    public void setDateSent(long dateSent) {
        this.dateSent = dateSent;
    }

    public String getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    public Collection<QBAttachment> getAttachments() {
        return attachments;
    }

    public void addAttachment(QBAttachment attachment) {
        attachments.add(attachment);
    }
}
