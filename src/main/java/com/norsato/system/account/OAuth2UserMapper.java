/*
 * Converts OAuth2User to an EntityType of named properties and back, and declares each column's
 * type for storage. The same property names appear in writeValue, readValue and getMetadata, so
 * renaming one means changing all three. readValue builds a new user around the stored id and
 * restores the other fields through plain setters, none of which call persistChanges.
 */
package com.norsato.system.account;

import com.norsato.system.OAuth2User;
import app.value.Accessor;
import app.value.ScalarType;
import app.value.Field2;
import app.value.RecordType;
import app.value.EntityType;
import app.value.Variant;

/**
 * Maps OAuth2User to a EntityType and back, with one key per field.
 */
final class OAuth2UserMapper implements Accessor {
	private AccountManager.DataContext mFactory;

	OAuth2UserMapper(AccountManager.DataContext f) {
		mFactory = f;
	}

	@Override
	public final void writeValue(Object val, EntityType s) {
		OAuth2User v = (OAuth2User) val;
		// The id comes from the persistence key, and readValue passes it back to the constructor.
		s.setProperty("id", Variant.valueOf(v.getKey().getId()));
		s.setProperty("open_id", Variant.valueOf(v.getOpenId()));
		s.setProperty("open_key", Variant.valueOf(v.getOpenKey()));
		s.setProperty("screen_name", Variant.valueOf(v.getScreenName()));
		s.setProperty("access_token", Variant.valueOf(v.getAccessToken()));
		// Lifetimes are written as longs in seconds, matching the INT64 columns declared in
		// getMetadata.
		s.setProperty("access_token_expire", Variant.valueOf(v.getAccessTokenExpire()));
		s.setProperty("refresh_token", Variant.valueOf(v.getRefreshToken()));
		s.setProperty("refresh_token_expire", Variant.valueOf(v.getRefreshTokenExpire()));
		s.setProperty("token_update_time", Variant.valueOf(v.getTokenUpdateTime()));
		// The Date goes through Variant.ofDate; every other property goes through valueOf.
		s.setProperty("timestamp", Variant.ofDate(v.getTimestamp()));
	}

	@Override
	public final Object readValue(EntityType s) {
		// The account manager's context serves as the UserAvatarStore that the rebuilt user is
		// bound to.
		OAuth2User v = new OAuth2User(mFactory.accountManager.context, s
				.get("id").getString());
		v.setOpenId(s.get("open_id").getString());
		v.setOpenKey(s.get("open_key").getString());
		v.setScreenName(s.get("screen_name").getString());
		v.setAccessToken(s.get("access_token").getString());
		v.setAccessTokenExpire(s.get("access_token_expire").getLong());
		v.setRefreshToken(s.get("refresh_token").getString());
		v.setRefreshTokenExpire(s.get("refresh_token_expire").getLong());
		// Restores the stored stamp directly. Going through setTokens would reset it to the
		// current time and extend the life of both tokens.
		v.setTokenUpdateTime(s.get("token_update_time").getLong());
		v.setTimestamp(s.get("timestamp").getDate());
		return v;
	}

	@Override
	public final RecordType getMetadata() {
		return RecordType.createFromClass(OAuth2User.class, new Field2[] { Field2.STRING_ID,
				Field2.of(ScalarType.STRING, "open_id"),
				Field2.of(ScalarType.STRING, "open_key"),
				Field2.of(ScalarType.STRING, "screen_name"),
				Field2.of(ScalarType.STRING, "access_token"),
				Field2.of(ScalarType.INT64, "access_token_expire"),
				Field2.of(ScalarType.STRING, "refresh_token"),
				Field2.of(ScalarType.INT64, "refresh_token_expire"),
				Field2.of(ScalarType.INT64, "token_update_time"),
				Field2.of(ScalarType.DATE, "timestamp") });
	}

}
