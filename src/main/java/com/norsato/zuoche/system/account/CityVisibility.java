/*
 * Holds the app's account session and its city and station lookup data, using system and user
 * config entries in AppDataManager and named calls to its remote service. The constructor
 * registers mappers on the event bus and parses the saved station and city-group JSON into lists,
 * which updateCityData and updateMetroCities can later replace from the server. Password, code and
 * auto-login paths all set currentUser, and saveUser stores the auto_login_* entries and opens the
 * user database; logout clears those entries and closes it. The search methods match keywords of
 * the cached lists by prefix or substring, and groupPlansByDate buckets plans by formatted date.
 */
package com.norsato.zuoche.system.account;

import app.common.text.util.CacheKeyUtils;
import geo.CityEntry;
import app.value.AccessorRegistry;
import app.cache.core.CodecUtil;
import com.norsato.zuoche.AppDataManager;
import com.norsato.zuoche.system.Area;
import com.norsato.zuoche.system.BroadcastState;
import com.norsato.zuoche.system.City;
import com.norsato.zuoche.system.KeyedImage;
import com.norsato.zuoche.system.SystemProvider;
import com.norsato.zuoche.user.ZuocheUser;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import android.graphics.Bitmap;
import geo.Place;
import com.norsato.mobile.remote.Option;
import com.norsato.mobile.remote.Response;
import com.norsato.ui.app.AppUtils;
import com.norsato.ui.app.BitmapCache;
import com.norsato.zuoche.ZuocheApplication;
import com.norsato.zuoche.booking.vo.BookingModel;
import com.norsato.zuoche.fqa.FqaMarker;
import com.norsato.zuoche.fqa.internal.FqaRepository;
import com.norsato.zuoche.traffic.PlanMode;
import com.norsato.zuoche.traffic.model.District;
import com.norsato.zuoche.traffic.model.Schedule;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import com.norsato.util.StringUtils;
import app.common.text.util.CacheKeyUtils;

/**
 * 加载城市（交通）数据与用户登录服务。
 */
public class CityVisibility implements SystemProvider {
    /**
     * Sys config key whose JSON value the constructor parses into stationList.
     */
    private static final String city_config_visible = "city_visible";
    /**
     * Sys config key the constructor writes, with an epoch-zero time, when no visible-station
     * config exists yet.
     */
    private static final String city_config_update = "city_update";

    /**
     * Gives access to config entries, the in-memory store, the object store, the event bus and the
     * remote service; every method works through it.
     */
    AppDataManager context;
    /**
     * Signed-in user cache; while null, getCurrentUser tries the auto-login entries, and logout
     * sets it back to null.
     */
    ZuocheUser currentUser;

    /**
     * Metro District list; it starts empty, so getMetroCities fills it from the built-in JSON
     * unless updateMetroCities has already replaced it.
     */
    List cities = new ArrayList();
    /**
     * City groups parsed from "kycity_visible"; getCityGroups hands out a copy, not this list.
     */
    List cityGroups = new ArrayList();
    /**
     * Flat list of the Area stations of every City, appended by updateCityData; findCitiesByPrefix
     * searches it only when no City keyword matched.
     */
    List cities2 = new ArrayList();
    /**
     * CityEntry list set once in the constructor and read by filterStationsByPrefix and
     * searchStationsByKeyword.
     */
    List stationList;
    
    /**
     * Shared by groupPlansByDate to sort its Schedule list; the order comes from
     * DescendingTimeComparator.
     */
    public static final Comparator cityComparator = new DescendingTimeComparator( );

