/*
 * Serves the messaging screens through appContext: it reads chat records and system messages from
 * SQLite-backed tables, makes remote calls for feedback, consultations, scores and push details,
 * and keeps poll cursors and the last chat end time in config entries. poll() reads the stored
 * peer, group and broadcast cursors, sends them, and writes the returned message's timestamp back
 * under the key for its type. The constructor sets appContext and makes listener the
 * MessageCodecRegistry that registerChatRecordMapper casts back.
 */
package com.norsato.zuoche.message.service;

import com.norsato.tern.ext.AbstractPagedIterator;

import app.value.Accessor;
import app.value.AccessorRegistry;
import app.value.PagedIterator;
import app.value.QualifiedName;
import app.value.Variant;
import app.cache.core.CodecUtil;
import app.serial.stream.ObjectNode;

import common.logging.Logger;

import com.norsato.mobile.persistence.CursorList;
import com.norsato.mobile.persistence.SqliteTable;
import com.norsato.mobile.remote.Option;
import com.norsato.mobile.remote.RemoteClient;
import com.norsato.mobile.remote.Response;
import com.norsato.tern.ext.MetadataRecord;
import com.norsato.zuoche.AppDataManager;
import com.norsato.zuoche.message.ChatRecord;
import com.norsato.zuoche.message.MessageMarker;
import com.norsato.zuoche.message.PushMessage;
import com.norsato.zuoche.message.SystemMessageVo;
import com.norsato.zuoche.message.persistence.PersistenceContext;
import com.norsato.zuoche.system.BroadcastState;
import com.norsato.zuoche.system.SystemProvider;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.user.StampedValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;

public class MessageServiceImpl implements MessageMarker {
  /**
   * Returns one page of 20 chat records, newest first, or null when pageNo is past the last page;
   * deleted and null rows are skipped, so a page can hold fewer than 20.
   */
  public List listRecentChats(int pageNo) {
    SqliteTable mapper = (SqliteTable) appContext.getMapper(ChatRecord.class);
    PagedIterator it = mapper.query("1=1 ORDER BY create_time DESC");
    try {
      it.setPageSize(20);
      if (pageNo <= it.getPageCount()) {
        it.hasPage(pageNo);
        List list = new ArrayList();
        for (Object obj : it) {
          ChatRecord r = (ChatRecord) obj;
          if (r != null && !r.isDelete()) {
            list.add(r);
          }
        }
        return list;
      }
      return null;
    }
    finally {
      CursorList.closeQuietly(it);
    }
  }

  /**
   * Reads the value written by saveLastChatEndTime; null until that has run once.
   */
  public Date getLastChatEndTime() {
    StampedValue g = appContext.getUserConfig("last_chat_endtime");
    if (g == null) {
      return null;
    }
    return CodecUtil.parseDate(g.value);
  }

  /**
   * The new record's id is the current time in milliseconds as a string.
   */
  public ChatRecord createChatRecord() {
    long l = System.currentTimeMillis();
    return new ChatRecord(listener, CodecUtil.toString(Long.valueOf(l)));
  }

  /**
   * System messages come newest first, with a limit of 20 passed to takeItems.
   */
  public List listSystemMessages() {
    SqliteTable mapper = (SqliteTable) appContext.getMapper(SystemMessageVo.class);
    PagedIterator it = mapper.query("1=1 ORDER BY timestamp DESC");
    List list = AbstractPagedIterator.takeItems(it, 20);
    CursorList.closeQuietly(it);
    return list;
  }

  /**
   * Unlike poll(), this passes true, sends maximum values for pts and timeout, and discards the
   * response.
   */
  public void startPolling() {
    RemoteClient c = appContext.getRemoteService();
    c.poll(true, new Option("pts", Long.MAX_VALUE), new Option("timeout", Integer.MAX_VALUE), Option.UNNOTIFY);
  }

