package com.norsato.zuoche.system.account;

import app.common.util.CacheKeyUtils;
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

// Keeps the visible city lists and registers the mappers for the city types.
public class CityVisibility implements SystemProvider {
    private static final String city_config_visible = "city_visible";
    private static final String city_config_update = "city_update";

    AppDataManager context;
    ZuocheUser currentUser;

    List cities = new ArrayList();
    List cityGroups = new ArrayList();
    List cities2 = new ArrayList();
    List stationList;
    
    public static final Comparator cityComparator = new DescendingTimeComparator( );

    public CityVisibility(AppDataManager appdatamanager) {
        super();
        this.context = appdatamanager;
        AccessorRegistry eventbus = context.getEventBus();
        ProvinceMapper provincemapper = new ProvinceMapper(this);
        eventbus.register(provincemapper, CityEntry.class);
        eventbus.registerName(provincemapper, "");
        KeyedImageMapper keyedimagemapper = new KeyedImageMapper(this);
        eventbus.register(keyedimagemapper, KeyedImage.class);
        eventbus.registerName(keyedimagemapper, "VerifyImage");
        eventbus.register(new CityMapper(this), City.class);
        eventbus.register(new AreaMapper(this), Area.class);
        
        BroadcastState broadcaststate2;
        String stationListString = "";
        //城市可见配置
        broadcaststate2 = context.getSysConfig(city_config_visible);
        if( null == broadcaststate2 ) context.saveSysConfig(city_config_update, CodecUtil.formatIsoBasic( new Date(0)) );
        else stationListString = broadcaststate2.value;
        //按配置取出可见城市
        stationList = CacheKeyUtils.loadEntries( context, CityEntry.class, stationListString );
        
        String cityListString = "";
        //kycity 可见配置
        broadcaststate2 = context.getSysConfig("kycity_visible");
        if( null != broadcaststate2 ) cityListString = broadcaststate2.value;
        //按配置取出可见城市
        cityGroups = CacheKeyUtils.loadEntries( context, City.class, cityListString );
    }
}
