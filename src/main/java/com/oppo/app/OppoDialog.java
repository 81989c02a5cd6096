/*
 * Dialog base that stores a background drawable id and a layout id for subclasses to apply when
 * they build their window.
 */
package com.oppo.app;

import android.app.Dialog;
import android.content.Context;

public class OppoDialog extends Dialog{
	
	protected int mBackgroundResId;
	protected int mLayoutId;

	public OppoDialog(Context context){
	
		super(context);
	}
	
    public OppoDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setBackgroundResourse(int backgroundResId){
    	
    	mBackgroundResId = backgroundResId;
    }
    
    public int getBackgroundResourse(){
    	
    	// Ids of zero or below read back as 0, so a stored -1 reads as 0; getLayoutId applies the
    	// same rule.
    	if(mBackgroundResId > 0) {
    		
    		return mBackgroundResId;
    	}
    	
    	return 0;
    }
    
    public void setLayoutId(int layoutId){
    	
    	mLayoutId = layoutId;
    }
    
    public int getLayoutId(int layoutId){
    	
    	if(mLayoutId > 0){
    		
    		return mLayoutId;
    	}
    	
    	return 0;
    }


}
