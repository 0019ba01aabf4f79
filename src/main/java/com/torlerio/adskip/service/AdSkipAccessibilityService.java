package com.torlerio.adskip.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.torlerio.adskip.R;
import com.lzf.easyfloat.enums.ShowPattern;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AdSkipMessageChangedEvent;
import unnamed.EnableAdSkipEvent;
import unnamed.EnableWechatAudioTranslateEvent;
import unnamed.EnableWechatBigImageEvent;
import unnamed.FloatCallback;
import unnamed.FloatWindow;
import unnamed.HideSkipTipChangedEvent;
import unnamed.ScreenUtils;
import unnamed.SettingsStore;
import unnamed.WechatLoginEvent;

public class AdSkipAccessibilityService extends AccessibilityService {

    public final Handler mainHandler = new Handler();
    public final Handler hideHandler = new Handler();

    public int screenWidth = 0;
    public int screenHeight = 0;
    public int checkCount = 0;

    public boolean hideSkipTip = false;
    public boolean enableAdSkip = false;
    public boolean enableWechatAutoLogin = false;
    public boolean enableQQAutoLogin = false;
    public boolean enableSyncRecentMsg = false;
    public boolean enableWechatBigImage = false;
    public boolean enableAutoTranslateAudio = false;

    public static long lastToastShowTime;
    public static long currentToastTime;
    public boolean skipToastShown = false;

    // A skip text counts when it is short and on the right half, either in the top third or in the lower half.
    private boolean checkSkipTextRectValid(AccessibilityNodeInfo node) {
        Rect rect = new Rect();
        node.getBoundsInScreen(rect);
        int left = rect.left;
        int bottom = rect.bottom;
        Log.e("AdSkipService", "rect, width:" + rect.width() + ". height:" + rect.height() + ", left:" + rect.left + ", bottom:" + rect.bottom + ", screenWidth:" + screenWidth + ", screenHeight:" + screenHeight + ". textLength:" + node.getText().length());
        if ((rect.width() <= 0 || rect.height() <= 0 || (screenHeight / 3) <= bottom || left <= (screenWidth / 2) || node.getText().length() > 7) && ((screenHeight / 2) >= bottom || left <= (screenWidth / 2) || node.getText().length() > 7)) {
            Log.e("AdSkipService", "result:false");
            return false;
        }
        Log.e("AdSkipService", "result:true");
        return true;
    }

    private boolean checkSkipViewIdRectValid(AccessibilityNodeInfo node) {
        Rect rect = new Rect();
        node.getBoundsInScreen(rect);
        int left = rect.left;
        int bottom = rect.bottom;
        return (rect.width() <= 0 || rect.height() <= 0 || (screenHeight / 3) <= bottom || left <= (screenWidth / 2)) ? (screenHeight / 2) < bottom && left > (screenWidth / 2) : true;
    }

    private void collectSkipAdCounts() {
        int currentCount = SettingsStore.getInstance().getInt("skipCounts", 0) + 1;
        SettingsStore.getInstance().put("skipCounts", currentCount);
    }