    /**
     * Each mapper gets this instance, so bus events can call back into it; registration happens
     * before the lists are loaded.
     */
    public CityVisibility(AppDataManager appdatamanager) {
        super();
        this.context = appdatamanager;
        AccessorRegistry eventbus = context.getEventBus();
        ProvinceMapper provincemapper = new ProvinceMapper(this);
        // ProvinceMapper is registered twice, by type and under the name "CityEntry";
        // KeyedImageMapper follows the same pattern with "VerifyImage".
        eventbus.register(provincemapper, CityEntry.class);
        eventbus.registerName(provincemapper, "CityEntry");
        KeyedImageMapper keyedimagemapper = new KeyedImageMapper(this);
        eventbus.register(keyedimagemapper, KeyedImage.class);
        eventbus.registerName(keyedimagemapper, "VerifyImage");
        eventbus.register(new CityMapper(this), City.class);
        eventbus.register(new AreaMapper(this), Area.class);
        
        BroadcastState state;
        // Stays empty when no config exists, so parseList is still called and stationList is set
        // in every case.
        String stationListString = "";
        //城市可见配置
        state = context.getSysConfig(city_config_visible);
        // Without a visible config, only an update time of new Date(0) is recorded; otherwise the
        // stored JSON is used.
        if( null == state ) context.saveSysConfig(city_config_update, CodecUtil.formatIsoBasic( new Date(0)) );
        else stationListString = state.value;
        //按配置取出可见城市
        stationList = CacheKeyUtils.parseList( context, CityEntry.class, stationListString );
        
        String cityListString = "";
        //kycity 可见配置
        state = context.getSysConfig("kycity_visible");
        // Same fallback as above for city groups, but no update time is written when the entry is
        // missing.
        if( null != state ) cityListString = state.value;
        //按配置取出可见城市
        cityGroups = CacheKeyUtils.parseList( context, City.class, cityListString );
    }

    /** 最后广播获取时间。 */
    private static final String CFG_LAST_BROADCAST = "last_broadcast";

    /** 最后点对点消息获取时间。 */
    private static final String CFG_LAST_PEER = "last_peer";

    /** 最后群发获取时间。 */
    private static final String CFG_LAST_GROUP = "last_group";


    /**
     * Seeds the three last-fetch times with the user's timestamp, only for keys that are still
     * unset, so saved progress is never overwritten. A non-positive time, such as 0, leaves all
     * three untouched. saveUser calls this after openUserDatabase.
     */
    private void initLastTimes(long time) {
        if ( 0>=time ) return;
        if ( null==context.getUserConfig(CFG_LAST_BROADCAST) ) {
            context.saveUserConfig(CFG_LAST_BROADCAST, String.valueOf(time));
        } // if
        if ( null==context.getUserConfig(CFG_LAST_GROUP) ) {
            context.saveUserConfig(CFG_LAST_GROUP, String.valueOf(time));
        } // if
        if ( null==context.getUserConfig(CFG_LAST_PEER) ) {
            context.saveUserConfig(CFG_LAST_PEER, String.valueOf(time));
        } // if
    }

    /**
     * 获取新版本信息。
     * @return 新版本的说明信息，无信息时为0长度的信息；错误时返回null。
     */
    public String fetchNewVersion() {
        Response resp = context.getRemoteService().invoke("getNewVersion",
                new Option("version",context.getVersion()), Option.UNNOTIFY);
        // A failed call returns null, while a successful call with no result returns "", so
        // callers can tell the two apart.
        if ( !resp.isSuccess() ) return null;
        String info = (String)resp.getResult();
        return null!=info?info:"";
    }

    /**
     * 如果可以的话，获取自动登录对象。
     */
    public ZuocheUser loadAutoLoginUser() {
        // All three entries must exist and be non-empty; clearing any of them, as logout does with
        // "", disables auto-login.
        BroadcastState configId = context.getSysConfig("auto_login_id");
        BroadcastState configPsw = context.getSysConfig("auto_login_psw");
        BroadcastState configAccount = context.getSysConfig("auto_login_account");
        if ( configId==null||CodecUtil.isNullOrEmpty(configId.value)||
             configPsw==null||CodecUtil.isNullOrEmpty(configPsw.value)||
             configAccount==null||CodecUtil.isNullOrEmpty(configAccount.value)) return null;
        
        // The stored id is looked up in the object store; if no object exists there, auto-login is
        // skipped.
        ZuocheUser user=(ZuocheUser)context.getObject(configId.value);
        if ( user==null ) return null;
        
        // System users never auto-login, and saveUser never writes auto-login entries for them.
        if ( user.isSystemUser() ) {
            return null;
        } // if
        user.setPassword(configPsw.value);
        if ( CodecUtil.isNullOrEmpty(configAccount.value)) {
            ZuocheApplication.LOG.info("====>configAccount.value为null==>"+configAccount.value);
        } // if
        // The remark carries the login account; the stored password and account are copied onto
        // the user, which is then flushed.
        user.setRemark(configAccount.value);
        user.markUpdated();
        user.flush();
        return user;
    }

