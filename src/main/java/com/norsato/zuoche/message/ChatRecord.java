/*
 * Holds one chat message as a persistent entity: sender, text, image reference, conversation id,
 * two dates, a bitmap and several int flags. Callers test the flags against the static
 * IdentifiedName constants through the is- and has- methods. Most setters only assign a field.
 * setType and setSendState also stamp the current time and call the inherited flushChanges and
 * persistChanges, so each of those calls writes through the PersistenceContext given at
 * construction.
 */
package com.norsato.zuoche.message;

import android.graphics.Bitmap;

import app.value.IdentifiedName;

import com.norsato.tern.ext.AbstractPersistent;
import com.norsato.zuoche.message.persistence.PersistenceContext;

import java.util.Date;

public class ChatRecord extends AbstractPersistent {
    private String from, content, imageUri, conversationId;
    private Date timestamp;
    private Date sendTime;
    private Bitmap bitmap;
    private int type;
    private int state, sendState;
    /**
     * deleteState starts at messageNotDeleted.id (16). A new record reports isDelete() false until
     * setDeleteState(13) stores messageDeleted.id.
     */
    private int show, lastFlag, readed, showTime, lastStatus,deleteState=messageNotDeleted.id;

    /**
     * Ids repeat across these constants: localCreated and sendSuccess are both 1, and
     * satisfactionPrompt and messageNotDeleted are both 16. Compare each int field only with the
     * constants meant for it.
     */
    public static IdentifiedName localCreated = new IdentifiedName("本地创建", 1),
            systemPush = new IdentifiedName("系统推送", 2),
            sendSuccess = new IdentifiedName("发送成功", 1),
            sendFailed = new IdentifiedName("发送失败", 2),
            sending = new IdentifiedName("发送中", 3),
            readyToSend = new IdentifiedName("准备发送", 4),
            consultStarted = new IdentifiedName("开启咨询", 5),
            consultEnded = new IdentifiedName("咨询结束", 6),
            consultQueued = new IdentifiedName("咨询排队", 7),
            satisfactionSurvey = new IdentifiedName("满意度调查", 8),
            satisfactionPrompt = new IdentifiedName("满意度调查提示", 16),
            showSendTime = new IdentifiedName("显示发送时间", 10),
            lastMessage = new IdentifiedName("最后的消息", 11),
            queueMessageShown = new IdentifiedName("排队消息是否显示", 12),
            messageDeleted = new IdentifiedName("消息删除", 13),
            messageRead = new IdentifiedName("消息已读", 14),
            messageNotDeleted=new IdentifiedName("消息未删除",16);

    public ChatRecord(PersistenceContext ctx, String id) {
        super(ctx, id);
    }

    public int getShow() {
        return show;
    }

    public int getReaded() {
        return readed;
    }

    public int getSendState() {
        return sendState;
    }

    public int getShowTime() {
        return showTime;
    }

    /**
     * lastStatus and lastFlag are both tested against lastMessage.id (11). This method reads
     * lastStatus, while isLast reads lastFlag.
     */
    public boolean isLastStatus() {
        return lastStatus == lastMessage.id;
    }

    public boolean isFromService() {
        // The literal is on the left, so a null sender yields false instead of throwing.
        return "service".equals(from);
    }

    public boolean isShowTime() {
        return showTime == showSendTime.id;
    }

    public boolean isFromUser() {
        return "user".equals(from);
    }

    public void setDeleteState(int deleteState) {
        this.deleteState = deleteState;
    }

    public void refreshTimestamp() {
        // The new time is assigned before flushChanges and persistChanges run, so it is part of
        // what they write.
        timestamp = new Date();
        flushChanges();
        persistChanges();
    }

    public void setLastFlag(int lastFlag) {
        this.lastFlag = lastFlag;
    }

    public void setLastStatus(int lastStatus) {
        this.lastStatus = lastStatus;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public void setReaded(int readed) {
        this.readed = readed;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
        // Every send-state change also refreshes the timestamp and persists, so timestamp follows
        // the latest send-state change.
        refreshTimestamp();
    }

    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }

    public boolean hasState(IdentifiedName state) {
        // A null argument never matches. Otherwise only the numeric id is compared, so with state
        // 1 both hasState(localCreated) and hasState(sendSuccess) return true.
        return state == null ? false : state.id == this.state;
    }

    public boolean hasSendState(IdentifiedName state) {
        return state == null ? false : state.id == this.sendState;
    }

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public String getContent() {
        return content;
    }

    public String getFrom() {
        return from;
    }

    public String getImageUri() {
        return imageUri;
    }

    public int getState() {
        return state;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public int getType() {
        return type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isDelete() {
        return deleteState == messageDeleted.id;
    }

    public boolean isLast() {
        return lastFlag == lastMessage.id;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setType(int type) {
        this.type = type;
        // Like setSendState, this stamps the current time and persists after assigning type.
        refreshTimestamp();
    }

    public String getConversationId() {
        return conversationId;
    }

    public Date getSendTime() {
        return sendTime;
    }

    public int getDeleteState() {
        return deleteState;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
