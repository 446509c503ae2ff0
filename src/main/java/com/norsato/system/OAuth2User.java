/*
 * Holds one OAuth2 account's identity and its access and refresh tokens, and tells whether each
 * token is still usable. The plain setters only change fields; only setTokens and touchTimestamp
 * also call persistChanges. setTokens stamps tokenUpdateTime with the current clock, and both
 * expiry checks measure elapsed time from that one stamp. Tokens changed through the individual
 * setters therefore keep whatever update time was stored last.
 */
package com.norsato.system;

import com.norsato.system.store.UserAvatarStore;
import com.norsato.tern.ext.AbstractPersistent;

import java.util.Date;

public class OAuth2User extends AbstractPersistent {
    private String openId;
    private String openKey;
    private String screenName;

    private String accessToken;
    private long accessTokenExpire;//accessToken过期时间,单位为秒
    private String refreshToken;
    private long refreshTokenExpire;//refreshToken过期时间,单位为秒

    private long tokenUpdateTime;//令牌更新时间,单位为毫秒
    private Date timestamp;

    public OAuth2User(UserAvatarStore s, String id) {
        super(s, id);
    }

    public final String getOpenId() {
        return openId;
    }

    public final void setOpenId(String openId) {
        this.openId = openId;
    }

    public final String getOpenKey() {
        return openKey;
    }

    public final void setOpenKey(String openKey) {
        this.openKey = openKey;
    }

    public final String getScreenName() {
        return screenName;
    }

    public final void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public final String getAccessToken() {
        return accessToken;
    }

    public final void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public final long getAccessTokenExpire() {
        return accessTokenExpire;
    }

    public final void setAccessTokenExpire(long accessTokenExpire) {
        this.accessTokenExpire = accessTokenExpire;
    }

    public final String getRefreshToken() {
        return refreshToken;
    }

    public final void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public final long getRefreshTokenExpire() {
        return refreshTokenExpire;
    }

    public final void setRefreshTokenExpire(long refreshTokenExpire) {
        this.refreshTokenExpire = refreshTokenExpire;
    }

    public final long getTokenUpdateTime() {
        return tokenUpdateTime;
    }

    public final void setTokenUpdateTime(long tokenUpdateTime) {
        this.tokenUpdateTime = tokenUpdateTime;
    }


    public final Date getTimestamp() {
        return timestamp;
    }

    public final void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public final void touchTimestamp() {
        setTimestamp(new Date());
        persistChanges();
    }

    public final void setTokens(String accessToken, long accessTokenExpire, String refreshToken, long refreshTokenExpire) {
        setAccessToken(accessToken);
        setAccessTokenExpire(accessTokenExpire);
        setRefreshToken(refreshToken);
        setRefreshTokenExpire(refreshTokenExpire);
        // Stamped here rather than in setAccessToken, so elapsed time counts from the moment the
        // whole token pair was replaced.
        this.tokenUpdateTime = System.currentTimeMillis();
        persistChanges();
    }

    public final boolean isAccessTokenExpired() {
        // A missing token or a zero lifetime counts as expired, so a user that never received
        // tokens always reports expired.
        if (accessToken == null || 0 == accessTokenExpire) {
            return true;
        }
        // 已过去的秒数加上一小时的余量
        long n = (System.currentTimeMillis() - tokenUpdateTime) / 1000 + 3600;
        // Elapsed milliseconds are truncated to whole seconds before the margin is added. Example:
        // with a lifetime of 7200 s and an update 3601 s ago, 3601 + 3600 = 7201, which is at
        // least 7200, so the token counts as expired an hour before its real end.
        if (n >= accessTokenExpire) {
            return true;
        }
        return false;
    }

    public final boolean isRefreshTokenExpired() {
        if (refreshToken == null || 0 == refreshTokenExpire) {
            return true;
        }
        // 已过去的秒数加上一小时的余量
        long n = (System.currentTimeMillis() - tokenUpdateTime) / 1000 + 3600;
        // Same rule as the access token but against the refresh lifetime, measured from the same
        // shared tokenUpdateTime.
        if (n >= refreshTokenExpire) {
            return true;
        }
        return false;
    }
}