    /**
     * Sends md5(mobile+code) as the server's verify value and withoutPwd as mark 1 or 0, but
     * stores md5(code) locally as the user's password.
     */
    public boolean loginByCode(String mobile, String code,boolean withoutPwd ) {
        String pswd=CodecUtil.md5Utf8(code);

        String verifyCode = CodecUtil.md5Utf8(mobile+code);
        Response resp=context.getRemoteService().invoke("loginWithCode",
                new Option("mobile",mobile),
                new Option("vertifyCode",verifyCode),
                new Option("mark",withoutPwd?1:0));

        if ( resp.isSuccess() ) {
            ZuocheUser user = (ZuocheUser) resp.getResult();
            if ( user==null ) return false;
            // Unlike loginWithPassword, the remark here comes from the server's token login name,
            // not from the mobile number.
            user.setRemark(user.getTokenLoginName());
            user.setPassword(pswd);
            user.markUpdated();
            user.flush();
            // currentUser is set before saveUser, which sets it again; because saveUser only logs
            // its exceptions, the user stays current even if opening the database fails.
            currentUser=user;
            currentUser.markUpdated();
            currentUser.flush();
            saveUser(user);
            // The icon is cached under "user:"+id only when the icon URL is non-empty and the
            // bitmap loads.
            if ( !CodecUtil.isNullOrEmpty(user.getIconUrl()) ) {
                Bitmap icon = user.getIconBitmap();
                if ( icon!=null ) {
                    BitmapCache.getInstance().put("user:"+user.getKey().getId(), icon);
                } // if
            } // if
            return true;
        }else return false;
    }

    /**
     * Returns the live list, not a copy as getCityGroups does.
     */
    public List getStationList() {
        return stationList;
    }

    /**
     * A null user is ignored. Non-system users get auto-login entries and remote params built from
     * remark and password; then every user gets the user database opened, last-fetch times seeded
     * and currentUser set. Any exception is logged and the remaining steps are skipped, so a
     * failure in openUserDatabase leaves currentUser unchanged here.
     */
    public void saveUser(ZuocheUser user) {
        if ( user==null ) {
            return;
        } // if
        try {
            if ( !user.isSystemUser() ) {
                String userid = user.getKey().getId();
                context.saveSysConfig("auto_login_id", userid);
                context.saveSysConfig("auto_login_psw", user.getPassword());
                context.saveSysConfig("auto_login_account", user.getRemark());
                context.saveRemoteParam(user.getRemark(),user.getPassword());
            } // if
            
            context.openUserDatabase(user);
            initLastTimes(user.getTimestamp());
            currentUser = user;
        } catch(Exception e) {
            ZuocheApplication.LOG.error("初始化用户出错"+e.getMessage());
        } // try
    }

    /**
     * The in-memory value wins; otherwise the config value is used, or "" if none exists. The
     * config value is not copied back into memory.
     */
    public String getCurrentSelectCity() {
        String cityName=(String)context.get("current_select_city");
        if ( !CodecUtil.isNullOrEmpty(cityName) ) return cityName;

        BroadcastState entity = context.getSysConfig("current_select_city");
        return (entity!=null)?entity.value.toString():"";
    }

    /**
     * The user must be non-null, because it is marked and flushed right away.
     */
    public void setCurrentUser(ZuocheUser user) {
        currentUser=user;
        currentUser.markUpdated();
        currentUser.flush();
    }

