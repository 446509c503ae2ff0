/*
 * Lets the user edit a text, pick any of three social channels and post the text to each chosen
 * one in a single background task. Each channel's choice lives in a BindState object (ids 1, 2,
 * 3). onResume fills these from the session's saved channels, onClick toggles them, and
 * loadDataAndView checks each against its OAuth2User, turning off any whose token has expired and
 * saving the result. On send, setSendingParams builds parallel lists of ShareClient and
 * OAuth2User, then SendTask calls each client in turn. Each client turns its HTTP reply into a
 * result code and shows its own error message; the task's failure handler re-checks bindings when
 * a channel reports an invalid authorization.
 */
package com.norsato.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norsato.R;
import com.norsato.system.OAuth2User;
import com.norsato.mobile.remote.HttpClientFactory;
import com.norsato.ui.app.LoadingTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiShareActivity extends BaseActivity implements TextWatcher,
		View.OnClickListener {
	private static Comparator comparator = new ListOrderComparator();
	/**
	 * Rebuilt by setSendingParams on every send; the client at index i is always paired with the
	 * user at the same index in sendUsers, and SendTask sizes its result array from this list.
	 */
	List sendClients;
	private Button shareButton;
	private Button cancelButton;
	EditText contentEdit;
	private TextView limitText;
	private View limitUnitView;
	private TextView sinaStatus;
	private TextView tencentStatus;
	private TextView renrenStatus;
	List sendUsers;
	private ImageView sinaIcon;
	private ImageView tencentIcon;
	private ImageView renrenIcon;
	private int textGrayColor;
	/**
	 * Taken from the launching intent's "object" extra and must be non-null, since onCreate reads
	 * its text and onSendWeibo copies its channel, picture path and link.
	 */
	private ShareData shareData;
	private BindState sinaBind;
	private BindState tencentBind;
	private BindState renrenBind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multishare);
		// The extra is cast directly, so a caller that passes some other Serializable under
		// "object" gets a ClassCastException here.
		this.shareData = ((ShareData) getIntent().getSerializableExtra(
				"object"));
		this.textGrayColor = getResources().getColor(R.color.text_gray);
		this.contentEdit = ((EditText) findViewById(R.id.txtShareContent));
		this.contentEdit.addTextChangedListener(this);
		this.shareButton = ((Button) findViewById(R.id.btnShare));
		this.shareButton.setOnClickListener(this);
		this.cancelButton = ((Button) findViewById(R.id.btnCancel));
		this.cancelButton.setOnClickListener(this);
		this.limitUnitView = findViewById(R.id.limitTxtUnit);
		this.limitUnitView.setOnClickListener(this);
		this.limitText = ((TextView) findViewById(R.id.txtLimit));
		this.contentEdit.setText(this.shareData.text);

		this.sinaStatus = ((TextView) findViewById(R.id.isBandedSina));
		this.tencentStatus = ((TextView) findViewById(R.id.isBandedTencent));
		this.renrenStatus = ((TextView) findViewById(R.id.isBandedRenren));
		
		((LinearLayout) findViewById(R.id.share_item_sina)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.share_item_tencent)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.share_item_renren)).setOnClickListener(this);
		
		this.sinaIcon = ((ImageView) findViewById(R.id.sinaImage));
		this.tencentIcon = ((ImageView) findViewById(R.id.tencentImage));
		this.renrenIcon = ((ImageView) findViewById(R.id.renrenImage));
		
		// Ids 1, 2 and 3 are the same numbers used by bindshareWay, getOAuth2User,
		// setSendingParams and the saved channel string. All start unbound; onResume, which runs
		// after onCreate, marks the saved ones as bound.
		sinaBind = new BindState(1, false, false);
		tencentBind = new BindState(2, false, false);
		renrenBind = new BindState(3, false, false);

	}
	
	/**
	 * Only sets channels to bound, never back to unbound, and ignores ids other than 1 to 3; an id
	 * listed twice just sets the same flag again.
	 */
	private void bindshareWay(){
		for(Integer wayId : (List<Integer>) this.userSession
				.getBindChannels()){
			
			if((1 ==wayId.intValue())){
				sinaBind.setBind(true);
			} else if((2 == wayId.intValue())){
				tencentBind.setBind(true);
			} else if((3 == wayId.intValue())){
				renrenBind.setBind(true);
			}
		}
	}

	/**
	 * Each channel row flips its flag and saves the new set at once, so the choice survives a trip
	 * to OAuth2Activity and is read back by bindshareWay in onResume.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			finish();
			break;
		case R.id.btnShare:
			onSendWeibo();
			break;
		case R.id.share_item_sina:
			sinaBind.setBind(!sinaBind.bound);
			updateBindedWays();
			if (sinaBind.bound) {
				// Turning a channel on may open the authorization screen, while turning it off
				// only redraws the rows.
				this.shareToOpenPlatform(1);
			} else {
				loadDataAndView();
			}
			break;
		case R.id.share_item_tencent:
			tencentBind.setBind(!tencentBind.bound);
			updateBindedWays();
			if (tencentBind.bound) {
				this.shareToOpenPlatform(2);
			} else {
				loadDataAndView();
			}
			break;
		case R.id.share_item_renren:
			renrenBind.setBind(!renrenBind.bound);
			updateBindedWays();
			if (renrenBind.bound) {
				this.shareToOpenPlatform(3);
			} else {
				loadDataAndView();
			}
			break;
		case R.id.limitTxtUnit:
			// Id 1 is the confirmation alert built in onCreateDialog.
			showDialog(1);
			break;
		}
	}
	
	/**
	 * Builds the ids of bound channels, each followed by a semicolon, in the fixed order 1, 2, 3;
	 * for example sina and renren bound gives "1;3;", and none bound saves an empty string.
	 */
	private void updateBindedWays() {
		String snsWays = new String();
		if (sinaBind.bound) {
			snsWays += sinaBind.channelId + ";";
		}
		if (tencentBind.bound) {
			snsWays += tencentBind.channelId + ";";
		}
		if (renrenBind.bound) {
			snsWays += renrenBind.channelId + ";";
		}
		
		this.userSession.saveBindWays(snsWays);
	}

	/**
	 * With an expired token, starts OAuth2Activity with the channel id as "option" and leaves the
	 * flag set; with a valid token it just redraws. After authorization, onResume re-reads and
	 * re-checks everything.
	 */
	private void shareToOpenPlatform(int platformBindIndex) {
		OAuth2User oauth2User = getOAuth2User(platformBindIndex);
		if (oauth2User.isAccessTokenExpired()) {
			startActivity(new Intent(this, OAuth2Activity.class)
					.putExtra("option", platformBindIndex));
		} else {
			loadDataAndView();
		}
	}
	
	private OAuth2User getOAuth2User(int bindState) {
		
		// Any id other than 1 or 2 maps to "renren", so 0 or 4 would also return the renren user.
		String platform = 1 == bindState ? "sina" : (2 == bindState ? "tencent"
				: "renren");
		return this.userSession.getUserByPlatform(platform);
	}

	private void onSendWeibo() {
		String content = this.contentEdit.getText().toString();
		// Only the text comes from the edit box; the channel id, picture path and link are copied
		// unchanged from the intent's data.
		ShareData share = new ShareData(this.shareData.channelId, content,
				this.shareData.picPath, this.shareData.url);

		// setSendingParams must run before SendTask is built, because the task's constructor sizes
		// its result array from sendClients.
		if (setSendingParams()) {
			new SendTask().execute(new ShareData[] { share });
		}
	}

	protected void onResume() {
		// Bindings are read from the session before loadDataAndView checks tokens and draws the
		// rows, so a channel bound elsewhere shows correctly on return.
		bindshareWay();
		loadDataAndView();
		super.onResume();
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		// The positive button's action comes from DeleteConfirmListener; the negative button
		// passes a null listener, so it only dismisses. Any other id falls back to the base class.
		if (1 == id) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("确认删除")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage("确定要删除这条微博？")
					.setPositiveButton(R.string.ok,
							new DeleteConfirmListener(this))
					.setNegativeButton(R.string.cancel, null);

			dlg = builder.create();
		} else {
			dlg = super.onCreateDialog(id);
		}
		return dlg;
	}

	/**
	 * Runs every selected client on the background side and keeps each client's result code for
	 * onFail.
	 */
	final class SendTask extends LoadingTask<MultiShareActivity.ShareData, Void> {
		private int[] shareResults;
		private MultiShareActivity activity;

		public SendTask() {
			super(MultiShareActivity.this, "发送中...");
			this.activity = MultiShareActivity.this;
			// Relies on sendClients already being filled; with a null list this constructor
			// throws.
			this.shareResults = new int[MultiShareActivity.this.sendClients
					.size()];
		}

		@Override
		protected final Boolean doInBackground(
				MultiShareActivity.ShareData... shares) {
			// Only the first ShareData is used. An empty or null picture path chooses the
			// text-only call for every client.
			MultiShareActivity.ShareData share = shares[0];
			boolean hasPic = !TextUtils.isEmpty(share.picPath);
			boolean result = false;
			// Clients run one after another in list order, so a slow or failing channel delays the
			// rest but does not stop them.
			for (int i = 0; i < this.activity.sendClients.size(); i++) {
				MultiShareActivity.ShareClient client = (MultiShareActivity.ShareClient) this.activity.sendClients
						.get(i);
				int shareResult;
				if (hasPic) {
					shareResult = client.sharePic(
							(OAuth2User) this.activity.sendUsers.get(i),
							share.text, share.url, share.picPath);
				} else {
					shareResult = client.share(
							(OAuth2User) this.activity.sendUsers.get(i),
							share.text, share.url);
				}

				// The returned flag is true when at least one channel returned 0; for example
				// codes {0, 2} give true, {1, 2} give false.
				result |= shareResult == 0;
				this.shareResults[i] = shareResult;
			}
			return Boolean.valueOf(result);
		}

		@Override
		public final void onSuccess() {
			Toast.makeText(this.activity, "发送成功", Toast.LENGTH_LONG).show();
			this.activity.setResult(RESULT_OK);
			this.activity.finish();
		}

		@Override
		public final void onFail() {
			// Scans every stored code: any 2 triggers a redraw that re-checks tokens, and any 1
			// triggers one generic failure toast in addition to the clients' own messages.
			boolean tokenExpired = false;
			boolean errorMessageShow = false;
			int[] arrayOfInt;
			int j = (arrayOfInt = this.shareResults).length;
			for (int i = 0; i < j; i++) {
				int shareResult = arrayOfInt[i];

				if (1 == shareResult) {
					errorMessageShow = true;
				} else if (2 == shareResult) {
					tokenExpired = true;
				}

			}

			if (tokenExpired) {
				this.activity.loadDataAndView();
			}
			if (errorMessageShow) {
				Toast.makeText(this.activity, "发送失败，请稍后再试", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Immutable value passed between screens through the intent and into SendTask.
	 */
	public static final class ShareData implements Serializable {
		public final int channelId;
		public final String text;
		public final String picPath;
		public final String url;

		/**
		 * This form always uses channel 0.
		 */
		public ShareData(String text, String picPath, String url) {
			this.channelId = 0;
			this.text = text;
			this.picPath = picPath;
			this.url = url;
		}

		public ShareData(int channelId, String text, String picPath, String url) {
			this.channelId = channelId;
			this.text = text;
			this.picPath = picPath;
			this.url = url;
		}
	}

	/**
	 * Subclasses build a request in share or sharePic, hand it to execute, and turn the reply into
	 * a result code in handleResponse. share and sharePic run on SendTask's background thread.
	 */
	public static abstract class ShareClient {
		protected Activity activity;

		public ShareClient(Activity activity) {
			this.activity = activity;
		}

		public abstract int share(OAuth2User oauth2User, String msg, String url);

		public abstract int sharePic(OAuth2User oauth2User, String msg,
				String url, String picPath);

		/**
		 * Reads the whole body into memory and decodes it as UTF-8; with no entity,
		 * responseContent stays null. Any exception, including a timeout or a failure inside
		 * handleResponse, makes the result 1.
		 */
		int execute(OAuth2User oauth2User, HttpUriRequest request) {
			try {
				HttpResponse response = new HttpClientFactory(this.activity)
						.createClient(10000, 20000).execute(request);

				int statusCode = response.getStatusLine().getStatusCode();
				HttpEntity entity = response.getEntity();
				String responseContent = null;
				if (entity != null) {
					InputStream inputStream = entity.getContent();
					byte[] buffer = new byte[1024];
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					int len = inputStream.read(buffer);
					while (-1 != len) {
						baos.write(buffer, 0, len);
						len = inputStream.read(buffer);
					}
					responseContent = new String(baos.toByteArray(), "utf-8");
				}

				return handleResponse(oauth2User, responseContent, statusCode);
			} catch (Exception ex) {
			}
			return 1;
		}

		// Result codes: 0 = sent, 1 = failed, 2 = authorization no longer valid
		protected abstract int handleResponse(OAuth2User oauth2User,
				String responseContent, int statusCode);

		/**
		 * Goes through runOnUiThread because the clients are called from doInBackground, off the
		 * UI thread.
		 */
		protected void showErrorMsg(String msg) {
			this.activity.runOnUiThread(new ShowErrorRunnable(this, msg));
		}

		/**
		 * The path is opened from the app's assets, not from the file system. On IOException it
		 * logs and returns null, which both picture senders turn into an error message and result
		 * 1.
		 */
		protected byte[] fileToBytes(String filePath) {
			try {
				InputStream is = this.activity.getAssets().open(filePath);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = is.read(buffer);
				while (-1 != len) {
					bos.write(buffer, 0, len);
					len = is.read(buffer);
				}
				is.close();
				byte[] data = bos.toByteArray();
				bos.close();
				return data;
			} catch (IOException ex) {
				MultiShareActivity.logger.error(ex.toString(), ex);
			}
			return null;
		}
	}

	/**
	 * Posts a feed entry as a form-encoded request; pictures are never sent for this channel.
	 */
	static final class RenrenShareClient extends
			MultiShareActivity.ShareClient {
		public RenrenShareClient(Activity activity) {
			super(activity);
		}

		/**
		 * The access token and message go in the form body together with fixed version, format,
		 * method and name values.
		 */
		public final int share(OAuth2User oauth2User, String msg, String url) {
			HttpPost request = new HttpPost(
					OAuth2Activity.sns(activity, "https://api.renren.com/restserver.do"));
			List params = new ArrayList();
			params.add(new BasicNameValuePair("v", "1.0"));
			params.add(new BasicNameValuePair("access_token", oauth2User
					.getAccessToken()));
			params.add(new BasicNameValuePair("format", "JSON"));
			params.add(new BasicNameValuePair("method", "feed.publishFeed"));
			params.add(new BasicNameValuePair("description", msg));
			params.add(new BasicNameValuePair("url", url));
			params.add(new BasicNameValuePair("name", "示例应用分享"));
			try {
				request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
			}
			return execute(oauth2User, request);
		}

		// Pictures are not uploaded to Renren; only the text and link are shared
		public final int sharePic(OAuth2User oauth2User, String msg,
				String url, String picPath) {
			return share(oauth2User, msg, url);
		}

		/**
		 * Success needs a positive post_id. If post_id is missing, the reply is treated as an
		 * error object. A post_id of 0 or less, or a reply that is not JSON, gives 1.
		 */
		public final int handleResponse(OAuth2User oauth2User,
				String responseContent, int statusCode) {
			try {
				JSONObject json = new JSONObject(responseContent);
				try {
					if (json.getInt("post_id") > 0) {
						return 0;
					}
				} catch (Exception ex) {
					// If error_code or error_msg is also missing, the JSONException thrown here is
					// caught by the outer handler, which logs and returns 1.
					return onError(oauth2User, json.getInt("error_code"),
							"人人网:" + json.getString("error_msg"),
							responseContent);
				}
			} catch (JSONException e) {
				MultiShareActivity.logger.warn("分析人人返回值出错:" + responseContent);
			}
			return 1;
		}

		/**
		 * Only code 202 clears the stored tokens, persists that, and returns 2. Code 1 gets its
		 * own message but returns 1, and any other code shows the service's own message with a
		 * prefix and logs the reply.
		 */
		private int onError(OAuth2User oauth2User, int errorCode,
				String defaultMsg, String errBody) {
			String errMsg = null;
			int shareResult = 1;
			if (202 == errorCode) {
				oauth2User.setTokens(null, 0L, null, 0L);
				oauth2User.touchTimestamp();
				oauth2User.flush();
				errMsg = "人人网授权已无效，需重新验证";
				shareResult = 2;
			} else if (1 == errorCode) {
				errMsg = "你刚刚已经发送过相似内容了哦";
			}

			if (null == errMsg) {
				MultiShareActivity.logger.warn("未能处理的人人网错误：" + errBody);
				errMsg = defaultMsg;
			}
			showErrorMsg(errMsg);
			return shareResult;
		}
	}

	/**
	 * Posts a status, as a form-encoded request for text or as a multipart upload when a picture
	 * is given.
	 */
	static final class SinaShareClient extends
			MultiShareActivity.ShareClient {
		public SinaShareClient(Activity activity) {
			super(activity);
		}

		public final int share(OAuth2User oauth2User, String msg, String url) {
			HttpPost request = new HttpPost(
					OAuth2Activity.sns(activity, "https://api.weibo.com/2/statuses/update.json"));
			List params = new ArrayList();
			params.add(new BasicNameValuePair("access_token", oauth2User
					.getAccessToken()));
			// The link is appended after a space; for example msg "hi" and url "u" send "hi u".
			params.add(new BasicNameValuePair("status", msg + " " + url));
			try {
				request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
			}
			return execute(oauth2User, request);
		}

		public final int sharePic(OAuth2User oauth2User, String msg,
				String url, String picPath) {
			HttpPost request = new HttpPost(
					OAuth2Activity.sns(activity, "https://upload.api.weibo.com/2/statuses/upload.json"));
			MultipartEntity entity = new MultipartEntity();
			try {
				entity.addPart("access_token",
						new StringBody(oauth2User.getAccessToken()));
				entity.addPart(
						"status",
						new StringBody(msg + " " + url, Charset
								.forName("utf-8")));
			} catch (UnsupportedEncodingException e) {
			}
			byte[] data = fileToBytes(picPath);
			if (data == null) {
				showErrorMsg("读取图片失败，无法发送");
				return 1;
			}
			// The picture part gets an empty file name. It is read only after the text parts, so a
			// missing asset aborts with result 1 before any request is made.
			entity.addPart("pic", new ByteArrayBody(data, ""));
			request.setEntity(entity);
			return execute(oauth2User, request);
		}

		/**
		 * Only HTTP 200 counts as sent. A failure to read the nickname is logged but still returns
		 * 0. A non-200 reply that is not JSON, or that has no error_code, returns 1.
		 */
		protected final int handleResponse(OAuth2User oauth2User,
				String responseContent, int statusCode) {
			int shareResult;
			if (200 == statusCode) {
				shareResult = 0;
				// The screen name is filled from the reply's "user" object only when none is
				// stored yet, and the user is then saved.
				if (TextUtils.isEmpty(oauth2User.getScreenName())) {
					try {
						JSONObject json = new JSONObject(responseContent)
								.getJSONObject("user");
						oauth2User.setScreenName(json.getString("screen_name"));
						oauth2User.touchTimestamp();
						oauth2User.flush();
					} catch (JSONException e) {
						MultiShareActivity.logger.warn("读取昵称出错:"
								+ responseContent);
					}
				}
			} else {
				try {
					JSONObject json = new JSONObject(responseContent);
					shareResult = onError(oauth2User,
							json.getInt("error_code"), responseContent);
				} catch (JSONException e) {
					shareResult = 1;
					MultiShareActivity.logger.warn("无法分析错误信息:"
							+ responseContent);
				}
			}
			return shareResult;
		}

		/**
		 * Only codes 21327 and 21332 clear and persist the tokens and return 2. The other listed
		 * codes show their own message and return 1, and any unlisted code shows a default message
		 * and logs the body.
		 */
		private int onError(OAuth2User oauth2User, int errorCode,
				String errBody) {
			String errorMsg = null;
			int shareResult = 1;
			if ((20012 == errorCode) || (20013 == errorCode)) {
				errorMsg = "输入文字太长了，请检查";
			} else if (20016 == errorCode) {
				errorMsg = "发微博太多啦，休息一会儿吧";
			} else if ((20017 == errorCode) || (20019 == errorCode)) {
				errorMsg = "你刚刚已经发送过相似内容了哦";
			} else if ((21327 == errorCode) || (21332 == errorCode)) {
				oauth2User.setTokens(null, 0L, null, 0L);
				oauth2User.touchTimestamp();
				oauth2User.flush();
				errorMsg = "新浪微博授权已无效，需重新验证";
				shareResult = 2;
			}
			if (errorMsg == null) {
				errorMsg = "新浪微博发送失败，请稍后重试";
				MultiShareActivity.logger.warn("未能处理的新浪微博错误：" + errBody);
			}

			showErrorMsg(errorMsg);
			return shareResult;
		}
	}

	/**
	 * Posts to the service with the app key, access token and openid in every request,
	 * form-encoded for text or multipart with a picture.
	 */
	static final class TencentShareClient extends
			MultiShareActivity.ShareClient {
		public TencentShareClient(Activity activity) {
			super(activity);
		}

		public final int share(OAuth2User oauth2User, String msg, String url) {
			HttpPost request = new HttpPost(OAuth2Activity.sns(activity, "https://open.t.qq.com/api/t/add"));
			List params = new ArrayList();
			params.add(new BasicNameValuePair("format", "json"));
			params.add(new BasicNameValuePair("content", msg + " " + url));
			params.add(new BasicNameValuePair("oauth_consumer_key", "YOUR_TENCENT_APP_KEY"));
			params.add(new BasicNameValuePair("access_token", oauth2User
					.getAccessToken()));
			params.add(new BasicNameValuePair("openid", oauth2User
					.getOpenId()));
			params.add(new BasicNameValuePair("oauth_version", "2.a"));
			try {
				request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
			}
			return execute(oauth2User, request);
		}

		public final int sharePic(OAuth2User oauth2User, String msg,
				String url, String picPath) {
			HttpPost request = new HttpPost(OAuth2Activity.sns(activity, "https://open.t.qq.com/api/t/add_pic"));
			MultipartEntity multiEntity = new MultipartEntity();
			try {
				multiEntity.addPart("format", new StringBody("json"));
				multiEntity.addPart("content", new StringBody(msg+" "+url, Charset
						.forName("utf-8")));
				multiEntity.addPart("oauth_consumer_key",
						new StringBody("YOUR_TENCENT_APP_KEY"));
				multiEntity.addPart("access_token",
						new StringBody(oauth2User.getAccessToken()));
				multiEntity.addPart("openid",
						new StringBody(oauth2User.getOpenId()));
				multiEntity.addPart("oauth_version", new StringBody("2.a"));

			} catch (UnsupportedEncodingException e) {
			}
			byte[] data = fileToBytes(picPath);
			if (data == null) {
				showErrorMsg("读取图片失败，无法发送");
				return 1;
			}
			multiEntity.addPart("pic", new ByteArrayBody(data, ""));
			request.setEntity(multiEntity);
			return execute(oauth2User, request);
		}

		/**
		 * Success requires both ret and errcode to be 0; for example ret 0 with errcode 13 still
		 * goes to onError. A reply that is not JSON, or lacks either field, returns 1.
		 */
		public final int handleResponse(OAuth2User oauth2User,
				String responseContent, int statusCode) {
			try {
				JSONObject json = new JSONObject(responseContent);
				int ret = json.getInt("ret");
				int errorCode = json.getInt("errcode");
				int shareResult = (ret == 0) && (errorCode == 0) ? 0
						: onError(oauth2User, ret, errorCode, responseContent);
				return shareResult;
			} catch (JSONException e) {
				MultiShareActivity.logger.warn("分析腾讯返回值出错:" + responseContent);
			}
			return 1;
		}

		/**
		 * Any ret of 3 returns 2 and shows the re-authorize message, but tokens are cleared only
		 * for errcode 36, 38, 40 or 41; ret 3 with errcode 37 returns 2 yet keeps the tokens. ret
		 * 4 and 5 map some codes to messages and return 1. Everything else shows a default message
		 * and logs.
		 */
		private int onError(OAuth2User oauth2User, int ret, int errorCode,
				String errBody) {
			String errMsg = null;
			int shareResult = 1;
			if (3 == ret) {
				if ((36 == errorCode) || (38 == errorCode)
						|| (40 == errorCode) || (41 == errorCode)) {
					oauth2User.setTokens(null, 0L, null, 0L);
					oauth2User.touchTimestamp();
					oauth2User.flush();
				}
				errMsg = "腾讯微博授权已无效，需重新验证";
				shareResult = 2;
			} else if (4 == ret) {
				if ((4 == errorCode) || (9 == errorCode)) {
					errMsg = "微博内容不合法，请检查";
				} else if (8 == errorCode) {
					errMsg = "输入文字太长了，请检查";
				} else if (13 == errorCode) {
					errMsg = "你刚刚已经发送过相似内容了哦";
				}
			} else if (5 == ret) {
				if (14 == errorCode) {
					errMsg = "账号未进行实名认证";
				} else if (67 == errorCode) {
					errMsg = "你刚刚已经发送过相似内容了哦";
				}
			}

			if (null == errMsg) {
				errMsg = "腾讯微博发送失败，请稍后重试";
				MultiShareActivity.logger.warn("未能处理的腾讯微博错误：" + errBody);
			}
			showErrorMsg(errMsg);
			return shareResult;
		}
	}

	/**
	 * Channel id is fixed; bound is read directly by the activity and changed through setBind.
	 */
	public static final class BindState implements Serializable {
		public final int channelId;
		public boolean bound;
		private boolean pending;

		public final void setBind(boolean bound) {
			this.bound = bound;
		}

		public BindState(int channelId, boolean bound, boolean pending) {
			this.channelId = channelId;
			this.bound = bound;
			this.pending = pending;
		}
	}

	public void afterTextChanged(Editable s) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * Counts the whole field's length, not the changed range, against a 140-character limit. For
	 * example 150 characters show 10 in red with sharing disabled, 100 show 40 with sharing
	 * enabled, and an empty field shows 140 with sharing disabled.
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		int len = this.contentEdit.getText().toString().length();
		int lastNum;
		if (len > 140) {
			lastNum = len - 140;
			// The enabled check makes colors change only when the state flips, not on every
			// keystroke.
			if (this.shareButton.isEnabled()) {
				this.shareButton.setEnabled(false);
				this.shareButton.setTextColor(Color.WHITE);
				this.limitText.setTextColor(Color.RED);
			}
		} else {
			if (len > 0) {
				lastNum = 140 - len;
				if (!this.shareButton.isEnabled()) {
					this.shareButton.setEnabled(true);
					this.shareButton.setTextColor(Color.BLACK);
					this.limitText.setTextColor(this.textGrayColor);
				}

			} else {
				lastNum = 140;
				if (this.shareButton.isEnabled()) {
					this.shareButton.setTextColor(Color.WHITE);
					this.shareButton.setEnabled(false);
				}
			}
		}

		this.limitText.setText(String.valueOf(lastNum));
	}

	/**
	 * Adds clients in the fixed order sina, tencent, renren, paired index by index with their
	 * users. With nothing bound it shows a toast and returns false, so no task starts.
	 */
	private boolean setSendingParams() {
		this.sendClients = new ArrayList();
		this.sendUsers = new ArrayList();

		if (sinaBind.bound) {
			this.sendClients.add(new SinaShareClient(this));
			OAuth2User userSina = getOAuth2User(1);
			this.sendUsers.add(userSina);
		}
		if (tencentBind.bound) {
			this.sendClients.add(new TencentShareClient(this));
			OAuth2User userTencent = getOAuth2User(2);
			this.sendUsers.add(userTencent);
		}
		if (renrenBind.bound) {
			this.sendClients.add(new RenrenShareClient(this));
			OAuth2User userRenren = getOAuth2User(3);
			this.sendUsers.add(userRenren);
		}
			
		if (this.sendClients.size() == 0) {
			Toast.makeText(this, "请先绑定至少一个分享渠道", Toast.LENGTH_LONG).show();
			return false;
		}

		return true;
	}

	/**
	 * For each channel: bound with a valid token shows the bound icon and status; bound but
	 * expired is switched off and its name added to a list; unbound shows the unbound state. One
	 * toast then names every expired channel together, each followed by a slash.
	 */
	private void loadDataAndView() {
		boolean isOutOfDate = false;
		String name = new String();
		if (this.sinaBind.bound) {
			this.sinaIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.share_icon_sina_banded));
			OAuth2User oauth2USer = getOAuth2User(1);
			if (!oauth2USer.isAccessTokenExpired()) {
				this.sinaStatus.setText("已绑定");
			} else {
				this.sinaBind.setBind(false);
				isOutOfDate = true;
				name = name + "新浪微博／";
				this.sinaStatus.setText("未绑定");
				this.sinaIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.share_icon_sina_unbanded));
			}
		} else {
			this.sinaStatus.setText("未绑定");
			this.sinaIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.share_icon_sina_unbanded));
		}

		if (this.tencentBind.bound) {
			this.tencentIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.share_icon_tencent_banded));
			OAuth2User oauth2USer = getOAuth2User(2);
			if (!oauth2USer.isAccessTokenExpired()) {
				this.tencentStatus.setText("已绑定");
			} else {
				this.tencentBind.setBind(false);
				if (!isOutOfDate)
					isOutOfDate = true;

				name = name + "腾讯微博／";
				this.tencentStatus.setText("未绑定");
				this.tencentIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.share_icon_tencent_unbanded));
			}
		} else {
			this.tencentStatus.setText("未绑定");
			this.tencentIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.share_icon_tencent_unbanded));
		}

		if (this.renrenBind.bound) {
			OAuth2User oauth2USer = getOAuth2User(3);
			this.renrenIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.share_icon_renren_banded));
			if (oauth2USer.isAccessTokenExpired()) {
				this.renrenBind.setBind(false);
				if (!isOutOfDate)
					isOutOfDate = true;

				name = name + "人人网／";
				this.renrenStatus.setText("未绑定");
				this.renrenIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.share_icon_renren_unbanded));
			} else {
				this.renrenStatus.setText("已绑定");
			}
		} else {
			this.renrenIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.share_icon_renren_unbanded));
			this.renrenStatus.setText("未绑定");
		}

		if (isOutOfDate) {
			Toast.makeText(this, name + "认证授权失效，未成功绑定，请重新认证授权", Toast.LENGTH_LONG).show();
		}
		
		// Saving at the end makes channels switched off here for expired tokens drop out of the
		// stored channel string, so bindshareWay will not restore them on the next resume.
		updateBindedWays();
	}
}
