/*
 * Handles the resource detail reply. It always dismisses the loading dialog and toasts an error
 * when the request failed. Otherwise it shows any server message, and for an ok status it turns
 * the resource object into a string map handed to openDressupPage.
 */
package com.calvovo.activity;

import android.os.Handler;
import android.os.Message;

import com.calvovo.R;
import com.calvovo.view.ToastUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class ResourceDetailHandler extends Handler {
    final ResourceFragment fragment;

    ResourceDetailHandler(final ResourceFragment resourceFragment) {
        super();
        this.fragment = resourceFragment;
    }

    @Override
    public void handleMessage(final Message message) {
        super.handleMessage(message);
        this.fragment.loadingDialog.dismiss();
        if (message.obj == null) {
            ToastUtil.showToast(this.fragment.activity, this.fragment.getString(R.string.request_error), "error");
        } else {
            try {
                final JSONObject jsonObject = new JSONObject((String) message.obj);
                // status and message are both required; a reply lacking either is only printed,
                // with no toast.
                final String string = jsonObject.getString("status");
                final String string2 = jsonObject.getString("message");
                // A non-empty server message is shown as a success toast for an "ok" status and as an
                // error toast otherwise.
                if (!string2.equals("")) {
                    ToastUtil.showToast(this.fragment.activity, string2, string.endsWith("ok") ? "success" : "error");
                }
                // endsWith accepts any status ending in ok, not only the exact word.
                if (string.endsWith("ok")) {
                    final JSONObject jsonObject2 = jsonObject.getJSONObject("resource");
                    if (jsonObject2 != null) {
                        final HashMap<String, String> hashMap = new HashMap<String, String>();
                        // Each value is read with getString, so numbers and nested objects arrive
                        // as their text form.
                        final Iterator<String> keys = jsonObject2.keys();
                        while (keys.hasNext()) {
                            final String next = keys.next();
                            hashMap.put(next, jsonObject2.getString(next));
                        }
                        this.fragment.openDressupPage(hashMap);
                    }
                }
            } catch (JSONException ex) {
                // A malformed reply is printed only; the dialog is already closed.
                ex.printStackTrace();
            }
        }
    }
}
