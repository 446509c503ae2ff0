/*
 * Turns a method name and Params into a Request, serializes it through the shared
 * AccessorRegistry, sends it over HttpTransport and maps the decoded reply into a Response. invoke
 * posts to the service URI, send posts to the download URI, and download streams the body straight
 * into the FileCache. Failures never escape invoke or send: they go to the current
 * ResponseHandler, and a fallback error Response is built when the handler returns null. Request
 * ids for all three calls come from one synchronized counter.
 */
package com.norsato.mobile.remote;

import app.cache.core.CodecUtil;

import com.norsato.FileCache;
import app.value.Accessor;
import app.value.AccessorRegistry;
import app.value.ScalarType;
import app.value.RecordType;
import app.value.EntityType;
import app.value.Variant;
import app.serial.stream.BatchWriter;
import app.serial.stream.ObjectDecoder;
import app.serial.stream.ObjectNode;
import app.serial.stream.SerialReader;
import app.serial.stream.SerialWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.http.NoHttpResponseException;

/**
 * 远程调用
 */
public final class RemoteCaller {

	/**
	 * Static and shared by every instance; it writes _id, _method and each option into the
	 * outgoing record.
	 */
	public static final Accessor requestMapper = new RequestMapper();

	private static ResponseHandler defaultHandler = new DefaultResponseHandler();

	/**
	 * Never null, because setHandler puts back the shared default when given null. setHandler
	 * returns the previous handler so a caller can restore it.
	 */
	ResponseHandler handler = defaultHandler;

	/** 编码注册表 */
	final AccessorRegistry registry;
	
	private HttpTransport transport;
	
	FileCache fileStore;
	
	public RemoteCaller(AccessorRegistry registry, 
			HttpTransport transport, FileCache fileStore) {
		this.registry = registry;
		this.transport = transport;
		this.fileStore = fileStore;
	}

	public final ResponseHandler setHandler(ResponseHandler handler) {
		ResponseHandler old = this.handler;
		this.handler = handler == null ? defaultHandler : handler;
		return old;
	}

	/**
	 * afterReceive runs only on a reply that decoded and mapped without error. Any exception,
	 * including a missing mapper, goes to onError, and its result is returned, or a fallback
	 * Response with the request id and the exception text if that result is null.
	 */
	private Response invokeRequest(Request request) {
		Response ret = null;
		ResponseCallback callback = new ResponseCallback(request);
		try {
			transport.postToService(callback);
			ret = (Response) callback.response
					.toObject(new ResponseMapper());
			ret = handler.afterReceive(ret, request);
		} catch (Exception e) {
			CodecUtil.log.error(e.toString(), e);
			ret = handler.onError(e, request);
			if (ret == null) {
				ret = new Response(request.id, -57344,
						e.toString());
			}
		}
		return ret;
	}

	/**
	 * 发送请求，远程服务器给出服务结果
	 * @param method
	 * @param params
	 * @return
	 */
	public final Response invoke(String method, Param... params) {
		Request request = new Request(nextRequestId(), method, params);
		return invokeRequest(request);
	}

	/** 请求计数器 */
	private volatile int requestCounter;

	/**
	 * Synchronized so that concurrent calls get distinct ids, starting at 1. Past
	 * Integer.MAX_VALUE the int wraps to negative values.
	 */
	private synchronized int nextRequestId() {
		return ++requestCounter;
	}
	
	/**
	 * 下载服务端文件保存到本地
	 * @param id
	 * @param localPath
	 * @param anyFile
	 * @return 是否成功
	 */
	public final boolean download(String id, String localPath,
			boolean anyFile) {
		// With anyFile set, a cached file that isStale reports as current ends the call with no
		// request. Otherwise the local file's modification time is sent as lastModified, or null
		// when lastModified() returns zero or less.
		if (anyFile && !fileStore.isStale(localPath))
			return true;
		long lastModified = fileStore.getFile(localPath)
				.lastModified();
		Date date = lastModified > 0 ? new Date(lastModified) : null;
		Request request = new Request(nextRequestId(), "download",
				Param.of("id", id), Param.of("lastModified", date));
		DownloadCallback callback = new DownloadCallback(request, localPath);
		try {
			// An empty 200 body, caught by the peek in postToService, arrives here as
			// NoHttpResponseException and is recorded as an empty file. Any other failure only
			// goes to onError, and the method returns false.
			transport.postToService(callback);
			return true;
		} catch (NoHttpResponseException e) {
			// 记录为空文件
			return callback.writeEmptyFile();
		} catch (Exception e) {
			// 拉取错误、不记录
			handler.onError(e, request);
		}
		return false;
	}

	public final Response send(String method, Param... params) {
		Request request = new Request(nextRequestId(), method, params);
		return sendRequest(request);
	}

