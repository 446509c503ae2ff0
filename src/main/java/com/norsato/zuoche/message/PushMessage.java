/*
 * Models a received push notification as a persistent entity that a codec fills through setters.
 * The subject is either a plain name or a qualified string containing "!". matchesSubject compares
 * the suffix part of that string with an IdentifiedName constant's name, and getConversationId
 * takes its id part. isOfType tests the int type, and the static IdentifiedName constants name the
 * known subjects.
 */
package com.norsato.zuoche.message;

import app.value.IdentifiedName;
import app.value.QualifiedName;

import com.norsato.tern.ext.AbstractPersistent;
import com.norsato.zuoche.message.persistence.PersistenceContext;

import java.util.Date;

public class PushMessage extends AbstractPersistent  {

	private String reference, content;// 推送消息正文，消息参读
	private String subject;
	private long timestamp;
	private int type;// 通知类型
	private Date sendTime;
	public String conversationId;

	public static int pushCodeP = 80, pushCodeB = 66, pushCodeG = 71;

	public PushMessage(PersistenceContext ctx, String id) {
		super(ctx, id);
	}

	public Date getSendTime() {
		return sendTime;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public boolean isOfType(int key) {
		return key == type;
	}

	/**
	 * subject must be set before this is called, because it is dereferenced before sub is checked
	 * for null. Only sub's name is compared, never its id.
	 */
	public boolean matchesSubject(IdentifiedName sub) {
		String s = this.subject;
		if (s.contains("!")) {
			s = QualifiedName.valueOf(s).getSuffix();
		}
		return sub == null ? false : sub.name.equals(s);
	}

	public void setSendTime(Date sendTime) {
		this.sendTime = sendTime;
	}

	public String getContent() {
		return content;
	}

	public String getReference() {
		return reference;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getConversationId() {
		// Stores the id of a qualified subject in the public field. A subject without "!" returns
		// whatever that field already holds, including an id cached by an earlier call. subject
		// must be non-null.
		if (subject.contains("!")) {
			conversationId = QualifiedName.valueOf(subject).getId();
		}
		return conversationId;
	}

	public void setExpiry(int i) {
		// 不保存该值
	}

	public void setFrom(String string) {
		// 不保存该值
	}

	public static IdentifiedName systemMsg = new IdentifiedName("system_msg", 4),
			consultReplyMsg = new IdentifiedName("zc_consultreply", 9),
			exitQueueMsg = new IdentifiedName("zc_exit_queue", 10),
			exitQueueNoticeMsg = new IdentifiedName("zc_exit_queue_notice", 11),
			closeMsg = new IdentifiedName("zc_close", 12),
			surveyMsg = new IdentifiedName("zc_survey", 13),
			surveyNoticeMsg = new IdentifiedName("zc_survey_notice", 14),
			serverOfflineMsg = new IdentifiedName("zc_server_offline", 15);

	// 创建后未使用
	static {
		IdentifiedName[] all = { systemMsg, consultReplyMsg,
				exitQueueMsg, exitQueueNoticeMsg, closeMsg, surveyMsg,
				surveyNoticeMsg, serverOfflineMsg };
		new PushMessageComparator();
	}
}
