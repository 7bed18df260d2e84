/*
 * One inbox entry as InboxDao hands it back: its id, alert text, an extra attribute, read state,
 * insert and expiry times, and sync flag.
 */
package com.drabeza.hermes.sdk.bean;

import com.drabeza.hermes.sdk.enums.InboxMessageStatusEnum;

public class InboxMessage {

    private String inboxMessageId;
    private String alert;
    private String extraAttribute;
    /**
     * HermesSDK.updateMessageStatus changes this in the database rather than on an object already
     * returned, so a list read earlier keeps its old status.
     */
    private InboxMessageStatusEnum status;
    /**
     * A primitive, so it reads 0 when never set.
     */
    private long insertedTime;
    /**
     * Boxed, so it stays null until set, while the setter takes a primitive long and cannot set it
     * back to null.
     */
    private Long expirationTime;
    /**
     * Written by setIsSynchronized; updateMessageStatus stores InboxDao.UNSYNCHRONIZED for the
     * row, which marks a local change.
     */
    private boolean isSynchronized;

    public String getInboxMessageId() {
        return inboxMessageId;
    }

    public void setInboxMessageId(String inboxMessageId) {
        this.inboxMessageId = inboxMessageId;
    }

    public String getAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public String getExtraAttribute() {
        return extraAttribute;
    }

    public void setExtraAttribute(String extraAttribute) {
        this.extraAttribute = extraAttribute;
    }

    public InboxMessageStatusEnum getStatus() {
        return status;
    }

    public void setStatus(InboxMessageStatusEnum status) {
        this.status = status;
    }

    public long getInsertedTime() {
        return insertedTime;
    }

    public void setInsertedTime(long insertedTime) {
        this.insertedTime = insertedTime;
    }

    public Long getExpirationTime() {
        return expirationTime;
    }

    /**
     * Autoboxes the argument, so after any call getExpirationTime never returns null.
     */
    public void setExpirationTime(long expirationTime) {
        this.expirationTime = expirationTime;
    }

    public void setIsSynchronized(boolean isSynchronized) {
        this.isSynchronized = isSynchronized;
    }
}
