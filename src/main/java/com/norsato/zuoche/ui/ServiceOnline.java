/*
 * An Android activity for an online customer-service chat. onCreate sets the layout, then initView
 * binds the views and click handlers, and initData loads recent chats from the message service.
 * initData splits those chats at the first record that marks an ended consultation, a satisfaction
 * survey or a survey prompt: earlier records fill the list, and the rest become history that a
 * button can reveal. Incoming messages arrive through onNewIntent and through a local receiver for
 * "new_consult", registered in onResume and released in onDestroy. Outgoing text and images are
 * appended to the adapter's list and handed to background send or upload tasks.
 */
package com.norsato.zuoche.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.util.CommonUtils;
import com.norsato.util.StringUtils;
import app.common.text.util.CacheKeyUtils;
import app.cache.core.CodecUtil;

import com.norsato.R;
import com.norsato.scaleView.GestureImageView;
import com.norsato.ui.app.AppUtils;
import com.norsato.ui.app.AutoScrollListView;
import com.norsato.ui.app.ClearEditText;
import com.norsato.ui.myview.AlertDialogHelper;
import com.norsato.ui.myview.PhotoChooserDialog;
import com.norsato.ui.myview.ScoreDialog;
import com.norsato.ui.myview.ContextMenuPopup;
import com.norsato.zuoche.message.ChatRecord;
import com.norsato.zuoche.message.service.MessageServiceImpl;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.ui.base.BaseActivity;
import com.norsato.zuoche.user.ZuocheUser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 在线客服
 */
public class ServiceOnline extends BaseActivity implements View.OnClickListener {

    /**
     * Obtained in initData, which onCreate runs before onResume, so it is set before onResume
     * registers the receiver with it.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Guards the receiver: onResume registers it only when false, and onDestroy unregisters it
     * only when true, so repeated resumes never register it twice.
     */
    private boolean receiverRegistered4 = false;
    TextView showHistoryButton;//查看历史记录按钮
    AutoScrollListView chatList;
    private TextView sendButton;
    View optionView;//底部选项面板
    View headerView8;//列表头
    View chatView;//聊天面板
    View loadingHeader;//刷新视图
    private ViewGroup loadingGroup;
    ImageView loadingImage;
    private ImageView addButton;//加号按钮（添加图片）
    private ImageButton backButton10;
    TextView reconnectButton;//继续咨询
    ClearEditText editContent;
    ContextMenuPopup menu;//长按弹出菜单
    Animation loadingAnimation;
    String cameraImagePath;
    private ZuocheUser user;
    /**
     * Starts at 1 in initData, is passed to listRecentChats, and goes up by one each time the
     * history button merges history into the list.
     */
    int historyPage;
    ChatRecordAdapter chatAdapter;
    /**
     * Holds the records from the first end marker onward, sorted by time. It stays null when no
     * marker is found and is reset to null before a reload so initData starts it afresh.
     */
    List historyRecords;//历史记录
    /**
     * Built at field initialisation with this activity, so it exists before onResume first
     * registers it.
     */
    private BroadcastReceiver chatReceiver = new ConsultReceiver(this);

    /**
     * Must run after setContentView because it looks up views in the current layout. It runs again
     * when a 1000 result rebuilds the screen. The option and chat panels start hidden until
     * initData decides what to show.
     */
    private void initView() {
        setupHeader("在线客服", true);
        chatList = (AutoScrollListView) findViewById(R.id.chat_listview);
        addButton = (ImageView) findViewById(R.id.view_add_button);
        sendButton = (TextView) findViewById(R.id.view_sendbtn);
        editContent = (ClearEditText) findViewById(R.id.edit_content);
        editContent.setHint("请输入内容");
        editContent.setClearEnabled(false);
        backButton10 = (ImageButton) findViewById(R.id.btnBackOff);
        optionView = findViewById(R.id.option_view);
        showHistoryButton = (TextView) findViewById(R.id.show_history_chat);
        // The background alpha ranges from 0 to 255, so 100 leaves the history button partly
        // transparent.
        showHistoryButton.getBackground().setAlpha(100);//设置透明度
        reconnectButton = (TextView) findViewById(R.id.connect_service_again);
        chatView = findViewById(R.id.view_chat);
        // All six views share onClick, which tells them apart by comparing references.
        View[] listenerViews = {addButton, sendButton, backButton10,
                reconnectButton, showHistoryButton, editContent};
        for (View v : listenerViews) {
            v.setOnClickListener(this);
        }
        menu = new ContextMenuPopup(this);
        hideViews(optionView, chatView);
    }