	/**
	 * Follows the same flow as invokeRequest, but through postToDownload.
	 */
	private Response sendRequest(Request request) {
		Response ret = null;
		ResponseCallback callback = new ResponseCallback(request);
		try {
			transport.postToDownload(callback);
			ret = (Response) callback.response
					.toObject(new ResponseMapper());
			ret = handler.afterReceive(ret, request);
		} catch (Exception e) {
			CodecUtil.log.error(e.toString(), e);
			ret = handler.onError(e, request);
			if (ret == null) {
				ret = new Response(request.id, -57344,
						e.toString());
			}
		}
		return ret;
	}

	/**
	 * 响应处理
	 * 
	 */
	final class ResponseCallback implements HttpTransport.StreamCallback {

		private Request request;

		/**
		 * Set by readFrom; the callers read it only after the transport returns normally.
		 */
		ObjectDecoder response;

		ResponseCallback(Request request) {
			this.request = request;
		}

		@Override
		public final void writeTo(OutputStream out) throws IOException {
			// Frames the request as a batch holding one object, encoded by requestMapper.
			SerialWriter target = new SerialWriter(out);
			BatchWriter writer = new BatchWriter(registry);
			writer.begin(target);
			writer.addObject(request, requestMapper);
			writer.commit();
		}

		@Override
		public final void readFrom(InputStream source) throws IOException {
			SerialReader reader = new SerialReader(source);
			response = new ObjectDecoder(registry);
			response.readFrom(reader);
		}
	}

	/**
	 * 下载处理
	 */
	final class DownloadCallback implements HttpTransport.StreamCallback {

		private Request request;

		private String localPath;

		private RemoteCaller owner = RemoteCaller.this;

		DownloadCallback(Request request, String localPath) {
			this.request = request;
			this.localPath = localPath;
		}

		@Override
		public final void writeTo(OutputStream out) throws IOException {
			SerialWriter target = new SerialWriter(out);
			BatchWriter writer = new BatchWriter(owner.registry);
			writer.begin(target);
			writer.addObject(request, requestMapper);
			writer.commit();
		}

		@Override
		public final void readFrom(InputStream source) throws IOException {
			// The decoded response stream goes to the FileCache unchanged.
			owner.fileStore.saveStream(localPath, source);
		}

		/**
		 * 记录空文件
		 * 
		 * @return
		 */
		final boolean writeEmptyFile() {
			// Passes a null stream to saveStream to record an empty file. A failure there is
			// reported to onError and yields false.
			try {
				owner.fileStore.saveStream(localPath,
						(InputStream) null);
				return true;
			} catch (Exception ignore) {
				owner.handler.onError(ignore, request);
			}
			return false;
		}
	}

	/**
	 * Decodes only, since writeValue does nothing. readValue builds a Response from the id, status
	 * and result fields and turns mapped results into objects through the registry by record name.
	 */
	final class ResponseMapper implements Accessor {

		private RemoteCaller owner = RemoteCaller.this;

		@Override
		public final void writeValue(Object obj, EntityType toScope) {
		}

		@Override
		public final Object readValue(EntityType scope) {
			// A single mapped result is decoded by the accessor registered under its metadata
			// name. A missing accessor throws NoSuchElementException, which invokeRequest turns
			// into an onError result.
			Object result = scope.get("result").getObject();
			if (result instanceof ObjectNode) {
				ObjectNode onode = (ObjectNode) result;
				Accessor mapper = owner.registry.findByName(onode
						.getMetadata().getName());
				if (mapper == null) {
					throw new NoSuchElementException("没有合适的映射器：" + onode.getMetadata());
				}
				result = mapper.readValue(onode);
			} else if (result != null) {
				Class<?> clazz = result.getClass();
				// An array becomes a List of the same length. Null entries and null-valued
				// Variants stay null, MAPPED entries are decoded through the registry, and other
				// entries are unwrapped. An empty array becomes an immutable empty list, and a
				// result that is not an array passes through unchanged.
				if (clazz.isArray()) {
					// An array result must be an Object[] of Variant; anything else throws
					// ClassCastException.
					Object[] array = (Object[]) result;
					if (array.length > 0) {
						List<Object> list = new ArrayList<Object>(array.length);
						for (int i = 0; i < array.length; i++) {
							Variant value = (Variant) array[i];
							if (value == null || value.isNull()) {
								list.add(null);
							} else {
								if (value.getType() == ScalarType.MAPPED) {
									ObjectNode v = (ObjectNode) value
											.getObject();
									Accessor mapper = owner.registry
											.findByName(v.getMetadata().getName());
									if (mapper == null) {
										throw new NoSuchElementException(
												"没有合适的映射器：" + v.getMetadata());
									}
									list.add(mapper.readValue(v));
								} else {
									list.add(value.getObject());
								}
							}
						}
						result = list;
					} else {
						result = Collections.emptyList();
					}
				}
			}

			Response ret = new Response(scope.get("id").getInt(),
					scope.get("status").getInt(), result);
			return ret;
		}

		@Override
		public final RecordType getMetadata() {
			return null;
		}
	}
}