    /**
     * When auto-login finds nothing, currentUser stays null and every later call tries again.
     */
    public ZuocheUser getCurrentUser() {
        if ( currentUser !=null ) {
            return currentUser;
        } // if
        currentUser=loadAutoLoginUser();
        return currentUser;
    }

    /**
     * Sends code = md5(md5(verifyNum)+mobile), vcode = md5(mobile+verifyNum) and verifyKey
     * unchanged as psw; local account state is not touched.
     */
    public boolean resetPasswordByMobile(String mobile,String verifyNum,String verifyKey) {
        String psw = CodecUtil.md5Utf8(mobile+verifyNum);
        String code = CodecUtil.md5Utf8(CodecUtil.md5Utf8(verifyNum)+mobile);
        Response resp=context.getRemoteService().invoke("resetPassword",
                new Option("mobile",mobile),
                new Option("code",code),
                new Option("vcode",psw),
                new Option("psw",verifyKey));
        if ( resp.isSuccess() ) {
            return true;
        } else return false;
    }

    public Place getLastLocationPosition() {
        BroadcastState state = context.getSysConfig("last_location_position");
        // A missing config gives Place.fromString an empty string.
        String value = (state!=null)?state.value.toString():"";
        return Place.fromString(value);
    }

    /**
     * Returns the raw result string whether or not the call succeeded.
     */
    public String sendResetEmail(String toAddress,String verifyNum,String verifyKey) {
        return (String)context.getRemoteService().
                invoke("sendResetEmail",
                        new Option("verifyNum",verifyNum),
                        new Option("verifyKey",verifyKey),
                        new Option("account",toAddress)).getResult();
    }

    public List getMetroCities() {
        // The built-in JSON is used only while the list is empty; a non-empty list from
        // updateMetroCities is returned as is.
        if (cities == null || cities.isEmpty()) {
            if (cities.isEmpty()) {
                cities = CacheKeyUtils.parseList(context, District.class,
                        "[{\"adcode\": \"1100\",\"cityname\": \"北京\"}, {\"adcode\": \"3100\",\"cityname\": \"上海\"}, "
                                + "{\"adcode\": \"4401\",\"cityname\": \"广州\"}, "
                                + "{\"adcode\": \"4403\",\"cityname\": \"深圳\"}, "
                                + "{\"adcode\": \"4201\",\"cityname\": \"武汉\"}, "
                                + "{\"adcode\": \"1200\",\"cityname\": \"天津\"}, "
                                + "{\"adcode\": \"3201\",\"cityname\": \"南京\"}, "
                                + "{\"adcode\": \"8100\",\"cityname\": \"香港\"}, "
                                + "{\"adcode\": \"5000\",\"cityname\": \"重庆\"}, "
                                + "{\"adcode\": \"3301\",\"cityname\": \"杭州\"}, "
                                + "{\"adcode\": \"2101\",\"cityname\": \"沈阳\"}, "
                                + "{\"adcode\": \"2102\",\"cityname\": \"大连\"}, "
                                + "{\"adcode\": \"5101\",\"cityname\":\"成都\"}, "
                                + "{\"adcode\":\"2201\",\"cityname\": \"长春\"}, "
                                + "{\"adcode\": \"3205\",\"cityname\": \"苏州\"}, "
                                + "{\"adcode\": \"4406\",\"cityname\": \"佛山\"}, "
                                + "{\"adcode\": \"5301\",\"cityname\": \"昆明\"}, "
                                + "{\"adcode\": \"6101\",\"cityname\": \"西安\"}, "
                                + "{\"adcode\": \"4101\",\"cityname\": \"郑州\"},"
                                + "{\"adcode\": \"2301\",\"cityname\": \"哈尔滨\"},"
                                + "{\"adcode\": \"4301\",\"cityname\": \"长沙\"},"
                                + "{\"adcode\": \"3302\",\"cityname\": \"宁波\"},"
                                + "{\"adcode\": \"3202\",\"cityname\": \"无锡\"},"
                                + "{\"adcode\": \"3702\",\"cityname\": \"青岛\"},"
                                + "{\"adcode\": \"3601\",\"cityname\": \"南昌\"},"
                                + "{\"adcode\": \"6601\",\"cityname\": \"东莞\"},"
                                + "{\"adcode\": \"7601\",\"cityname\": \"福州\"},"
                                + "{\"adcode\": \"8601\",\"cityname\": \"南宁\"}]");
            } // if
        } // if
        return cities;
    }