    private void initData() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        historyPage = 1;
        chatAdapter = new ChatRecordAdapter(this);
        // 处理聊天数据
        List records = ((MessageServiceImpl) messageManager).listRecentChats(historyPage);
        List newRecords = new ArrayList();//新的历史数据
        boolean hasHistory = false;//是否处于客服结束后的半小时内
        //客服已断开连接或者已经给过评价  或者给过评价提示语，
        // 就往后顺延，以显示其以前的记录
        if (!StringUtils.isEmpty(records)) {
            boolean endCheck = false;//结束标识
            int toIndex = -1;//最近一次是否有客服过结束的索引
            for (Object c : records) {
                ChatRecord cr = (ChatRecord) c;
                if (cr == null) {
                    continue;
                }
                if (cr.hasState(ChatRecord.consultEnded) ||
                        cr.hasState(ChatRecord.satisfactionSurvey) ||
                        cr.hasState(ChatRecord.satisfactionPrompt)) {
                    endCheck = true;
                }
                if (endCheck) {
                    // indexOf returns the first matching position, so the history copy starts at
                    // the marker.
                    toIndex = records.indexOf(cr);
                    break;
                } else {
                    newRecords.add(cr);
                }
            }
            if (toIndex >= 0) {
                // Copies every record from the marker to the end into history. Each marker record
                // gets the last-message flag, so even a list like [End, C, End] marks both ends.
                for (int i = toIndex; i < records.size(); i++) {
                    ChatRecord record = (ChatRecord) records.get(i);
                    if (record.hasState(ChatRecord.consultEnded) ||
                            record.hasState(ChatRecord.satisfactionSurvey) ||
                            record.hasState(ChatRecord.satisfactionPrompt)) {
                        record.setLastFlag(ChatRecord.lastMessage.id);
                    }
                    if (historyRecords == null) {
                        historyRecords = new ArrayList();
                    }
                    historyRecords.add(record);
                }
            }
        }
        // 客服未结束
        if (!StringUtils.isEmpty(newRecords)) {
            showViews(optionView, chatView);
            // 标记消息为已读
            for (ChatRecord r : (List<ChatRecord>) newRecords) {
                r.setReaded(ChatRecord.messageRead.id);
                r.refreshTimestamp();
                r.flush();
            }
            Collections.sort(newRecords, new ChatRecordTimeComparator(this));
            chatAdapter.setData(newRecords);
        } else {//客服已结束
            hideViews(reconnectButton);
            showViews(optionView, chatView);
            Date currentDate = new Date();
            Date endDate = ((MessageServiceImpl) messageManager).getLastChatEndTime();
            if (endDate != null) {
                // 30 * 60 * 1000 = 1,800,000 ms, which is half an hour.
                if (currentDate.getTime() - endDate.getTime() < 30 * 60
                        * 1000) {//指定结束时间没有超过半个小时，则显示转接客服，不进行重连
                    showViews(reconnectButton);
                    hideViews(optionView);
                    hasHistory = true;
                } else {
                    //没有接入过客服或者过了指定时间，强制接入人工客服
                    new ServiceCheckTask(this, this).execute();
                }
            } else {
                new ServiceCheckTask(this, this).execute();
            }
        }
        // The preference defaults to true, so the history button always shows the first time
        // history exists, and the flag is then saved as false. After that it shows only inside the
        // half-hour window, when hasHistory is true.
        if (!StringUtils.isEmpty(historyRecords)) {
            Collections.sort(historyRecords, new ChatRecordTimeComparator(this));
            if (preferences.getBoolean("chat_show_history", true)) {
                showViews(showHistoryButton);
                preferences.edit().putBoolean("chat_show_history", false).commit();
            } else {
                if (!hasHistory) {
                    hideViews(showHistoryButton);
                } else {
                    showViews(showHistoryButton);
                }
            }
        } else {
            hideViews(showHistoryButton);
        }
        loadingAnimation = AnimationUtils.loadAnimation(this,
                R.anim.loading_animation);
        // The loading header is nested inside the header group, added without being selectable,
        // and hidden at first. The header is attached before setAdapter, which older ListView
        // versions require.
        headerView8 = getLayoutInflater().inflate(
                R.layout.refresh_groud_header, chatList, false);
        loadingGroup = (ViewGroup) headerView8
                .findViewById(R.id.header_group_loading);
        loadingHeader = getLayoutInflater().inflate(
                R.layout.refresh_header, loadingGroup, false);
        loadingImage = (ImageView) loadingHeader
                .findViewById(R.id.header_loading);
        loadingGroup.addView(loadingHeader);
        chatList.addHeaderView(headerView8, null, false);
        hideViews(headerView8, loadingHeader);
        headerView8.setOnClickListener(new ServiceOnlineClickListener(this));
        chatList.setOnScrollListener(new ServiceScrollListener(this));
        chatList.setAdapter(chatAdapter);

