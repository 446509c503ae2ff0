/*
 * Named value attached to a request and written as a property by RequestSerializer. The two
 * constants are matched by identity in Request, so an equal copy does not count.
 */
package com.norsato.mobile.remote;

public class Option {
    /**
     * 控制客户点是否要因为远端请求事件发生通知处理任务
     */
    final public static Option UNNOTIFY = new Option("unnotify",1);
    /**
     * 用于控制是否允许禁止处理。
     */
    final public static Option UNNOTIFY_FORBIDDEN = new Option("unnotify_forbidden",1);

    final public String name;
    final public Object value;
    public Option(String name,Object value) {
        this.name = name;
        this.value = value;
    }
}