  public void saveLastChatEndTime() {
    Date d = new Date();
    appContext.saveUserConfig("last_chat_endtime", CodecUtil.formatIsoBasic(d));
  }

  /**
   * Registers a ChatRecordCodec for ChatRecord on the event bus, then builds the entity mapper
   * with the same codec; listener must still be the MessageCodecRegistry from the constructor or
   * the cast fails.
   */
  public boolean registerChatRecordMapper() {
    MessageCodecRegistry registry = (MessageCodecRegistry) listener;
    AccessorRegistry binders = registry.service.appContext.getEventBus();
    ChatRecordCodec binder = new ChatRecordCodec(registry.service);
    binders.register(binder, ChatRecord.class);
    registry.service.appContext.createEntityMapper(ChatRecord.class, binder);
    return false;
  }

  /**
   * Uploads the packed logs with the text, image and city, and returns the response's success
   * flag.
   */
  public boolean sendFeedback(String content, String city, byte[] picFile) {
    byte[] zipFile = Logger.packLogs();
    Response r = appContext.getRemoteService().invoke("feedback", new Option("content", content), new Option("log", zipFile), new Option("image", picFile), new Option("city", city));
    if (r.isSuccess()) {
      return true;
    }
    return false;
  }

  public Date createConsultation(String content, byte[] picFile) {
    // Stays empty when getCurrentUser returns null, so the request then carries an empty iconUrl.
    String userPic = "";
    if (((CityVisibility) appContext.getService(SystemProvider.class)).getCurrentUser() != null) {
      userPic = ((CityVisibility) appContext.getService(SystemProvider.class)).getCurrentUser().getIconUrl();
    }
    Response r = appContext.getRemoteService().submit("createCsConsult", new Option("content", content), new Option("iconUrl", userPic), new Option("image", picFile));
    if (r.isSuccess()) {
      return (Date) r.getResult();
    }
    return null;
  }

  /**
   * On success a non-null result is refreshed and flushed before return; a failed call and a
   * successful call with no result both give null.
   */
  public SystemMessageVo getPushMessageDetail(String messageId) {
    Response r = appContext.getRemoteService().invoke("pushMsgDetial", new Option("id", messageId));
    if (r.isSuccess()) {
      SystemMessageVo sm = (SystemMessageVo) r.getResult();
      if (sm != null) {
        sm.refreshTimestamp();
        sm.flush();
      }
      return sm;
    }
    return null;
  }

  public PushMessage poll() {
    RemoteClient client = appContext.getRemoteService();
    // Each cursor defaults to the current time packed with seq and code 0, and falls back to that
    // default if the stored text does not parse as a long.
    Long pts = packTimestamp(System.currentTimeMillis(), 0, 0);
    try {
      StampedValue g = appContext.getUserConfig("last_peer");
      if (g != null && !CodecUtil.isNullOrEmpty(g.value)) {
        pts = Long.valueOf(g.value);
      }
    }
    catch (Exception ex) {
      pts = packTimestamp(System.currentTimeMillis(), 0, 0);
    }
    Long gts = packTimestamp(System.currentTimeMillis(), 0, 0);
    try {
      StampedValue g = appContext.getUserConfig("last_group");
      if (g != null && !CodecUtil.isNullOrEmpty(g.value)) {
        gts = Long.valueOf(g.value);
      }
    }
    catch (Exception ex) {
      gts = packTimestamp(System.currentTimeMillis(), 0, 0);
    }
    // The broadcast cursor comes from system config, not user config.
    long bts = packTimestamp(System.currentTimeMillis(), 0, 0);
    try {
      BroadcastState g = appContext.getSysConfig("last_broadcast");
      if (g != null && !CodecUtil.isNullOrEmpty(g.value)) {
        bts = Long.valueOf(g.value);
      }
    }
    catch (Exception ex) {
      bts = packTimestamp(System.currentTimeMillis(), 0, 0);
    }
    Response r = client.poll(false, new Option("pts", pts), new Option("gts", gts), new Option("bts", bts), Option.UNNOTIFY);
    if (r.isSuccess()) {
      PushMessage pm = (PushMessage) r.getResult();
      if (pm == null) {
        return null;
      }
      // A broadcast only advances its cursor and is never returned; group and peer messages
      // advance their own cursors and are returned, and any other type is returned without saving
      // a cursor.
      if (pm.isOfType(PushMessage.pushCodeB)) {
        long ts = pm.getTimestamp();
        appContext.saveSysConfig("last_broadcast", String.valueOf(ts));
        return null;
      }
      else if (pm.isOfType(PushMessage.pushCodeG)) {
        long ts = pm.getTimestamp();
        appContext.saveUserConfig("last_group", String.valueOf(ts));
      }
      else if (pm.isOfType(PushMessage.pushCodeP)) {
        long ts = pm.getTimestamp();
        appContext.saveUserConfig("last_peer", String.valueOf(ts));
      }
      return pm;
    }
    return null;
  }

