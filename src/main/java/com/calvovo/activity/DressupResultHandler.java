/*
 * Handles the resource-load response on the dressup screen. A null body or a JSON error falls back
 * to checkAuth. Status ok sets faceLoaded, while another status with a non-empty message shows a
 * lock tip and hides loading. After any parsed response, outside a flow, the icon is loaded from
 * the album.
 */
package com.calvovo.activity;

import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资源加载结果Handler
 *
 */
class DressupResultHandler extends Handler
{
	
	/**
	 * 换装页实例
	 */
    final DressupActivity activity;

    DressupResultHandler(DressupActivity dressupactivity)
    {
        super();
        activity = dressupactivity;
    }

    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        if(msg.obj == null)
        {
        	activity.checkAuth();
        }
        else
        {
	        try
	        {
	            JSONObject jsonobject = new JSONObject((String)msg.obj);
	            String s2 = jsonobject.getString("status");
	            String s3 = jsonobject.getString("message");
	            // event must be present in every response, success included, since getString
	            // throws when it is missing.
	            String s4 = jsonobject.getString("event");
	            if(s2.equals("ok"))
	            {
	            	activity.faceLoaded = true;
	            }
	            else
	            {
	            	if(!s3.equals(""))
	            	{
	            		activity.showLockTip(s4, s3);
	                	activity.hideLoading();
	            	}
	            }
	            
	            if(!activity.inFlow)
	            {
	            	activity.loadIconFromAlbum();
	            }
	        }
	        catch(JSONException jsonexception)
	        {
	            jsonexception.printStackTrace();
	            activity.checkAuth();
	        }
        }
    }
}