    private boolean isActivity(ComponentName componentName) {
        boolean result = false;
        try {
            if (getPackageManager().getActivityInfo(componentName, 0) != null) {
                result = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return result;
    }

    private void showSkipToast() {
        if (hideSkipTip) {
            return;
        }
        if (!skipToastShown) {
            skipToastShown = true;
            FloatWindow.dismiss("ad_skip_window", true);
            FloatWindow.with(this).setLayout(R.layout.float_ad_skip).setShowPattern(ShowPattern.ALL_TIME).setTag("ad_skip_window").setDragEnable(false).hasEditText(false).setGravity(Gravity.BOTTOM, 0, ScreenUtils.dp2px(this, -60)).setMatchParent(false, false).setAnimator(null).registerCallbacks(new FloatCallback() {
                @Override // unnamed.FloatCallback
                public void createdResult(boolean isCreated, String msg, View view) {
                    TextView textView;
                    if (view != null && (textView = view.findViewById(R.id.ad_msg)) != null) {
                        textView.setText(SettingsStore.getInstance().getString("ad_skip_message", AdSkipAccessibilityService.this.getResources().getString(R.string.ad_skip_intro)));
                    }
                }

                @Override // unnamed.FloatCallback
                public void drag(View view, MotionEvent event) {
                }

                @Override // unnamed.FloatCallback
                public void touchEvent(View view, MotionEvent event) {
                }

                @Override // unnamed.FloatCallback
                public void show(View view) {
                }

                @Override // unnamed.FloatCallback
                public void hide(View view) {
                }

                @Override // unnamed.FloatCallback
                public void dismiss() {
                }

                @Override // unnamed.FloatCallback
                public void dragEnd(View view) {
                }
            }).show();
            hideHandler.postDelayed(() -> FloatWindow.hide("ad_skip_window"), 3500L);
            collectSkipAdCounts();
            currentToastTime = System.currentTimeMillis();
        } else {
            currentToastTime = System.currentTimeMillis();
            if (currentToastTime - lastToastShowTime > 3000) {
                FloatWindow.show("ad_skip_window");
                hideHandler.postDelayed(() -> FloatWindow.hide("ad_skip_window"), 3500L);
            }
            if (currentToastTime - lastToastShowTime > 5000) {
                collectSkipAdCounts();
            }
        }
        lastToastShowTime = currentToastTime;
    }

    @Override // android.accessibilityservice.AccessibilityService
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (!enableAdSkip) {
            return;
        }
        try {
            if (event.getEventType() != AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED || !enableAutoTranslateAudio) {
                if (event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED || event.getPackageName() == null) {
                    return;
                }
                String className = event.getClassName().toString();
                String packageName = event.getPackageName().toString();
                if (isActivity(new ComponentName(packageName, className)) || "com.tencent.mm".equals(packageName)) {
                    mainHandler.removeCallbacksAndMessages(null);
                    checkCount = 0;
                    if (packageName.equals(getPackageName()) || packageName.contains("com.torlerio")) {
                        Log.e("AdSkipService", "skip self applications");
                        return;
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override // java.lang.Runnable
                            public void run() {
                                Log.e("AdSkipService", "start check can skip activity:" + packageName);
                                if (!SettingsStore.getInstance().getBoolean(packageName, true)) {
                                    Log.e("AdSkipService", "skip custom");
                                    return;
                                } else if ("com.tencent.mm".equals(packageName)) {
                                    if ("com.tencent.mm.plugin.webwx.ui.ExtDeviceWXLoginUI".equals(className) && AdSkipAccessibilityService.this.enableWechatAutoLogin) {
                                        Log.e("AdSkipService", "com.tencent.mm  check");
                                        tryFindWechatLoginViewAndClick(getRootInActiveWindow());
                                    } else if ("com.tencent.mm.ui.chatting.gallery.ImageGalleryUI".equals(className) && AdSkipAccessibilityService.this.enableWechatBigImage) {
                                        Log.e("AdSkipService", "com.tencent.mm 查看原图 check");
                                        tryFindYuanTuViewAndClick(getRootInActiveWindow());
                                    }
                                } else if ("com.tencent.mobileqq".equals(packageName) && AdSkipAccessibilityService.this.enableQQAutoLogin) {
                                    if ("com.tencent.biz.qrcode.activity.QRLoginAuthActivity".equals(className)) {
                                        Log.e("AdSkipService", "com.tencent.mobileqq check");
                                        tryFindQQLoginViewAndClick(getRootInActiveWindow());
                                    }
                                } else {
                                    tryFindSkipViewAndClick(getRootInActiveWindow());
                                    tryFindGdtCsjAdAndClick(getRootInActiveWindow());
                                }
                                checkCount++;
                                if (checkCount <= 10) {
                                    mainHandler.postDelayed(this, 300L);
                                }
                            }
                        });
                        return;
                    }
                } else {
                    return;
                }
            }
            if (event.getPackageName() != null && "com.tencent.mm".equals(event.getPackageName().toString())) {
                tryFindZhuanWenZiViewAndClick(getRootInActiveWindow());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdSkipMessageChangeEvent(AdSkipMessageChangedEvent event) {
        skipToastShown = false;
    }

    @Override // android.accessibilityservice.AccessibilityService, android.app.Service
    public void onCreate() {
        super.onCreate();
        screenWidth = ScreenUtils.getScreenWidth(this);
        screenHeight = ScreenUtils.getScreenHeight(this);
        hideSkipTip = SettingsStore.getInstance().getBoolean("hideSkipTip", false);
        enableAdSkip = SettingsStore.getInstance().getBoolean("enableAdSkip", false);
        enableWechatAutoLogin = SettingsStore.getInstance().getBoolean("enableWechatAutoLogin", false);
        enableQQAutoLogin = SettingsStore.getInstance().getBoolean("enableQQAutoLogin", false);
        enableSyncRecentMsg = SettingsStore.getInstance().getBoolean("enableSyncRecentMsg", false);
        enableWechatBigImage = SettingsStore.getInstance().getBoolean("enableWechatBigImage", false);
        enableAutoTranslateAudio = SettingsStore.getInstance().getBoolean("enableAutoTranslateAudio", false);
        EventBus.getDefault().register(this);
    }

    @Override // android.accessibilityservice.AccessibilityService, android.app.Service
    public void onDestroy() {
        super.onDestroy();
        mainHandler.removeCallbacksAndMessages(null);
        hideHandler.removeCallbacksAndMessages(null);
        checkCount = 0;
        skipToastShown = false;
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnableAdSkipEvent(EnableAdSkipEvent event) {
        enableAdSkip = event.enabled;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnableAutoLoginEvent(WechatLoginEvent loginEvent) {
        if (loginEvent.isWechat) {
            enableWechatAutoLogin = loginEvent.enabled;
            enableSyncRecentMsg = loginEvent.syncRecentMsg;
        } else {
            enableQQAutoLogin = loginEvent.enabled;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnableWechatAudioTranslateEvent(EnableWechatAudioTranslateEvent event) {
        enableAutoTranslateAudio = event.enabled;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnableWechatBigImageEvent(EnableWechatBigImageEvent event) {
        enableWechatBigImage = event.enabled;
    }

    @Override // android.accessibilityservice.AccessibilityService
    public void onInterrupt() {
        SettingsStore.getInstance().put("jiance", "正常结束");
    }

    @Override // android.accessibilityservice.AccessibilityService
    public void onServiceConnected() {
        super.onServiceConnected();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSkipTipEvent(HideSkipTipChangedEvent event) {
        hideSkipTip = event.enabled;
    }

    public boolean tryClickSkipADView(AccessibilityNodeInfo node) {
        if (node == null) {
            return false;
        }
        if (node.isClickable()) {
            Log.e("AdSkipService", "action_click");
            node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
            if (!"com.tencent.mm".contentEquals(node.getPackageName()) && !"com.tencent.mobileqq".contentEquals(node.getPackageName())) {
                showSkipToast();
            }
            return true;
        }
        AccessibilityNodeInfo parent = node.getParent();
        if (parent != null && parent.isClickable()) {
            Log.e("AdSkipService", "look_for_parent");
            boolean tryClickSkipADView = tryClickSkipADView(parent);
            parent.recycle();
            return tryClickSkipADView;
        }
        Rect rect = new Rect();
        node.getBoundsInScreen(rect);
        int top = rect.top;
        int bottom = rect.bottom;
        int left = rect.left;
        int right = rect.right;
        Path path = new Path();
        path.moveTo(left + ((right - left) / 2), top + ((bottom - top) / 2));
        GestureDescription.StrokeDescription strokeDescription = new GestureDescription.StrokeDescription(path, 0L, 50L);
        GestureDescription.Builder builder = new GestureDescription.Builder();
        builder.addStroke(strokeDescription);
        dispatchGesture(builder.build(), new GestureResultCallback() {
            @Override // android.accessibilityservice.AccessibilityService.GestureResultCallback
            public void onCompleted(GestureDescription gestureDescription) {
                super.onCompleted(gestureDescription);
                if (!"com.tencent.mm".equals(node.getPackageName().toString()) && !"com.tencent.mobileqq".equals(node.getPackageName().toString())) {
                    AdSkipAccessibilityService.this.showSkipToast();
                }
                Log.e("AdSkipService", "dispatch_gesture_click");
            }
        }, null);
        return true;
    }

    public void tryFindGdtCsjAdAndClick(AccessibilityNodeInfo node) {
        if (node == null) {
            return;
        }
        String packageName = node.getPackageName().toString();
        List<AccessibilityNodeInfo> skipButtons = node.findAccessibilityNodeInfosByViewId(packageName + ":id/tt_splash_skip_btn");
        List<AccessibilityNodeInfo> gdtSkipButtons = node.findAccessibilityNodeInfosByViewId(packageName + ":id/jump_gdt");
        if (skipButtons.size() > 0) {
            Log.e("AdSkipService", "tt_splash_skip_btn");
            if (checkSkipViewIdRectValid(skipButtons.get(0))) {
                tryClickSkipADView(skipButtons.get(0));
            }
        }
        if (gdtSkipButtons.size() > 0) {
            Log.e("AdSkipService", "jump_gdt");
            if (checkSkipViewIdRectValid(gdtSkipButtons.get(0))) {
                tryClickSkipADView(gdtSkipButtons.get(0));
            }
        }
    }

    public void tryFindQQLoginViewAndClick(AccessibilityNodeInfo node) {
        if (node == null) {
            return;
        }
        List<AccessibilityNodeInfo> tipLoginButtons = node.findAccessibilityNodeInfosByText("允许登录");
        if (tipLoginButtons.size() > 0) {
            for (AccessibilityNodeInfo tipLoginBtn : tipLoginButtons) {
                if (tipLoginBtn != null && tipLoginBtn.getText() != null && "允许登录".equals(tipLoginBtn.getText().toString())) {
                    Log.e("AdSkipService", "查找QQ登录:" + tipLoginBtn.getText());
                    tryClickSkipADView(tipLoginBtn);
                    if (!hideSkipTip) {
                        Toast.makeText(getApplicationContext(), "电脑QQ已自动登录", Toast.LENGTH_LONG).show();
                    }
                    return;
                }
            }
        }
    }

    public void tryFindSkipViewAndClick(AccessibilityNodeInfo node) {
        if (node == null) {
            return;
        }
        List<AccessibilityNodeInfo> skipButtons = node.findAccessibilityNodeInfosByText("跳过");
        if (skipButtons.size() > 0 && skipButtons.get(0).getText() != null) {
            AccessibilityNodeInfo skipBtn = skipButtons.get(0);
            if (checkSkipTextRectValid(skipBtn)) {
                Log.e("AdSkipService", "查找跳过:" + skipBtn.getText());
                tryClickSkipADView(skipBtn);
            }
        }
    }

    public void tryFindWechatLoginViewAndClick(AccessibilityNodeInfo node) {
        if (node == null) {
            return;
        }
        List<AccessibilityNodeInfo> loginButtons = node.findAccessibilityNodeInfosByText("登录");
        List<AccessibilityNodeInfo> syncMsgButtons = node.findAccessibilityNodeInfosByText("同步最近的消息");
        if (syncMsgButtons.size() > 0) {
            for (AccessibilityNodeInfo syncMsgButton : syncMsgButtons) {
                if (syncMsgButton != null && syncMsgButton.getText() != null && "同步最近的消息".equals(syncMsgButton.getText().toString())) {
                    Log.e("AdSkipService", "同步最近的消息:" + syncMsgButton.getText());
                    if (enableSyncRecentMsg && !syncMsgButton.isChecked()) {
                        tryClickSkipADView(syncMsgButton);
                    } else if (!enableSyncRecentMsg && syncMsgButton.isChecked()) {
                        tryClickSkipADView(syncMsgButton);
                    }
                    break;
                }
            }
        }
        if (loginButtons.size() > 0) {
            for (AccessibilityNodeInfo loginBtn : loginButtons) {
                if (loginBtn != null && loginBtn.getText() != null && "登录".equals(loginBtn.getText().toString())) {
                    Log.e("AdSkipService", "查找微信登录:" + loginBtn.getText());
                    tryClickSkipADView(loginBtn);
                    if (!hideSkipTip) {
                        Toast.makeText(getApplicationContext(), "电脑微信已自动登录", Toast.LENGTH_LONG).show();
                    }
                    return;
                }
            }
        }
    }

    public void tryFindYuanTuViewAndClick(AccessibilityNodeInfo node) {
        if (node == null) {
            return;
        }
        List<AccessibilityNodeInfo> yuanTuButtons = node.findAccessibilityNodeInfosByText("查看原图");
        if (yuanTuButtons.size() > 0) {
            for (AccessibilityNodeInfo yuanTuBtn : yuanTuButtons) {
                if (yuanTuBtn != null && yuanTuBtn.getText() != null && yuanTuBtn.getText().toString().contains("查看原图")) {
                    Log.e("AdSkipService", "查看原图:" + yuanTuBtn.getText());
                    tryClickSkipADView(yuanTuBtn);
                    if (!hideSkipTip) {
                        Toast.makeText(getApplicationContext(), "已自动帮您点击查看原图", Toast.LENGTH_LONG).show();
                    }
                    return;
                }
            }
        }
    }

    public void tryFindZhuanWenZiViewAndClick(AccessibilityNodeInfo node) {
        if (node == null) {
            return;
        }
        List<AccessibilityNodeInfo> zhuanWenziButtons = node.findAccessibilityNodeInfosByText("转文字");
        if (zhuanWenziButtons.size() > 0) {
            for (AccessibilityNodeInfo zhuanwenziBtn : zhuanWenziButtons) {
                if (zhuanwenziBtn != null && zhuanwenziBtn.getText() != null && "转文字".equals(zhuanwenziBtn.getText().toString()) && "android.widget.TextView".equals("" + zhuanwenziBtn.getClassName())) {
                    Log.e("AdSkipService", "转文字:" + zhuanwenziBtn.getText());
                    tryClickSkipADView(zhuanwenziBtn);
                    if (!hideSkipTip) {
                        Toast.makeText(getApplicationContext(), "已自动帮您点击语音转文字", Toast.LENGTH_LONG).show();
                    }
                    return;
                }
            }
        }
    }
}
