/*
 * Serves user-side data: the user's favourite courses, POIs and plans from the traffic repository,
 * the shared system user, and remote profile edits. It owns the RemoteUserBackend, which in turn
 * registers the ZuocheUser mapper with the app. The backend and serializer reach the app through
 * this manager's package-visible fields.
 */
package com.norsato.zuoche.user.impl;

import com.norsato.tern.ext.AbstractPagedIterator;
import app.value.PagedIterator;
import app.value.QualifiedName;

import com.norsato.mobile.persistence.CursorList;
import com.norsato.mobile.remote.Option;
import com.norsato.mobile.remote.Response;
import com.norsato.zuoche.AppDataManager;
import com.norsato.zuoche.traffic.Course;
import com.norsato.zuoche.traffic.Plannable;
import com.norsato.zuoche.traffic.Poi;
import com.norsato.zuoche.traffic.ZcPlan;
import com.norsato.zuoche.traffic.data.TrafficRepository;
import com.norsato.zuoche.user.UserService;
import com.norsato.zuoche.user.ZuocheUser;

import java.util.ArrayList;
import java.util.List;

public class UserManager implements UserService {


    AppDataManager app;
    RemoteUserBackend backend;

    /**
     * app must be assigned before the backend is created, because the RemoteUserBackend
     * constructor reads manager.app to register the mapper.
     */
    public UserManager(AppDataManager app) {
        this.app = app;
        this.backend = new RemoteUserBackend(this);
    }
    /**
     * Drains every favourite Course, with Integer.MAX_VALUE as the item limit, then closes the
     * cursor. A null cursor gives null rather than an empty list.
     */
    public List getCourses() {
        TrafficRepository ts = (TrafficRepository)app.getService(Plannable.class);
        PagedIterator cur = ts.queryFavorites(Course.class);
        List list = null;
        if (null!=cur) {
            list = AbstractPagedIterator.takeItems(cur, Integer.MAX_VALUE);
            CursorList.closeQuietly(cur);
        }
        return list;
    }
    /**
     * Same flow as getCourses, for favourite POIs.
     */
    public List getPois() {
        TrafficRepository ts = (TrafficRepository)app.getService(Plannable.class);
        PagedIterator cur = ts.queryFavorites(Poi.class);
        List list = null;
        if (null!=cur) {
            list = AbstractPagedIterator.takeItems(cur, Integer.MAX_VALUE);
            CursorList.closeQuietly(cur);
        }
        return list;
    }
    /**
     * Same flow as getCourses, for favourite plans.
     */
    public List getPlans() {
        TrafficRepository ts = (TrafficRepository)app.getService(Plannable.class);
        PagedIterator cur = ts.queryFavorites(ZcPlan.class);
        List list = null;
        if (null!=cur) {
            list = AbstractPagedIterator.takeItems(cur, Integer.MAX_VALUE);
            CursorList.closeQuietly(cur);
        }
        return list;
    }


    /**
     * The home, company and school slots (CommentItems) of the search screens' comment rows.
     * Saved places are favourite POIs, stored without a slot, so there are none; the favourites
     * show as the user's own places.
     */
    public List getCommentItems() {
        // A new empty list on each call, so a caller may add to it without affecting others.
        return new ArrayList();
    }

    /**
     * Looks the system user up by the "android" qualified name and creates it only when the mapper
     * finds none. A new user gets the fixed login name and systemPassword and is flushed; an
     * existing one is returned unchanged.
     */
    public ZuocheUser getOrCreateSystemUser() {

        QualifiedName qname = QualifiedName.create("android", ZuocheUser.class.getSimpleName(), null);
        ZuocheUser u = (ZuocheUser) app.getMapper(ZuocheUser.class).resolve(qname);
        if (null==u) {
            u = new ZuocheUser(backend, qname.getId());
            u.setLoginName("$android@mail.example");
            u.setPassword(ZuocheUser.systemPassword);
            u.flush();
        }
        return u;
    }
    /**
     * Sends nickname, info and address as three named options. Only the response's success flag is
     * returned; no local ZuocheUser is updated here.
     */
    public boolean modifyUserInfo(String nickName,String address,String info) {
            Option o1 = new Option("nick",nickName);
            Option o2 = new Option("info",info);
            Option o3 = new Option("address",address);
            Response response = app.getRemoteService().invoke("modifyUserInfo",o1,o2,o3);
            if(response.isSuccess())
                return true;
            else
                return false;
    }
}
