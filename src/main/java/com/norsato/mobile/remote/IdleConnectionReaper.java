/*
 * Background thread that, every 10 seconds until the executor's disabled flag is set, closes
 * expired pooled connections and those idle for over 60 seconds on the executor's connection
 * manager.
 */
package com.norsato.mobile.remote;

import java.util.concurrent.TimeUnit;

//用于关闭闲置的连接线程
class IdleConnectionReaper extends Thread {
    final ConnectionExecutor executor;
    IdleConnectionReaper(ConnectionExecutor connection,String name){
        super(name);
        executor = connection;
    }
    @Override
    public void run() {
        //关闭超时的连接
        while(!executor.disabled) {
            try {
                Thread.sleep(1000*10);//10秒钟检查一次
            }catch (InterruptedException ie){}
            
            // An interrupt only shortens the wait; the cleanup still runs, and the loop ends only
            // when disabled is seen true at the top.
            executor.connManager.closeExpiredConnections();
            executor.connManager.closeIdleConnections(60, TimeUnit.SECONDS);
        }
    }
}
