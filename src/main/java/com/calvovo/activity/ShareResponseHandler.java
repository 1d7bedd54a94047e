/*
 * Handles two kinds of reply on the UI thread, told apart by msg.what, after closing the loading
 * dialog. With what 0 it reads the weixin, weibo and qq binding fields and reveals the matching
 * sns buttons. With what 1 it reads the share check result and, on success, builds share
 * parameters from the returned title, content and url plus the activity's tmpPath image. It then
 * passes them to the ShareSDK platform picked by platformIndex. The activity is set as each
 * platform's action listener, so it receives the share outcome. A null reply shows the
 * request_error toast; JSON errors are only printed.
 */
package com.calvovo.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.calvovo.R;
import com.calvovo.view.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

class ShareResponseHandler extends Handler {

    final ShareActivity activity;

    ShareResponseHandler(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        activity.loadingDialog.dismiss();

        if(msg.obj != null)
        {
            try {
                JSONObject json = new JSONObject((String) msg.obj);
                if(msg.what == 0) {
                    String weixinBinding = json.getString("weixin");
                    String sinaBinding = json.getString("weibo");
                    String qqBinding = json.getString("qq");

                    // endsWith accepts any value ending in YES; a Wechat binding shows snsButton1
                    // and snsButton2, and a QQ binding shows snsButton4 and snsButton5.
                    if (weixinBinding.endsWith("YES")) {
                        activity.snsButton1.setVisibility(View.VISIBLE);
                        activity.snsButton2.setVisibility(View.VISIBLE);
                    }

                    if (sinaBinding.endsWith("YES")) {
                        activity.snsButton3.setVisibility(View.VISIBLE);
                    }

                    if (qqBinding.endsWith("YES")) {
                        activity.snsButton4.setVisibility(View.VISIBLE);
                        activity.snsButton5.setVisibility(View.VISIBLE);
                    }
                }
                else if(msg.what == 1){
                    // All five fields are read before status is checked, so a reply lacking any of
                    // them, even a failed one, goes to the catch and shows no toast.
                    String status = json.getString("status");
                    String message = json.getString("message");
                    String sharedTitle = json.getString("share_title");
                    String sharedContent = json.getString("share_content");
                    String sharedUrl = json.getString("share_url");

                    if(status.endsWith("ok")) {
                        // 封装分享参数
                        ShareActivity.WeiboShareParams shareParams = new ShareActivity.WeiboShareParams();
                        shareParams.setText(sharedContent);
                        shareParams.setImagePath(activity.tmpPath);
                        shareParams.setUrl(sharedUrl);
                        shareParams.setTitle(sharedTitle);
                        shareParams.setTitleUrl(sharedUrl);
                        shareParams.setShareType(2);

                        // An index outside 11 to 15 matches no branch, so nothing is shared.
                        if (activity.platformIndex == 11) {                     // 微信朋友圈
                            Platform weixinMoments = ShareSDK.getPlatform("WechatMoments");
                            weixinMoments.setPlatformActionListener(activity);
                            weixinMoments.share(shareParams);
                        }
                        else if (activity.platformIndex == 12) {                // 微信
                            Platform weixin = ShareSDK.getPlatform("Wechat");
                            weixin.setPlatformActionListener(activity);
                            weixin.share(shareParams);
                        }
                        else if (activity.platformIndex == 13) {                // 微博
                            // Index 13 calls no platform here: it fills shareEditText with the
                            // returned content and shows weiboShareLayout, leaving the send to
                            // that layout.
                            activity.shareEditText.setText(sharedContent);
                            activity.weiboShareLayout.setVisibility(View.VISIBLE);
                        }
                        else if (activity.platformIndex == 14) {                // QQ空间
                            Platform qzone = ShareSDK.getPlatform("QZone");
                            qzone.setPlatformActionListener(activity);
                            qzone.share(shareParams);
                        }
                        else if (activity.platformIndex == 15) {                // QQ好友
                            Platform qq = ShareSDK.getPlatform("QQ");
                            qq.setPlatformActionListener(activity);
                            qq.share(shareParams);
                        }
                    }
                    else{
                        // A failed check with an empty message shows nothing; a non-empty one is
                        // toasted with an empty type string.
                        if(!message.equals(""))
                            ToastUtil.showToast(activity.activity, message, "");
                    }
                }
            }
            catch(JSONException e){
                e.printStackTrace();
            }
        }
        else{
            ToastUtil.showToast(activity.activity, activity.getString(R.string.request_error), "error");
        }
    }
}
