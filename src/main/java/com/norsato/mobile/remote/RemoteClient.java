/*
 * Entry point for remote calls: invoke, submit and poll each number a Request, ask the handler for
 * a cached Response, and otherwise send a RequestTransfer through the ConnectionExecutor, decode
 * the reply with ResponseDeserializer and pass it to the handler's afterReceive. An exception from
 * the send or decode step goes to the handler's onError, and a null from it becomes a -57344
 * Response. The three differ only in the executor call and, for poll, a fixed method name and
 * timeout value.
 */
package com.norsato.mobile.remote;

import java.util.concurrent.atomic.AtomicInteger;

import app.store.TempFileWriter;
import app.value.Accessor;
import app.value.AccessorRegistry;
import app.cache.core.CodecUtil;

public class RemoteClient {
    /**
     * 缺省的无响应处理
     */
    final public static ResponseHandler defaultHandler = new DefaultResponseHandler();
    final public static Accessor requestSerializer = new RequestSerializer();
    /**
     * Replaced through setHandler, where null restores defaultHandler; setHandler returns the
     * previous handler so a caller can put it back.
     */
    ResponseHandler handler = defaultHandler;
    
    final AccessorRegistry registry;
    final ConnectionExecutor connection;
    /**
     * Ids start at 1 for each client and are shared by all three call kinds; the atomic increment
     * keeps them distinct across threads, and a cache hit still uses one up.
     */
    final AtomicInteger idCounter;

    public RemoteClient(AccessorRegistry registry, ConnectionExecutor connection,TempFileWriter tempFileWriter) {
        this.registry = registry;
        this.connection = connection;
        this.idCounter = new AtomicInteger();
    }
    
    public AccessorRegistry getRegistry(){
        return registry;
    }
    public ResponseHandler setHandler(ResponseHandler h) {
        ResponseHandler r = this.handler;
        this.handler = h!=null?h:defaultHandler;
        return r;
    }
    public Response invoke(String method,Option...options) {
        int id = idCounter.incrementAndGet();
        Request request = new Request(id,method,options);

        Response res = handler.lookupCached(request);
        if (res!=null) return res;

        //查找失败，则直连
        RequestTransfer e = new RequestTransfer(this, request);
        try {
            connection.postService(e);
            // decoder is set only by RequestTransfer.readFrom; if the reply was never read it is
            // still null, and the resulting NullPointerException takes the same error path.
            res = (Response) e.decoder.toObject(new ResponseDeserializer(this));//反装配，返回值是解释后的结果
            return handler.afterReceive(res,request);
        }catch (Exception ex){
            CodecUtil.log.error(ex.toString(),ex);
            // Failures are logged here and again in DefaultResponseHandler, so with the default
            // handler each one is logged twice.
            res = handler.onError(ex,request);
            if(res==null) {
                res = new Response(request.id, -57344,ex.toString());
            }
            return res;
        }
    }
    public Response submit(String method,Option...options) {
        int id = idCounter.incrementAndGet();
        Request request = new Request(id,method,options);

        Response res = handler.lookupCached(request);
        if (res!=null) return res;

        RequestTransfer e = new RequestTransfer(this, request);
        try {
            // Same flow as invoke but sent with postTouch, and failures are not logged here.
            connection.postTouch(e);
            res = (Response) e.decoder.toObject(new ResponseDeserializer(this));//反装配，返回值是解释后的结果
            return handler.afterReceive(res, request);
        }catch (Exception ex) {
            res = handler.onError(ex, request);
            if(res==null) {
                res = new Response(request.id, -57344, ex.toString());
            }
        }
        return res;
    }
    public Response poll(boolean reuse, Option... options){
        int id = idCounter.incrementAndGet();
        // poll always sends the method name "poll".
        Request request = new Request(id,"poll",options);

        // A reused poll passes 180000 instead of 60000 as the executor's timeout argument; the
        // argument before it is always 0.
        int connectionTimeout = reuse?180000:60000;
        Response res = handler.lookupCached(request);
        if (res!=null) return res;

        RequestTransfer e = new RequestTransfer(this, request);
        try {
            this.connection.poll(e,0,connectionTimeout);
            res = (Response) e.decoder.toObject(new ResponseDeserializer(this));//反装配，返回值是解释后的结果
            return handler.afterReceive(res, request);
        }catch (Exception ex) {
            res = handler.onError(ex, request);
            if(res==null) {
                res = new Response(request.id,-57344,ex.toString());
            }
        }
        return res;
    }
}
