/*
 * Immutable result of a call: status 0 means success, any other value failure. The id given to the
 * constructor is not kept.
 */
package com.norsato.mobile.remote;

/**
 * 远端响应
 */
public class Response {
    final public int status;
    final public Object result;
    
    public Response(int id,int status,Object result){
        this.status = status;
        this.result = result;
    }
    public boolean isSuccess(){
        return status == 0;
    }
    public Object getResult() {
        return result;
    }
}