    /**
     * Sends the new password in plain form, then stores md5(newPsw) in the remote params and on
     * currentUser, so a successful call needs currentUser to be non-null.
     */
    public boolean resetPasswordByVerify(String verifyNum,String newPsw,String account) {
        Response resp=context.getRemoteService().invoke("setPassword",new Option("verify",verifyNum),
                new Option("pass",newPsw));
        if ( resp.isSuccess() ) {
            String psw=CodecUtil.md5Utf8(newPsw);
            context.saveRemoteParam(account,psw);
            currentUser.setRemark(account);
            currentUser.setPassword(psw);
            currentUser.markUpdated();
            currentUser.flush();
            saveUser(currentUser);
            return true;
        }
        return false;
    }

    public List getCityGroups() {
        // A shallow copy: callers can reorder or trim it without touching cityGroups, but they
        // share the City objects.
        return new ArrayList(cityGroups);
    }

    public boolean unregisterAccount(String account,String verifyNum,String verifyKey) {
        Response resp=context.getRemoteService().
                invoke("unRegister",
                        new Option("account",account),
                        new Option("verifyNum",verifyNum),
                        new Option("verifyKey",verifyKey));
        if ( resp.isSuccess() ) {
            return true;
        } else return false;
    }

    public String getVersion() {
        BroadcastState config = context.getSysConfig("service_version");
        // Returns "" when no service_version has been saved.
        return config != null?config.value.toString():"";
    }

    /**
     * Looks in memory, then config, then falls back to "#55c677", which is also saved; the result
     * is put in memory, so later calls return early.
     */
    public String getUserColor() {
        String userColor = (String)context.get("user_color");
        if ( !CodecUtil.isNullOrEmpty(userColor) ) return userColor;

        BroadcastState entity = context.getSysConfig("user_color");
        String color=(entity!=null)?entity.value.toString():"";
        if ( CodecUtil.isNullOrEmpty(color) ) {
            color="#55c677";
            context.saveSysConfig("user_color","#55c677");
        } // if
        context.put("user_color",color);
        return color;
    }

    /**
     * The distance in metres at which a G1 arrival reminder goes off (sys_config "awoke_distance");
     * 500 until another is saved.
     */
    public int getAlertRadius() {
        BroadcastState entity = context.getSysConfig("awoke_distance");
        // A stored value that is not an integer makes parseInt throw NumberFormatException.
        return (entity != null && !CodecUtil.isNullOrEmpty(entity.value)) ? Integer.parseInt(entity.value) : 500;
    }

    /**
     * Saves any int as given, with no range check.
     */
    public void setAlertRadius(int metres) {
        context.saveSysConfig("awoke_distance", String.valueOf(metres));
    }

    /**
     * Same lookup order as getCurrentSelectCity: memory first, then config, then "".
     */
    public String getLastLocationCity() {
        String city = (String)context.get("last_location_city");

        if ( !CodecUtil.isNullOrEmpty(city) ) return city;

        BroadcastState entity = context.getSysConfig("last_location_city");
        return (entity!=null)?entity.value.toString():"";
    }

