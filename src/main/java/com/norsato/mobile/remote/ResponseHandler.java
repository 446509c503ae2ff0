package com.norsato.mobile.remote;

/**
 * 响应精灵。
 */
public interface ResponseHandler {
    /**
     * 在发送请求前先查找有没有必要的缓存结果，如果有就直接返回缓存结果，而不用再发往远端了。
     * 如果没有缓存记录或不被允许使用缓存，则此返回null值。
     */
    Response lookupCached(Request request);
    /**
     * 在收到返回结果后的附加工作（如写入缓存、对结果进行增强等处理工作)
     */
    Response afterReceive(Response response,Request request);
    /**
     * 在请求错误后的出错处理
     */
    Response onError(Exception e,Request request);
}
