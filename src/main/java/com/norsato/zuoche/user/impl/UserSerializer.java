/*
 * Maps ZuocheUser to and from storage records. getMetadata declares the record's columns and
 * types; writeValue copies each field into a named property, and readValue rebuilds a user from
 * those same names. A field added to ZuocheUser must be added to all three methods with the same
 * name and type.
 */
package com.norsato.zuoche.user.impl;

import app.value.Accessor;
import app.value.EntityType;
import app.value.Field2;
import app.value.QualifiedName;
import app.value.RecordType;
import app.value.ScalarType;
import app.value.Variant;

import com.norsato.zuoche.user.ZuocheUser;

class UserSerializer implements Accessor {
    final UserManager manager;

    UserSerializer(UserManager m) {
        manager = m;
    }

    /**
     * "token_login" and "p_timestamp" are written as int and long to match the INT32 and INT64
     * columns in getMetadata, and the image date goes through Variant.ofDate to match the DATE
     * column.
     */
    public void writeValue(Object instance, EntityType entity) {
        ZuocheUser u = (ZuocheUser) instance;
        // readValue rebuilds the key by qualifying this id with ZuocheUser, so both directions
        // must agree on the id form.
        entity.setProperty("id", Variant.valueOf(u.getKey().getId()));
        entity.setProperty("login_name", Variant.valueOf(u.getLoginName()));
        entity.setProperty("password", Variant.valueOf(u.getPassword()));

        entity.setProperty("token_login_name", Variant.valueOf(u.getTokenLoginName()));
        entity.setProperty("token_login", Variant.valueOf(u.getTokenLogin()));
        entity.setProperty("p_timestamp", Variant.valueOf(u.getTimestamp()));
        entity.setProperty("icon", Variant.valueOf(u.getIcon()));
        entity.setProperty("iconUrl", Variant.valueOf(u.getIconUrl()));
        entity.setProperty("img_update", Variant.ofDate(u.getImgUpdate()));
        entity.setProperty("nick_name", Variant.valueOf(u.getNickName()));
        entity.setProperty("address", Variant.valueOf(u.getAddress()));
        entity.setProperty("info", Variant.valueOf(u.getInfo()));
        entity.setProperty("account", Variant.valueOf(u.getAccount()));
    }

    /**
     * Lists the columns for the id and twelve properties; each name here must match the names used
     * in writeValue and readValue.
     */
    public RecordType getMetadata() {
        return RecordType.createFromClass(ZuocheUser.class,
                Field2.STRING_ID,
                Field2.of(ScalarType.STRING, "login_name"),
                Field2.of(ScalarType.STRING, "nick_name"),
                Field2.of(ScalarType.STRING, "password"),
                Field2.of(ScalarType.STRING, "address"),
                Field2.of(ScalarType.STRING, "token_login_name"),
                Field2.of(ScalarType.INT32, "token_login"),
                Field2.of(ScalarType.INT64, "p_timestamp"),
                Field2.of(ScalarType.STRING, "icon"),
                Field2.of(ScalarType.STRING, "iconUrl"),
                Field2.of(ScalarType.DATE, "img_update"),
                 Field2.of(ScalarType.STRING, "info"),
                Field2.of(ScalarType.STRING, "account")
        );
    }

    public Object readValue(EntityType entity) {
        // manager.backend is assigned only after the RemoteUserBackend constructor returns, so
        // this relies on being called after that point; each rebuilt user gets that backend as its
        // provider.
        String userId = QualifiedName.qualifyWith(entity.get("id").getString(), ZuocheUser.class);
        ZuocheUser u = new ZuocheUser(manager.backend, userId);
        u.setLoginName(entity.get("login_name").getString());
        u.setPassword(entity.get("password").getString());
        u.setNickName(entity.get("nick_name").getString());
        u.setAddress(entity.get("address").getString());
        u.setInfo(entity.get("info").getString());
        u.setIconUrl(entity.get("iconUrl").getString());

        u.setTokenLoginName(entity.get("token_login_name").getString());
        // getInt, getLong and getDate mirror the INT32, INT64 and DATE column types; the other
        // fields are read as strings.
        u.setTokenLogin(entity.get("token_login").getInt());
        u.setTimestamp(entity.get("p_timestamp").getLong());
        u.setIcon(entity.get("icon").getString());
        u.setImgUpdate(entity.get("img_update").getDate());
        u.setAccount(entity.get("account").getString());
        return u;
    }
}
