/*
 * Turns failed and answered remote requests into responses and user notices. onError maps each
 * exception class to an error Response with a negative status and an event code, and shares
 * network state with RetryFilter through the manager's networkAvailableTime. afterReceive marks
 * the network reachable on any reply and reports replies with a nonzero status. lookupCached
 * returns null for every request, so nothing is served from a cache here.
 */
package com.norsato.zuoche;

import app.cache.core.CodecUtil;
import app.serial.stream.BatchWriter;
import app.serial.stream.SerialWriter;

import com.norsato.mobile.remote.Request;
import com.norsato.mobile.remote.Response;
import com.norsato.mobile.remote.ResponseHandler;
import com.norsato.mobile.remote.RemoteClient;
import com.norsato.mobile.remote.Option;
import com.norsato.mobile.remote.RemoteIOException;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;

class RequestErrorHandler implements ResponseHandler {
	final AppDataManager manager;

	RequestErrorHandler(AppDataManager manager) {
		this.manager = manager;
	}

	@Override
	public Response onError(Exception e, Request request) {
		// eventCode stays 0 only for a refused signature whose request does not allow the
		// forbidden notice; zero suppresses the notice in the finally block.
		int eventCode = 0;
		try {
			ZuocheApplication.LOG.debug(e.toString() + " ==>" + request.method + "(" + manager.app.getNetworkType() + ")");
			// Timeouts are tested first because both timeout classes are IOExceptions and would
			// otherwise land in the disconnected branch.
			if ((e instanceof ConnectTimeoutException) || (e instanceof SocketTimeoutException)) {
				eventCode = 2; // 连接超时
				return new Response(request.id, -61440, e.toString()); // 连接超时
			} else if ((e instanceof SocketException) || (e instanceof UnknownHostException) || (e instanceof NoHttpResponseException)
					|| (e instanceof IOException && !(e instanceof FileNotFoundException) && !(e instanceof RemoteIOException))) {
				// A refused signature (403, FileNotFoundException) and a protocol error
				// (RemoteIOException) are IOExceptions too; they take their own branches below.
				// -1 clears the available mark; RetryFilter holds back tasks with flag 4096 until
				// it is positive again.
				manager.networkAvailableTime = -1; // 标记网络已断开
				eventCode = 1; // 断网
				return new Response(request.id, -61440, e.toString());
			} else if (e instanceof FileNotFoundException) {
				if (request.allowsForbiddenNotify()) {
					eventCode = 5;
				}
				return new Response(request.id, -53248, e.toString());
			} else if (e instanceof RemoteIOException) { // 协议错误
				eventCode = 3; // 协议错误
				return new Response(request.id, -61440, e.toString());
			} else {
				// Any other exception: the request is serialized, at most its first 1024 bytes are
				// read as text in the platform charset and logged with the stack trace; if
				// serializing throws, the original exception is logged as an error instead.
				eventCode = 4; // 其他异常
				try {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					SerialWriter serialWriter = new SerialWriter(bos);
					BatchWriter batchWriter = new BatchWriter(manager.eventBus);
					batchWriter.begin(serialWriter);
					batchWriter.addObject(request, RemoteClient.requestSerializer);
					batchWriter.commit();
					byte[] ss = bos.toByteArray();
					bos.close();
					StringBuilder sb = new StringBuilder();
					sb.append("hex stream:");
					if (ss.length > 1024) {
						sb.append(new String(ss, 0, 1024));
					} else {
						sb.append(new String(ss));
					}
					sb.append("\n");
					ZuocheApplication.LOG.debug(CodecUtil.appendStackTrace(e, sb).toString());
				} catch (Exception exc) {
					ZuocheApplication.LOG.error(e.toString(), e);
				}
				return new Response(request.id, -57344, e.toString());
			}
		} finally {
			// Runs after the return value is built; the notice is posted only when an event was
			// chosen, isCurrentExecutor is false, and the request asks for notices.
			if ((eventCode != 0) && ((!manager.taskScheduler.isCurrentExecutor()) && request.shouldNotify())) {
				manager.app.getErrorHandler().postErrorMessage(eventCode);
			}
		}
	}

	@Override
	public Response afterReceive(Response resp, Request request) {
		// Any reply, even one with an error status, counts as proof that the network works.
		manager.onNetworkAvailable(); // 已收到回应，则代表接口已畅通。
		Option[] opts = request.options;
		int size = opts.length;
		if (resp.status != 0) {
			boolean unnotify = false; // 如果出错，则是否会因为配置而不提示
			if (size != 0) {
				// Only the last option is checked, so UNNOTIFY at any other position still lets
				// the message through.
				Option op = opts[size - 1];
				if (op == Option.UNNOTIFY) {
					unnotify = true;
				}
			}
			if (!unnotify) {
				manager.app.getErrorHandler().postMessage(CodecUtil.toString(resp.result));
			}
		}
		return resp;
	}

	@Override
	public Response lookupCached(Request request) {
		return null;
	}
}
