/*
 * Drives the makeup pipeline: message 0 starts rendering, or composes at once when there are no
 * layers; any other message counts one finished layer and renders the next or composes after the
 * last.
 */
package com.calvovo.model;

import android.os.Handler;
import android.os.Message;

class MakeupHandler extends Handler {

	final MakeupModel model;
	
	MakeupHandler(MakeupModel makeupModel) {
		this.model= makeupModel;
	}

	@Override
    public void handleMessage(Message msg) {
        if(msg.what== 0){
        	if(this.model.layers.size()>0){
        		this.model.startRendering();
        	}else{
        		this.model.composeMakeup();
        	}
        }else{
        	++this.model.warpCount;
        	if(this.model.warpCount == this.model.layers.size()){
        		this.model.composeMakeup();
        	}else{
        		this.model.startRendering();
        	}
        }
    }
}
