/*
 * Applies a home list reply on the UI thread. It always closes the loading dialog, ends refresh or
 * load-more according to the refreshing flag, and cancels any queued loadTask before it looks at
 * the body. A null body or unparsable JSON shows the empty tip and refresh button only while
 * refreshing, and a null body also shows the request error. On status ok, data rows fill items,
 * which is cleared on page 1. Banners are then replaced or hidden, the adapter is notified and
 * page advances.
 */
package com.calvovo.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.calvovo.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class HomeListHandler extends Handler
{
    final HomeFragment fragment;

    HomeListHandler( HomeFragment fragment ) {
        this.fragment = fragment;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void handleMessage( Message msg ) {
        super.handleMessage( msg );
        fragment.loadingDialog.dismiss();
        if( fragment.refreshing ) {
            fragment.listView.stopRefresh();
        }
        else {
            fragment.listView.stopLoadMore();
        }
        fragment.handler.removeCallbacks( fragment.loadTask );
        if( msg.obj == null ) {
            if( fragment.refreshing ) {
                fragment.emptyTip.setVisibility( View.VISIBLE );
                fragment.listView.setFooterVisibility( View.GONE );
                fragment.refreshButton.setVisibility( View.VISIBLE );
            }
            fragment.showError( fragment.getString( R.string.request_error ) );
        }
        else {
            try {
                JSONObject retObject = new JSONObject( (String)msg.obj );
                String status = retObject.getString( "status" );
                String message = retObject.getString( "message" );
                // data and banner are read before status is checked, so a reply missing either
                // array, even a fail reply, goes to the JSONException branch.
                JSONArray res = retObject.getJSONArray( "data" );
                JSONArray banner = retObject.getJSONArray( "banner" );
                if( status.equals( "ok" ) ) {
                    if( retObject.has( "total" ) ) {
                        // actualPageSize can only drop here: a total of 6 against 10 makes it 6,
                        // while a larger total leaves it unchanged.
                        if( retObject.getInt( "total" ) < fragment.actualPageSize ) {
                            fragment.actualPageSize = retObject.getInt( "total" );
                        }
                    }
                    if( fragment.page == 1 ) {
                        fragment.items.clear();
                    }
                    for( int i = 0; i < res.length(); i++ ) {
                        JSONObject obj = (JSONObject)res.opt( i );
                        Map<String, String> row = new HashMap<String, String>();
                        for( Iterator<String> it = obj.keys(); it.hasNext(); ) {
                            String key = (String)it.next();
                            row.put( key, obj.getString( key ) );
                        }
                        fragment.items.add( row );
                    }
                    // Banners are replaced only when this page brought rows and the banner array
                    // is non-empty. Otherwise earlier banners stay, except on page 1, where they
                    // are cleared and the slide show is stopped and hidden.
                    if( res.length() > 0 && banner.length() > 0 ) {
                        fragment.banners.clear();
                        for( int i = 0; i < banner.length(); i++ ) {
                            JSONObject obj = (JSONObject)banner.opt( i );
                            Map<String, String> row = new HashMap<String, String>();
                            for( Iterator<String> it = obj.keys(); it.hasNext(); ) {
                                String key = (String)it.next();
                                row.put( key, obj.getString( key ) );
                            }
                            fragment.banners.add( row );
                        }
                        fragment.showBanners();
                    }
                    else {
                        if( fragment.page == 1 && fragment.banners.size() > 0 ) {
                            fragment.banners.clear();
                            fragment.slideShow.stop();
                            fragment.slideShow.setVisibility( View.GONE );
                        }
                    }
                    fragment.adapter.notifyDataSetChanged();
                    try {
                        // page is incremented before the view calls, so it has already advanced if
                        // one of them throws and the method returns early.
                        fragment.page++;
                        fragment.emptyTip.setVisibility( View.GONE );
                        fragment.listView.setFooterVisibility( View.VISIBLE );
                    }
                    catch( Exception e ) {
                        // leave the refresh button as it is
                        return;
                    }
                }
                else if( status.equals( "fail" ) ) {
                    if( fragment.items.size() == 0 ) {
                        fragment.emptyTip.setVisibility( View.VISIBLE );
                        fragment.listView.setFooterVisibility( View.GONE );
                    }
                    // When a later page fails while rows are already shown, only the footer is
                    // hidden and the loaded rows stay visible.
                    if( fragment.items.size() > 0 && fragment.page > 1 ) {
                        fragment.listView.setFooterVisibility( View.GONE );
                    }
                    if( !message.equals( "" ) ) {
                        fragment.showError( message );
                    }
                }
                else {
                    fragment.showError( fragment.getString( R.string.request_error ) );
                }
                // This runs after any parsed status, ok, fail or other, so valid JSON hides the
                // refresh button unless the ok block returned early.
                fragment.refreshButton.setVisibility( View.GONE );
            } catch( JSONException e ) {
                e.printStackTrace();
                // A parse failure while loading more pages changes nothing on screen, since only
                // the refreshing case updates the views.
                if( fragment.refreshing ) {
                    fragment.emptyTip.setVisibility( View.VISIBLE );
                    fragment.listView.setFooterVisibility( View.GONE );
                    fragment.refreshButton.setVisibility( View.VISIBLE );
                }
            }
        }
    }
}
