package com.norsato.system.account;

import com.norsato.system.OAuth2User;
import com.norsato.tern.Accessor;
import com.norsato.tern.DataType;
import com.norsato.tern.Field;
import com.norsato.tern.Schema;
import com.norsato.tern.Scope;
import com.norsato.tern.TypedValue;

/**
 * Maps OAuth2User to a Scope and back, with one key per field.
 */
final class OAuth2UserMapper implements Accessor {
	private AccountManager.DataContext mFactory;

	OAuth2UserMapper(AccountManager.DataContext f) {
		mFactory = f;
	}

	@Override
	public final void store(Object val, Scope s) {
		OAuth2User v = (OAuth2User) val;
		s.put("id", TypedValue.ofString(v.getRootId().getId()));
		s.put("open_id", TypedValue.ofString(v.getOpenId()));
		s.put("open_key", TypedValue.ofString(v.getOpenKey()));
		s.put("screen_name", TypedValue.ofString(v.getScreenName()));
		s.put("access_token", TypedValue.ofString(v.getAccessToken()));
		// Lifetimes in seconds and the update time in milliseconds are stored unchanged, so the
		// expiry checks give the same answers after a reload.
		s.put("access_token_expire", TypedValue.ofLong(v.getAccessTokenExpire()));
		s.put("refresh_token", TypedValue.ofString(v.getRefreshToken()));
		s.put("refresh_token_expire", TypedValue.ofLong(v.getRefreshTokenExpire()));
		s.put("token_update_time", TypedValue.ofLong(v.getTokenUpdateTime()));
		s.put("timestamp", TypedValue.ofDate(v.getTimestamp()));
	}

	@Override
	public final Object load(Scope s) {
		// Built with the two-argument constructor, using the id read from "id".
		OAuth2User v = new OAuth2User(mFactory.accountManager.context, s
				.get("id").getString());
		v.setOpenId(s.get("open_id").getString());
		v.setOpenKey(s.get("open_key").getString());
		v.setScreenName(s.get("screen_name").getString());
		v.setAccessToken(s.get("access_token").getString());
		v.setAccessTokenExpire(s.get("access_token_expire").getLong());
		v.setRefreshToken(s.get("refresh_token").getString());
		v.setRefreshTokenExpire(s.get("refresh_token_expire").getLong());
		// Restored directly rather than through setTokens, so a reload keeps the original update
		// time and does not trigger a save.
		v.setTokenUpdateTime(s.get("token_update_time").getLong());
		v.setTimestamp(s.get("timestamp").getDate());
		return v;
	}

	@Override
	public final Schema getSchema() {
		// INT64 columns hold the long lifetimes and update time; timestamp is a DATE column.
		return Schema.ofClass(OAuth2User.class, new Field[] { Field.ID,
				Field.of(DataType.STRING, "open_id"),
				Field.of(DataType.STRING, "open_key"),
				Field.of(DataType.STRING, "screen_name"),
				Field.of(DataType.STRING, "access_token"),
				Field.of(DataType.INT64, "access_token_expire"),
				Field.of(DataType.STRING, "refresh_token"),
				Field.of(DataType.INT64, "refresh_token_expire"),
				Field.of(DataType.INT64, "token_update_time"),
				Field.of(DataType.DATE, "timestamp") });
	}

}
