package com.norsato.system.account;

import com.norsato.system.ZuocheUser;
import com.norsato.tern.Accessor;
import com.norsato.tern.DataType;
import com.norsato.tern.Field;
import com.norsato.tern.Schema;
import com.norsato.tern.Scope;
import com.norsato.tern.TypedValue;

/**
 * Maps ZuocheUser to a Scope and back. Store and load must use the same keys.
 */
final class ZuocheUserMapper implements Accessor {
	private AccountManager.DataContext mFactory;

	ZuocheUserMapper(AccountManager.DataContext f) {
		mFactory = f;
	}

	@Override
	public final void store(Object val, Scope s) {
		ZuocheUser v = (ZuocheUser) val;
		// The row id is the root id, which load passes back to the constructor.
		s.put("id", TypedValue.ofString(v.getRootId().getId()));
		s.put("login_name", TypedValue.ofString(v.getLoginName()));
		s.put("password", TypedValue.ofString(v.getPassword()));
		s.put("nickname", TypedValue.ofString(v.getNickname()));
		s.put("address", TypedValue.ofString(v.getAddress()));
		s.put("info", TypedValue.ofString(v.getInfo()));
		s.put("att_count", TypedValue.ofInt(v.getAttCount()));
		s.put("topic_count", TypedValue.ofInt(v.getTopicCount()));
		s.put("last_login", TypedValue.ofDate(v.getLastLogin()));
	}

	@Override
	public final Object load(Scope s) {
		// Uses the byte overload meant for loading. setLoginName and setPassword also call
		// saveIfDirty while the fields are being restored.
		ZuocheUser v = new ZuocheUser(mFactory.accountManager.context, s
				.get("id").getString(), (byte) 0);
		v.setLoginName(s.get("login_name").getString());
		v.setPassword(s.get("password").getString());
		v.setNickname(s.get("nickname").getString());
		v.setAddress(s.get("address").getString());
		v.setInfo(s.get("info").getString());
		v.setAttCount(s.get("att_count").getInt());
		v.setTopicCount(s.get("topic_count").getInt());
		v.setLastLogin(s.get("last_login").getDate());
		return v;
	}

	@Override
	public final Schema getSchema() {
		// Column list for the stored schema. Field.ID supplies the string id column.
		return Schema.ofClass(ZuocheUser.class, new Field[] { Field.ID,
				Field.of(DataType.STRING, "remote_id"),
				Field.of(DataType.STRING, "login_name"),
				Field.of(DataType.STRING, "nickname"),
				Field.of(DataType.STRING, "password"),
				Field.of(DataType.STRING, "address"),
				Field.of(DataType.STRING, "info"),
				Field.of(DataType.INT32, "att_count"),
				Field.of(DataType.INT32, "topic_count"),
				Field.of(DataType.STRING, "last_login") });
	}

}
