/*
 * Handles the profile info reply. It cancels the pending request runnable and closes the request
 * dialog. On an ok status it stores the data object and reloads the user info; otherwise it shows
 * any non-empty error message. Null replies and malformed JSON only close the dialog.
 */
package com.calvovo.activity;

import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

class ProfileInfoHandler extends Handler {
    final ProfileFragment fragment;

    ProfileInfoHandler(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // Drops any pending post of requestRunnable on the fragment's handler before this reply is
        // handled.
        fragment.handler.removeCallbacks(fragment.requestRunnable);

        fragment.requestDialog.dismiss();

        if (msg.obj != null) {
            try {
                JSONObject json = new JSONObject((String) msg.obj);

                String status = json.getString("status");
                String message = json.getString("message");

                if (status.equals("ok")) {
                    // Read only for an ok reply, so an error reply without data still shows its message.
                    fragment.userInfo = json.getJSONObject("data");
                    fragment.loadUserInfo();

                } else {
                    if (!message.equals("")) {
                        fragment.showError(message);
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