	/**
	 * A failed call, null result or empty JSON leaves all state unchanged. Otherwise the JSON is
	 * saved to "kycity_visible", so the next constructor loads it, then parsed into cityGroups,
	 * and the stations of each city are added to cities2.
	 */
	public void updateCityData() {
		Response resp = context.getRemoteService().invoke("updateKyJson",
				Option.UNNOTIFY);
		if (resp.isSuccess() && resp.result != null) {
            String json = (String)resp.getResult();
            if (CodecUtil.isNullOrEmpty(json))
                return;
            context.saveSysConfig("kycity_visible", json);
            cityGroups = CacheKeyUtils.parseList(context, City.class, json);
            // Fetches the repository's bookings marked true; each one is matched against the new
            // groups below.
            FqaRepository repos = (FqaRepository)context.getService(FqaMarker.class);
            List bs = repos.queryBookingsByMark(true);

            if ( !StringUtils.isEmpty(cityGroups) ) {
                for ( int i$=cityGroups.size(),x$=0;x$<i$;x$++) {
                    City city=(City)cityGroups.get(x$);
                    if ( city==null ) continue;
                    city.getKeywords();
                    List areas = city.getStations();

                    if ( !StringUtils.isEmpty(areas) ) {
                        for ( int i$2=areas.size(),x$2=0;x$2<i$2;x$2++) {
                            Area area=(Area)areas.get(x$2);
                            if ( area==null ) continue;

                            area.getKeywords();
                            cities2.add(area);
                        } // for
                    } // if
                } // for
            } // if

            // Each booking with a name gets its search code from a city or area of the same name.
            // The loops never break, so the last match wins: if city X matches and a later city
            // holds an area named X, that area's code is kept. Every named booking is
            // re-timestamped and flushed, matched or not.
            if ( !StringUtils.isEmpty(bs) && !StringUtils.isEmpty(cityGroups)) {
                for ( BookingModel bm:(List<BookingModel>)bs ) {
                    if ( bm==null || CodecUtil.isNullOrEmpty(bm.getName()) ) continue;
                    String cityName = bm.getName();
                    for ( int i$2=cityGroups.size(),x$2=0;x$2<i$2;x$2++) {
                        City city=(City)cityGroups.get(x$2);
                        if ( city==null ) continue;

                        if (!CodecUtil.isNullOrEmpty(city.getName()) && city.getName().equals(cityName) ) {
                            bm.setSearch(city.getCode());
                        } // if
                        List areas = city.getStations();
                        if ( !StringUtils.isEmpty(areas) ) {
                            for ( int i$3=areas.size(),x$3=0; x$3<i$3;x$3++) {
                                Area area=(Area)areas.get(x$3);
                                if ( area==null||CodecUtil.isNullOrEmpty(area.getName()) ) continue;
                                if ( area.getName().equals(cityName) ) {
                                    bm.setSearch(area.getCode());
                                } // if
                            } // for
                        } // if
                    } // for
                    bm.updateTimestamp();
                    bm.flush();
                } // for
            } // if
		}
	}

    /**
     * Replaces cities only when the result is non-empty JSON; nothing is saved, so a new instance
     * starts again from the built-in list.
     */
    public void updateMetroCities() {
        Response resp = context.getRemoteService().invoke("metroMapCitys",
                Option.UNNOTIFY);
        if (resp.isSuccess() && resp.result != null) {
            String json = (String)resp.getResult();
            if (CodecUtil.isNullOrEmpty(json))
                return;
            cities = CacheKeyUtils.parseList(context, District.class, json);
        }
    }

	/**
	 * Fetches the user first, which may auto-login from the stored entries, so there is a user
	 * object to strip. The entries are then blanked, which loadAutoLoginUser treats as absent, the
	 * password is nulled, the remote params are cleared and the user database is closed. Always
	 * returns true.
	 */
	public boolean logout() {
		ZuocheUser user = getCurrentUser();

		context.saveSysConfig("auto_login_id", "");
		context.saveSysConfig("auto_login_psw", "");
		context.saveSysConfig("auto_login_account", "");
		if (user != null) {
			if (!CodecUtil.isNullOrEmpty(user.getRemark())) {
				user.setRemark(user.getRemark());
			}
			user.setPassword(null);
			user.markUpdated();
			user.flush();
		}
		context.saveRemoteParam(null, null);
		currentUser = null;
		context.closeUserDatabase();
		return true;
	}

