/*
 * Background task that reads the selected template from the model, stores its name as the result
 * path, builds eye shadow, eye line and eye lash layers for each section present, then posts
 * message 0 so the handler begins rendering.
 */
package com.calvovo.model;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

class MakeupSettingLoader implements Runnable {

	final MakeupModel model;
	
	MakeupSettingLoader(MakeupModel makeupModel) {
		this.model= makeupModel;
	}

	@Override
	public void run() {
		JSONObject data= (JSONObject) this.model.templates.opt(this.model.selectedIndex);
		try {
			this.model.resultPath= data.getString("name");
			JSONObject setting= data.getJSONObject("setting");
			if(setting.has("eye_shadow")){
				this.model.buildEyeShadow(setting.getJSONObject("eye_shadow"));
			}
			if(setting.has("eye_line")){
				this.model.buildEyeLine(setting.getJSONObject("eye_line"));
			}
			if(setting.has("eye_lash")){
				this.model.buildEyeLash(setting.getJSONObject("eye_lash"));
			}
			
			Message msg= this.model.handler.obtainMessage(0);
			this.model.handler.sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
