/*
 * Converts ZuocheUser to an EntityType of named properties and back, and declares the column types
 * of the stored record. writeValue and readValue must use the same property names. readValue
 * rebuilds the user with the constructor that takes a byte, then restores each field through its
 * setter.
 */
package com.norsato.system.account;

import com.norsato.system.ZuocheUser;
import app.value.Accessor;
import app.value.ScalarType;
import app.value.Field2;
import app.value.RecordType;
import app.value.EntityType;
import app.value.Variant;

/**
 * Maps ZuocheUser to a EntityType and back. Store and load must use the same keys.
 */
final class ZuocheUserMapper implements Accessor {
	private AccountManager.DataContext mFactory;

	ZuocheUserMapper(AccountManager.DataContext f) {
		mFactory = f;
	}

	@Override
	public final void writeValue(Object val, EntityType s) {
		ZuocheUser v = (ZuocheUser) val;
		// The id is taken from the persistence key, not from a user field, and readValue hands it
		// back to the constructor.
		s.setProperty("id", Variant.valueOf(v.getKey().getId()));
		s.setProperty("login_name", Variant.valueOf(v.getLoginName()));
		s.setProperty("password", Variant.valueOf(v.getPassword()));
		s.setProperty("nickname", Variant.valueOf(v.getNickname()));
		s.setProperty("address", Variant.valueOf(v.getAddress()));
		s.setProperty("info", Variant.valueOf(v.getInfo()));
		s.setProperty("att_count", Variant.valueOf(v.getAttCount()));
		s.setProperty("topic_count", Variant.valueOf(v.getTopicCount()));
		s.setProperty("last_login", Variant.ofDate(v.getLastLogin()));
	}

	@Override
	public final Object readValue(EntityType s) {
		// The account manager's context serves as the UserAvatarStore, and the byte argument only
		// selects the loading constructor.
		ZuocheUser v = new ZuocheUser(mFactory.accountManager.context, s
				.get("id").getString(), (byte) 0);
		// setLoginName and setPassword each call persistChanges, so restoring one record makes
		// that call twice.
		v.setLoginName(s.get("login_name").getString());
		v.setPassword(s.get("password").getString());
		v.setNickname(s.get("nickname").getString());
		v.setAddress(s.get("address").getString());
		v.setInfo(s.get("info").getString());
		v.setAttCount(s.get("att_count").getInt());
		v.setTopicCount(s.get("topic_count").getInt());
		// last_login is written with Variant.ofDate and read back with getDate.
		v.setLastLogin(s.get("last_login").getDate());
		return v;
	}

	@Override
	public final RecordType getMetadata() {
		// Column list for the stored schema. Field2.STRING_ID supplies the string id column.
		return RecordType.createFromClass(ZuocheUser.class, new Field2[] { Field2.STRING_ID,
				Field2.of(ScalarType.STRING, "remote_id"),
				Field2.of(ScalarType.STRING, "login_name"),
				Field2.of(ScalarType.STRING, "nickname"),
				Field2.of(ScalarType.STRING, "password"),
				Field2.of(ScalarType.STRING, "address"),
				Field2.of(ScalarType.STRING, "info"),
				Field2.of(ScalarType.INT32, "att_count"),
				Field2.of(ScalarType.INT32, "topic_count"),
				Field2.of(ScalarType.STRING, "last_login") });
	}

}