    /**
     * Groups plans into one Schedule per AppUtils.formatDate string, and the first plan seen for a
     * date sets that Schedule's time. For example, three plans where two share a formatted date
     * give two schedules, one holding two items. Returns null rather than an empty list when no
     * non-null plan exists.
     */
    public List groupPlansByDate(List planModels) {
        List schedules=new ArrayList();
        Map allItems=new HashMap();
        List dates = new ArrayList();
        for ( int i$=planModels.size(),x$=0;x$<i$;x$++) {
            PlanMode vo=(PlanMode)planModels.get(x$);
            if ( vo==null ) continue;

            Date date = vo.getTimestamp();
            String vs=AppUtils.formatDate(date);
            Schedule curr;
            if ( dates.contains(vs) ) {
                 curr = (Schedule)allItems.get(vs);
            } else {
                dates.add(vs);
                curr = new Schedule();
                curr.setTime(date);
                allItems.put(vs,curr);
            } // if
            curr.getItems().add(vo);
        } // for

        Set entrySet = allItems.entrySet();
        for ( Iterator it = entrySet.iterator();it.hasNext(); ) {
            Map.Entry entry = (Map.Entry)it.next();
            schedules.add(entry.getValue());
        } // for
        if ( !StringUtils.isEmpty(schedules) ) {
            // HashMap order is arbitrary, so this sort alone fixes the order of the result.
            Collections.sort(schedules,cityComparator);
            return schedules;
        } // if
        return null;
    }


    // 按关键字前缀筛选站点。
    public List filterStationsByPrefix(String queryString) {
        // Matches keyword prefixes case-sensitively; the break adds each entry at most once even
        // when several keywords match. queryString must be non-null, because startsWith throws on
        // null.
        List codes=stationList;
        List choiceStations = new ArrayList();
        for ( int i$=codes.size(),x$=0;x$<i$;x$++) {
            CityEntry entry=(CityEntry)codes.get(x$);
            if ( entry==null ) continue;
            List words = entry.getKeywords();
            if (StringUtils.isEmpty(words)) continue;

            for (Iterator it = words.iterator();it.hasNext(); ) {
                String word = (String)it.next();
                if ( word.startsWith(queryString) ) {
                    choiceStations.add(entry);
                    break;
                } // if
            } // for
        } // for
        return choiceStations;
    }



    /**
     * A matched city is added with all of its stations after it. Only when no city matches are the
     * areas in cities2 searched, and then only the matching areas are added.
     */
    public List findCitiesByPrefix(String queryString) {
        List cityList = getCityGroups();
        List  cityDatas=new ArrayList();
        for ( Iterator it = cityList.iterator();it.hasNext(); ) {
            City area = (City)it.next();

            if ( area==null ) continue;

            List keywords=area.getKeywords();
            if ( StringUtils.isEmpty(keywords) ) continue;

            for ( Iterator it2 = keywords.iterator();it2.hasNext(); ) {
                String word=(String)it2.next();
                if ( word.startsWith(queryString)) {
                    cityDatas.add(area);
                    cityDatas.addAll(area.getStations());
                    break;
                } // if
            } // for
        } // for

        if (!StringUtils.isEmpty(cityDatas) )
            return cityDatas;
        else {
            for ( Iterator it = cities2.iterator();it.hasNext(); ) {
                Area area = (Area)it.next();
                if ( area==null ) continue;

                List keywords=area.getKeywords();
                if ( StringUtils.isEmpty(keywords) ) continue;

                for ( Iterator it2 = keywords.iterator();it2.hasNext(); ) {
                    String word=(String)it2.next();
                    if ( word.startsWith(queryString)) {
                        cityDatas.add(area);
                        break;
                    } // if
                } // for
            } // for
        } // if
        return cityDatas;

    }

    /**
     * A null or empty keyword returns null, not an empty list. Otherwise only flagged entries with
     * a non-empty keyword are kept, matched as a case-sensitive substring.
     */
    public List searchStationsByKeyword(String keyword) {
        List stations=stationList;
        if ( CodecUtil.isNullOrEmpty(keyword)) return null;

        List matches=new ArrayList();
        for (Iterator it = stations.iterator();it.hasNext(); ) {
            CityEntry entry = (CityEntry)it.next();
            if ( entry==null ) continue;
            
            if ( !entry.isFlagged())
                continue;
            if (CodecUtil.isNullOrEmpty(entry.getKeyword()))
                continue;
            if ((entry.getKeyword()).contains(keyword)) {
                matches.add(entry);
            }
        }
        return matches;
    }

    
    public KeyedImage fetchVerify(final String key) {
        Response resp = context.getRemoteService().invoke("getVerify",new Option("key",key));
        // Returns the verify image on success and null on failure.
        if ( resp.isSuccess() ) return (KeyedImage)resp.getResult();
        else return null;
    }


