/*
 * Applies the category reply to the fragment: a null reply shows an error and the refresh button,
 * and an ok JSON reply fills the drop menu from cat and the category list from filter.
 */
package com.calvovo.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.calvovo.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CategoryHandler extends Handler {
    final ResourceFragment fragment;

    CategoryHandler(final ResourceFragment resourceFragment) {
        super();
        this.fragment = resourceFragment;
    }

    @Override
    @SuppressLint({"SimpleDateFormat"})
    public void handleMessage(final Message message) {
        super.handleMessage(message);
        if (this.fragment.loadingDialog != null) {
            this.fragment.loadingDialog.dismiss();
        }
        // Cancels any pending categoryRunnable first, whatever the reply holds.
        this.fragment.categoryHandler.removeCallbacks(this.fragment.categoryRunnable);
        if (message.obj == null) {
            this.fragment.showError(this.fragment.getString(R.string.request_error));
            this.fragment.refreshButton.setVisibility(View.VISIBLE);
        } else {
            try {
                final JSONObject jsonObject = new JSONObject((String) message.obj);
                if (jsonObject.getString("status").equals("ok")) {
                    final JSONArray jsonArray = jsonObject.getJSONArray("cat");
                    // Both arrays must exist; a missing one jumps to the catch and leaves the
                    // refresh button as it was.
                    final JSONArray jsonArray2 = jsonObject.getJSONArray("filter");
                    // Two or more titles rebuild the menu; with one or none, an empty group name
                    // gets a fixed default instead.
                    if (jsonArray.length() > 1) {
                        this.fragment.menuTitles = jsonArray;
                        this.fragment.buildDropMenu();
                    } else if (this.fragment.currentGroupName.equals("")) {
                        this.fragment.currentGroupName = "选女神";
                    }
                    // An empty filter array keeps the current category list.
                    if (jsonArray2.length() > 0) {
                        this.fragment.groupedCategories = jsonArray2;
                        this.fragment.buildCategoryList();
                        this.fragment.categoryListView.setSelection(0);
                    }
                }
                // Runs for any parsed reply, so a non-ok status also hides the button.
                this.fragment.refreshButton.setVisibility(View.GONE);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }
}
