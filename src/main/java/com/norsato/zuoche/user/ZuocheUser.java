/*
 * Holds one user's profile, login and avatar data as a persistent record whose fields
 * UserSerializer maps to and from storage. The constructor takes a UserBackend, and the network
 * and cache methods cast getProvider() back to that type, so the provider must be one. Avatar
 * flow: saveIcon uploads the bytes, then sets the icon name and the update stamp and caches the
 * bytes; getIconBitmap reads a cached JPEG named after icon, or downloads from iconUrl and writes
 * that file. Setters only change fields in memory; markUpdated is the method here that flushes and
 * persists.
 */
package com.norsato.zuoche.user;

import android.graphics.Bitmap;

import app.cache.core.CodecUtil;
import app.util.CommonUtils;

import com.norsato.tern.ext.AbstractPersistent;
import com.norsato.ui.app.AppUtils;
import com.norsato.zuoche.AppDataManager;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.user.api.UserBackend;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

/**
 * 用户
 */
public class ZuocheUser extends AbstractPersistent {
	/**
	 * MD5 digest of a fixed UTF-8 string, used by UserManager.getOrCreateSystemUser as the system
	 * user's password.
	 */
	public static final String systemPassword = CodecUtil.md5Utf8("503df1005");

    private String loginName;
    private String nickName;
    private String password;
    private String address;
    private String tokenLoginName; // 对于token登陆的情况下，这里记录了登陆用的token对应的登陆帐号
    private int tokenLogin; // 1或0，表示是否以token登陆，
    private String icon;
    private String iconUrl; // 用于保存icon url
    private Date imgUpdate; // 用于更新头像的时间标记
    private long timestamp;
    private String remark;
    private String info;//个人签名
    private String account;
	
    public ZuocheUser(UserBackend backend, String id) {
    	super(backend, id);
    }

    /**
     * Ties the signed user to the data store of a screen or service started on its own (as after a
     * restart, without the start screen): its database is opened through the account service
     * unless one is open already.
     */
    public static void attach(ZuocheUser user, AppDataManager store, CityVisibility account) {
        // A null user or a store that already has a user database leaves everything unchanged, so
        // repeated calls do not save the user again.
        if (user != null && !store.hasUserDatabase()) {
            account.saveUser(user);
        }
    }
    
	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
    /**
     * Compares against the "android" name that UserManager.getOrCreateSystemUser uses to build the
     * system user's qualified name.
     */
    public boolean isSystemUser() {
    	return "android".equals(getKey().getPlainId());
    }
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}

    public String getTokenLoginName() {
        return tokenLoginName;
    }

    public void setTokenLoginName(String tokenLoginName) {
        this.tokenLoginName = tokenLoginName;
    }

    public int getTokenLogin() {
        return tokenLogin;
    }

    /**
     * Only the value 1 counts as a token login; 0 or any other int gives false.
     */
    public boolean isTokenLogin() {
        return 1==tokenLogin;
    }

    public void setTokenLogin(int tokenLogin) {
        this.tokenLogin = tokenLogin;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Date getImgUpdate() {
        return imgUpdate;
    }

    public void setImgUpdate(Date imgUpdate) {
        this.imgUpdate = imgUpdate;
    }

    public String getLoginName() {
		return loginName;
	}

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

    /**
     * Upload comes first: on failure it returns false and no field or cache entry is touched. On
     * success the icon name falls back to the escaped key id only when there is no icon URL. The
     * update stamp is refreshed, and the bytes are cached under the plain id. Nothing is persisted
     * here.
     */
    public boolean saveIcon(byte[] iconData) {
        if (true == ((UserBackend)getProvider()).uploadIcon(iconData)) {
            if (!hasIconUrl()) { // 对于头像为空的情况，使用记录ID作为头像名
                this.icon = getKey().getEscapedId();
            }
            imgUpdate = new Date(); // 总是更新头像的更新时间戳
            ((UserBackend)getProvider()).cacheIcon(getKey().getPlainId(), iconData);
            return true;
        }
        return false;
    }
    public boolean hasIconUrl() {
        return !CodecUtil.isNullOrEmpty(iconUrl);
    }

    public Bitmap getIconBitmap() {
        // A null icon still yields a path, since string concatenation turns null into text, so
        // callers should set icon before relying on the cache.
        String iconName = AppUtils.getCachePath() + this.icon + ".jpg";

        File f = new File(iconName);
         if (f.exists()){
            return CommonUtils.getBitmap(f.getAbsolutePath());
        }
        // Reached only when no cached file exists. A failed download returns null before any file
        // is created.
        Bitmap bitmap = ((UserBackend)getProvider()).fetchIconBitmap(iconUrl);
        if (bitmap == null) {
            return null;
        }
        FileOutputStream out = null;
        try {
            // A fetched bitmap is written back as JPEG at quality 100. A failed fetch writes no
            // file. Write errors are only printed, and the fetched bitmap is returned anyway.
            out = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }
    /**
     * Returns the backend's freshly fetched user, a different object from this one, or null when
     * the remote call fails in RemoteUserBackend.
     */
    public ZuocheUser refresh() {
        return ((UserBackend)getProvider()).fetchUserInfo();
    }
    /**
     * Stamps the image time, then flushes and persists so the new stamp is stored.
     * RemoteUserBackend.fetchUserInfo calls this on every user it fetches.
     */
    public void markUpdated() {
        imgUpdate = new Date();
        flushChanges();
        persistChanges();
    }
    
    
}