        // A default avatar is cached under the user's id only when a user exists, nothing is
        // cached under that id yet, and the user has no icon.
        user = ((CityVisibility) systemManager).getCurrentUser();
        if (user != null) {
            if (getCachedBitmap(user.getKey().getId()) == null) {
                if (CodecUtil.isNullOrEmpty(user.getIcon())) {
                    Bitmap bitmap = BitmapFactory.decodeResource(
                            getResources(), R.drawable.head_default_black);
                    cacheBitmap(user.getKey().getId(), bitmap);
                }
            }
        }
    }

    /**
     * Does nothing unless obj is a Bitmap. Otherwise it shows the bitmap full screen in a
     * cancelable dialog, and the image's click listener receives the dialog.
     */
    @SuppressLint("InflateParams")
    private void showBitmapDialog(Object obj) {
        if (obj != null && obj instanceof Bitmap) {
            Bitmap bitmap = (Bitmap) obj;
            Dialog photoDialog = new Dialog(this, R.style.theme_imagediao);
            GestureImageView imageView = (GestureImageView) getLayoutInflater().inflate(
                    R.layout.include_image, null);
            imageView.setImageBitmap(bitmap);
            imageView.setOnClickListener(new DialogCancelListener(this, photoDialog));
            photoDialog.setOnCancelListener(new ServiceCancelListener(this));
            photoDialog.setContentView(imageView);
            photoDialog.setCancelable(true);
            photoDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
            photoDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            photoDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 13 is the gallery pick. Its resultCode is not checked, so only a null intent or a null
        // Uri stops the send.
        if (requestCode == 13) {
            // 相册选取
            if (data != null && data.getData() != null) {
                sendImageMessage(data.getData());
            }
        } else if (requestCode == 11) {
            // 拍照选取
            if (resultCode == RESULT_OK && !CodecUtil.isNullOrEmpty(cameraImagePath)) {
                Uri uri = Uri.parse(cameraImagePath);
                sendImageMessage(uri);
            }
        } else if (requestCode == 1000) {
            // A resultCode of 0 closes the screen. Any other code rebuilds the layout and reloads,
            // and historyRecords is cleared first so initData does not add to the old history
            // list.
            if (resultCode == 0) {
                finish();
                exitAnimation();
            } else {
                setContentView(R.layout.service_online_view);
                historyRecords = null;
                initView();
                initData();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton10) {
            runOnUiThread(new HideKeyboardRunnable(this));
            finish();
            exitAnimation();
        } else if (v == editContent) {
            editContent.showKeyboard();
            // Transcript mode 2 keeps the list scrolled to its bottom while the keyboard is open.
            chatList.setTranscriptMode(2);
        } else if (v == addButton) {
            List<String> datas = new ArrayList<String>();
            datas.add("相册选取");
            datas.add("拍照选取");
            PhotoChooserDialog chooser = new PhotoChooserDialog(this, datas);
            chooser.setTitle("请选择方式");
            chooser.setCancelable(true);
            chooser.setCanceledOnTouchOutside(true);
            chooser.setListener(new PhotoPickListener(this, chooser));
        } else if (v == showHistoryButton) {
            // 添加历史记录
            List data = chatAdapter.getData();
            data.addAll(historyRecords);
            Collections.sort(data, new ChatRecordTimeComparator(this));
            chatAdapter.setData(data);
            hideViews(showHistoryButton);
            historyPage++;
        } else if (v == reconnectButton) {
            // 转接人工客服
            showViews(optionView);
            hideViews(reconnectButton);
            new ServiceCheckTask(ServiceOnline.this, this).execute();
        } else if (v == sendButton) {
            // 发送消息
            String s = editContent.getEditableText().toString();
            if (CodecUtil.isNullOrEmpty(s)) {
                editContent.shake();
            } else {
                editContent.setText("");
                ChatRecord record = ((MessageServiceImpl) messageManager).createChatRecord();
                record.setContent(s);
                record.setFrom("user");
                record.setType(ChatRecord.localCreated.id);
                record.setSendState(ChatRecord.readyToSend.id);
                record.setSendTime(new Date());
                List newChats = chatAdapter.getData();
                if (!StringUtils.isEmpty(newChats)) {
                    ChatRecord chat = (ChatRecord) newChats.get(newChats
                            .size() - 1);
                    // 判断是否需要显示发出时间
                    // 当两次聊天记录时间大于两分钟时显示，否则不显示
                    if (System.currentTimeMillis()
                            - chat.getSendTime().getTime() >= 2 * 60 * 1000) {
                        record.setShowTime(ChatRecord.showSendTime.id);
                    }
                }
                newChats.add(record);
                chatAdapter.setData(newChats);
                // The task depends on the content: a record with text goes to ChatSendTask, and
                // one without goes to the image upload task.
                if (!CodecUtil.isNullOrEmpty(record.getContent()))
                    new ChatSendTask(this, this, record).execute(new String[0]);
                else
                    new ChatImageUploadTask(this, this, record).execute();
            }
        }
    }

    /**
     * The order matters: the layout must exist before initView finds the views, and initView must
     * run before initData uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_online_view);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Unregisters only when onResume registered the receiver, and resets the flag afterwards.
        super.onDestroy();
        if (receiverRegistered4) {
            localBroadcastManager.unregisterReceiver(chatReceiver);
            receiverRegistered4 = false;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Rebuilds the record from the JSON in the "object" extra, using appComponent.
        String quickEntry = intent.getStringExtra("object");
        ChatRecord record = (ChatRecord) CacheKeyUtils.fromJson(appComponent, ChatRecord.class, quickEntry);
        // 收到消息，立即设置为已读
        record.setReaded(ChatRecord.messageRead.id);
        // An end marker shows the reconnect button, hides both panels and saves the end time that
        // initData later checks against its half-hour window. Any other record reopens the chat
        // panels.
        if (record.hasState(ChatRecord.consultEnded)
                || record.hasState(ChatRecord.satisfactionSurvey)
                || record.hasState(ChatRecord.satisfactionPrompt)) {
            showViews(reconnectButton);
            hideViews(optionView, chatView);
            record.setLastStatus(ChatRecord.lastMessage.id);
            ((MessageServiceImpl) messageManager).saveLastChatEndTime();
        } else {
            showViews(optionView, chatView);
            hideViews(reconnectButton);
        }
        record.refreshTimestamp();
        record.flush();
        List data = chatAdapter.getData();
        // Unlike sending, this compares the record's own send time with the current time. A record
        // sent 2 or more minutes ago shows its time.
        if (System.currentTimeMillis() - record.getSendTime().getTime() >= 2 * 60 * 1000) {
            record.setShowTime(ChatRecord.showSendTime.id);
        }
        data.add(record);
        chatAdapter.setData(data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The toast only warns. The receiver is still registered when there is no network.
        if (!BaseActivity.isNetworkAvailable(this)) {
            Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
        }
        if (!receiverRegistered4) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("new_consult");
            localBroadcastManager.registerReceiver(chatReceiver, intentFilter);
            receiverRegistered4 = true;
        }
    }

    /**
     * Static bridge that lets other classes, given the activity, open its private satisfaction
     * dialog.
     */
    static void onSatisfactionRequested(ServiceOnline online, ChatRecord record) {
        online.showSatisfactionDialog(record);
    }

    /**
     * Static bridge to the private quit-queue dialog for the given record.
     */
    static void onQuitQueueRequested(ServiceOnline online, ChatRecord record) {
        online.showQuitQueueDialog(record);
    }

    /**
     * Sets up a cancelable survey dialog whose RatingCallback is bound to this record.
     */
    private void showSatisfactionDialog(ChatRecord record) {
        ScoreDialog scoreDialog = new ScoreDialog(this);
        scoreDialog.setTitle("满意度调查");
        scoreDialog.setCancelable(true);
        scoreDialog.setCanceledOnTouchOutside(true);
        scoreDialog.setListener(new RatingCallback(this, record));
    }

    /**
     * Builds a local image record, adds it to the list and starts its upload. A Uri whose text
     * contains "zuoche" is read directly as a file path, and any other Uri is resolved through
     * AppUtils.
     */
    private void sendImageMessage(Uri uri) {
        File imgFile;
        if (uri.toString().contains("zuoche")) {//包含 zuoche 的路径直接按文件读取
            imgFile = new File(uri.getPath());
        } else {
            imgFile = AppUtils.getFileFromUri(this, uri);
        }
        // The bitmap is decoded with sampling, passing 300 and 500 as size arguments.
        Bitmap bitmap = CommonUtils.decodeSampledBitmap(imgFile
                .getAbsolutePath(), 300, 500);
        // 获取消息
        ChatRecord record = ((MessageServiceImpl) messageManager).createChatRecord();
        record.setFrom("user");
        record.setType(ChatRecord.localCreated.id);
        record.setSendTime(new Date());
        record.setSendState(ChatRecord.readyToSend.id);
        List newChats = chatAdapter.getData();
        if (!StringUtils.isEmpty(newChats)) {
            ChatRecord last = (ChatRecord) newChats.get(newChats.size() - 1);
            // 判断是否需要显示发出时间,两次聊天记录时间大于3分钟时显示，否则不显示
            if (System.currentTimeMillis() - last.getSendTime().getTime() >= 3 * 60 * 1000) {
                record.setShowTime(ChatRecord.showSendTime.id);
            }
        }
        record.setBitmap(bitmap);
        record.setImageUri(uri.toString());
        newChats.add(record);
        chatAdapter.setData(newChats);
        new ChatImageUploadTask(this, this, record).execute();
    }

    /**
     * Static bridge used for image taps. The tapped view is accepted but not used.
     */
    static void onImageClicked(ServiceOnline online, ChatRecord record, View view) {
        online.showRecordImage(record);
    }

    /**
     * Sets up a cancelable confirmation dialog whose listener is bound to the record that asked to
     * leave the queue.
     */
    private void showQuitQueueDialog(ChatRecord record) {
        AlertDialogHelper dlgHelper = new AlertDialogHelper(this);
        dlgHelper.setTitle("退出排队请求");
        dlgHelper.setCancelable(true);
        dlgHelper.setCanceledOnTouchOutside(true);
        dlgHelper.setMessage("您要退出排队吗？");
        dlgHelper.setListener(new ChatRecordConfirmListener(this, record));
    }

    /**
     * Reuses the record's bitmap when present. Otherwise it decodes from the stored Uri and keeps
     * the result on the record so later taps skip decoding. If decoding returns null, no dialog
     * shows.
     */
    private void showRecordImage(ChatRecord record) {
        Bitmap bitmap = record.getBitmap();
        if (bitmap != null) {
            showBitmapDialog(bitmap);
        } else {
            Uri uri = Uri.parse(record.getImageUri());
            File imgFile;
            if (uri.toString().contains("zuoche")) {//包含 zuoche 的路径直接按文件读取
                imgFile = new File(uri.getPath());
            } else {
                imgFile = AppUtils.getFileFromUri(this, uri);
            }
            Bitmap decoded = CommonUtils.decodeSampledBitmap(imgFile
                    .getAbsolutePath(), 300, 500);
            if (decoded != null) {
                record.setBitmap(decoded);
                showBitmapDialog(decoded);
            }
        }
    }

    // 长按消息时按消息类型和发送状态弹出菜单
    static void onRecordLongClicked(ServiceOnline online, ChatRecord record, View view) {
        // The popup is shared across records, so old items are cleared before the menu is rebuilt
        // for this record.
        online.menu.getMenuView().clearItems();
        // Image views get delete, plus resend for the user's failed or pending messages. Text
        // views also get copy.
        if (view instanceof ImageView) {
            if (record.isFromUser()) {
                if (!record.hasSendState(ChatRecord.sendFailed)
                        && !record.hasSendState(ChatRecord.sendFailed)
                        && !record.hasSendState(ChatRecord.readyToSend)) {
                    if (record.hasSendState(ChatRecord.sendSuccess)) {
                        online.menu.getMenuView().addItems("删除");
                    }
                } else {
                    online.menu.getMenuView().addItems(new String[]{"删除", "重发"});
                }
            } else if (record.isFromService()) {
                online.menu.getMenuView().addItems("删除");
            }
        } else if (view instanceof TextView) {
            if (record.isFromUser()) {
                if (!record.hasSendState(ChatRecord.sendFailed)
                        && !record.hasSendState(ChatRecord.sendFailed)
                        && !record.hasSendState(ChatRecord.readyToSend)) {
                    if (record.hasSendState(ChatRecord.sendSuccess)) {
                        online.menu.getMenuView().addItems(new String[]{"复制", "删除"});
                    }
                } else {
                    online.menu.getMenuView().addItems("复制", "删除", "重发");
                }
            } else if (record.isFromService()) {
                online.menu.getMenuView().addItems(new String[]{"复制", "删除"});
            }
        }
        // The tag stores the pressed view under R.id.longclickview for the menu's handlers to
        // read, and the popup appears next to that view.
        online.menu.getMenuView().setItemClickListener(new ChatRecordMenuListener(online, record));
        online.menu.getMenuView().setTag(R.id.longclickview, view);
        online.menu.showNearView(view);
    }

}
