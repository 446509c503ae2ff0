/*
 * Callbacks from ShareDialog: one per share target, plus cancel.
 */
package com.norsato.zuoche.dialog;

/**
 * 分享按钮
 */
public interface ShareListener {
    public void onWeChatShare();

    public void onMessageShare();

    public void onEmailShare();

    public void onCopyLink();

    public void onQqShare();

    public void onCancelShare();
}
