/*
 * One call: its id, method name and options. The notify checks look only at the last option,
 * compared by identity with the Option and Param constants.
 */
package com.norsato.mobile.remote;

public class Request {
    final public int id;
    final public String method;
    //最后一个“参数”表示是否要通知回调监听者，默认是通知
    final public Option[] options;
    public Request(int id,String method,Option... options) {
        this.id = id;this.method = method;this.options = options;
    }
    /**
     * Example: options (UNNOTIFY, x) still notify because only x is checked; no options at all
     * also means notify.
     */
    public boolean shouldNotify(){
        int len = options.length;
        return len==0 || (options[len-1]!=Option.UNNOTIFY && options[len-1]!=Param.UNNOTIFY);
    }
    public boolean allowsForbiddenNotify(){
        int len = options.length;
        return len==0 || (options[len-1]!=Option.UNNOTIFY_FORBIDDEN && options[len-1]!=Param.UNNOTIFY_FORBIDDEN);
    }
}