  public Date submitConsultScore(String conversationId, String score) {
    Response r = appContext.getRemoteService().submit("consultScore", new Option("content", score), new Option("conversationId", conversationId));
    if (r.isSuccess()) {
      return (Date) r.getResult();
    }
    return null;
  }

  /**
   * Converts an array of Variant-wrapped ObjectNodes into entities in array order, using the
   * event-bus accessor named by each node's metadata. Null or non-array input gives null, an empty
   * array an immutable empty list, and an unknown name throws NoSuchElementException.
   */
  List toEntityList(Object a) {
    List l = null;
    if (a != null && a.getClass().isArray()) {
      Object[] objs = (Object[]) a;
      if (objs.length == 0) {
        return Collections.emptyList();
      }
      l = new ArrayList(objs.length);
      for (int i = 0; i < objs.length; i++) {
        Variant o = (Variant) objs[i];
        MetadataRecord jn = (ObjectNode) o.getObject();
        Accessor binder = appContext.getEventBus().findByName(jn.getMetadata().getName());
        if (binder == null) {
          throw new NoSuchElementException("没有合适的映射器：" + jn.getMetadata());
        }
        l.add(binder.readValue(jn));
      }
    }
    return l;
  }

  /**
   * Builds and flushes a system-push ChatRecord whose id derives from the message key's plain id
   * and whose sender is service.
   */
  public ChatRecord toChatRecord(PushMessage p) {
    QualifiedName qn = QualifiedName.createForClass(p.getKey().getPlainId(), ChatRecord.class);
    ChatRecord cr = new ChatRecord(listener, qn.getId());
    cr.setSendTime(p.getSendTime());
    // Content that parses as a qualified name with a type is stored as an image URI, other content
    // as text.
    if (QualifiedName.valueOf(p.getContent()).hasType()) {
      cr.setImageUri(p.getContent());
    }
    else {
      cr.setContent(p.getContent());
    }
    cr.setFrom("service");
    cr.setConversationId(p.getConversationId());
    cr.setType(ChatRecord.systemPush.id);
    cr.refreshTimestamp();
    cr.flush();
    return cr;
  }

  public MessageServiceImpl(AppDataManager c) {
    appContext = c;
    listener = new MessageCodecRegistry(this);
  }

  /**
   * Puts ts in the high bits and seq and code in the low two bytes: ts=1, seq=3, code=5 gives
   * 0x10305; with seq and code 0 the result is ts shifted left 16.
   */
  private static final long packTimestamp(long ts, int seq, int code) {
    return ts << 16 | seq << 8 & 0xff00 | code & 0xff;
  }

  /**
   * Source of mappers, config entries, services and the remote client for every method.
   */
  AppDataManager appContext;
  /**
   * Passed as the owner of each new ChatRecord.
   */
  PersistenceContext listener;
}