    /**
     * Writing both the config and memory means getCurrentSelectCity sees the new value right away
     * and after a restart.
     */
    public void setCurrentSelectCity(String cityCode) {
        context.saveSysConfig("current_select_city",cityCode);
        context.put("current_select_city",cityCode);
    }


    public void setVersion(String version) {
        context.saveSysConfig("service_version",version);
    }

	/**
	 * Same dual write as setCurrentSelectCity, read back by getLastLocationCity.
	 */
	public void setLastLocationCity(String city) {
		context.saveSysConfig("last_location_city",city);
		context.put("last_location_city", city);
	}

    /**
     * The remote params are set to mobile and md5(password) before the call, and the call itself
     * passes no options. On a non-null user it returns ""; otherwise it returns the result cast to
     * String, which is null on a success with no user. The params stay set after a failure.
     */
    public String loginWithPassword(String mobile, String password) {
        String pswd=CodecUtil.md5Utf8(password);
        context.saveRemoteParam(mobile,pswd);
        Response resp= context.getRemoteService().invoke("login");
        if ( resp.isSuccess() ) {
            ZuocheUser user = (ZuocheUser) resp.getResult();
            if ( user!=null ) {
                user.setRemark(mobile);
                user.setPassword(pswd);
                user.markUpdated();
                user.flush();
                currentUser=user;
                currentUser.markUpdated();
                currentUser.flush();
                saveUser(user);
                if ( !CodecUtil.isNullOrEmpty(user.getIconUrl()) ) {
                    Bitmap icon = user.getIconBitmap();
                    if ( icon!=null ) {
                        BitmapCache.getInstance().put("user:"+user.getKey().getId(), icon);
                    } // if
                } // if
                return "";
            } // if
        } // if
        return (String)resp.getResult();
    }


    /**
     * Saved and cached without checking the format; getUserColor returns it from memory.
     */
    public void setUserColor(String userColor) {
        context.saveSysConfig("user_color",userColor);
        context.put("user_color",userColor);
    }

    /**
     * Returns the raw result whether or not the call succeeded; neither the stored password nor
     * currentUser is changed.
     */
    public String changePassword(String oldpsd,String newpsd) {
        Response resp=context.getRemoteService().
                invoke("resetPsw", new Option("oldpsw",oldpsd), new Option("newpsw",newpsd));
        return (String)resp.getResult();
    }

    public String requestSmsCode(String mobile,int voiceMark,String key,String value) {
        Response resp= context.getRemoteService().invoke("smsCode",
                new Option("mobile",mobile),
                new Option("voiceMark",voiceMark),
                new Option("verifyNum",key),new Option("verifyKey",value));
        // A failure gives "", and a success gives the server's result string.
        if ( resp.isSuccess() ) return (String)resp.getResult();
        else return "";
    }
    

    /**
     * place must be non-null, because toFullString is called on it; getLastLocationPosition reads
     * the value back.
     */
    public void setLastLocationPosition(Place place) {
        context.saveSysConfig("last_location_position",place.toFullString());
    }

    public String verifyPasswordRecovery(String mobile,int voiceMark,String key,String value) {
        Response resp= context.getRemoteService().invoke("getbackPswVerify",
                new Option("mobile",mobile),
                new Option("voiceMark",voiceMark),
                new Option("verifyNum",key),new Option("verifyKey",value));
        // Same contract as requestSmsCode, but for the "getbackPswVerify" call.
        if ( resp.isSuccess() ) return (String)resp.getResult();
        else return "";
    }
}
