/*
 * Applies a hair style list reply on the UI thread. It first ends the refresh or load-more state
 * chosen by loadType, closes the loading dialog and cancels any queued loadTask, and only then
 * parses the JSON. On status ok, data rows are appended to hairStyles, which is cleared first on
 * page 1. A non-empty cat array replaces categories and rebuilds the nav bar, and page advances. A
 * fail status shows the empty tip when nothing is loaded, while other statuses and parse errors
 * show the request-error toast. A null body gets only the cleanup.
 */
package com.calvovo.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.calvovo.R;
import com.calvovo.util.AppUtil;
import com.calvovo.view.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class HairStyleListHandler extends Handler
{
    final HairStyleActivity activity;

    HairStyleListHandler( HairStyleActivity activity ) {
        this.activity = activity;
    }

    @Override
    public void handleMessage( Message msg ) {
        if( activity.loadType == 1 ) {
            activity.listView.stopRefresh();
        }
        else if( activity.loadType == 2 ) {
            activity.listView.stopLoadMore();
        }
        activity.loadingDialog.dismiss();
        // This keeps a still-queued loadTask from running after a reply has arrived, even an empty
        // one.
        activity.handler.removeCallbacks( activity.loadTask );
        super.handleMessage( msg );
        if( msg.obj != null ) {
            try {
                JSONObject retObject = new JSONObject( (String)msg.obj );
                String status = retObject.getString( "status" );
                String message = retObject.getString( "message" );
                // getJSONArray throws when data or cat is missing, so a reply lacking either, even
                // a fail reply, ends in the JSONException branch with the generic error toast.
                JSONArray res = retObject.getJSONArray( "data" );
                JSONArray cat = retObject.getJSONArray( "cat" );
                if( status.equals( "ok" ) ){
                    if( retObject.has( "total" ) ) {
                        // actualPageSize can only shrink here: a total of 7 against 10 makes it 7,
                        // while a total of 15 leaves it at 10.
                        if( retObject.getInt( "total" ) < activity.actualPageSize ) {
                            activity.actualPageSize = retObject.getInt( "total" );
                        }
                    }
                    if( activity.page == 1 ) {
                        activity.hairStyles.clear();
                    }
                    for( int i = 0; i < res.length(); i++ ) {
                        JSONObject obj = (JSONObject)res.opt( i );
                        Map<String, String> row = new HashMap<String, String>();
                        // getString gives every value in text form, so a numeric 5 is stored as
                        // "5".
                        for( Iterator<String> it = obj.keys(); it.hasNext(); ) {
                            String key = (String)it.next();
                            row.put( key, obj.getString( key ) );
                        }
                        activity.hairStyles.add( row );
                    }
                    // build category button bars
                    if( cat.length() > 0 ) {
                        activity.categories.clear();
                        for( int i = 0; i < cat.length(); i++ ) {
                            JSONObject obj = (JSONObject)cat.opt( i );
                            Map<String, String> row = new HashMap<String, String>();
                            for( Iterator<String> it = obj.keys(); it.hasNext(); ) {
                                String key = (String)it.next();
                                row.put( key, obj.getString( key ) );
                            }
                            activity.categories.add( row );
                        }
                        activity.buildNavBar();
                    }
                    // An exception here silently skips the rest of the block; if
                    // notifyDataSetChanged throws, page is not advanced and the next fetch asks
                    // for the same page again.
                    try {
                        activity.adapter.notifyDataSetChanged();
                        activity.page++;
                        activity.emptyTip.setVisibility( View.GONE );
                        activity.listView.setFooterVisibility( View.VISIBLE );
                        long datetime = System.currentTimeMillis();
                        // The pattern holds month, day and 24-hour time with no year, and the same
                        // text is both saved as a preference and shown as the list's refresh time.
                        SimpleDateFormat formatter = new SimpleDateFormat( "MM-dd HH:mm:ss" );
                        Date date = new Date( datetime );
                        AppUtil.putPreference( activity.activity, "hairstyle_last_update", formatter.format( date ) );
                        activity.listView.setRefreshTime( formatter.format( date ) );
                    }
                    catch( Exception e ) { }
                }
                else if( status.equals( "fail" ) ) {
                    if( activity.hairStyles.size() == 0 ) {
                        activity.emptyTip.setVisibility( View.VISIBLE );
                        activity.listView.setFooterVisibility( View.GONE );
                    }
                    // An empty message shows no toast, so a fail reply without text changes only
                    // the empty tip, and only when the list is empty.
                    if( !message.equals( "" ) ) {
                        ToastUtil.showToast( activity.activity, message, "error" );
                    }
                }
                else {
                    ToastUtil.showToast( activity.activity, activity.getString( R.string.request_error ).toString(), "error" );
                }
            } catch( JSONException e ) {
                e.printStackTrace();
                ToastUtil.showToast( activity.activity, activity.getString( R.string.request_error ).toString(), "error" );
            }
        }
    }
}
