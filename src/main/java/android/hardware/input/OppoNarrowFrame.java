/*
 * Sends narrow-frame settings to the input service over Binder, building each Parcel by hand with
 * the DESCRIPTOR token and a transaction code from IOppoNarrowFrame. The constructor looks up the
 * service binder, turns on the static switch when the system feature is present, and reads left
 * and right values from an XML config file. GetInputManagerService fetches the binder again and
 * pushes the switch and side values. The side, full-screen and home setters do nothing while the
 * switch is off; full-screen and home transact only when the value differs from the last one sent.
 */
package android.hardware.input;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;
import android.util.Slog;
import android.util.Xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OppoNarrowFrame implements IOppoNarrowFrame {
	
	private final static String TAG="OppoNarrowFrame";
    private final static String DESCRIPTOR = "android.hardware.input.IOppoNarrowFrame";
	
	/**
	 * Static, so shared by all instances; the shown code only ever sets it to true, when a
	 * constructor finds the feature.
	 */
	private static boolean NARROW_FRAME_SWITCH = false;
	private static final String  NARROW_FRAME_FEATURE_NAME="oppo.narrow.frame";

    /**
     * Defaults kept when the config file is missing, the tag is absent, or its text is null.
     */
    private  int mNarrowFrameLeft = 120;
	private  int mNarrowFrameRight = 2040;
	private IBinder mRemote = null;
    /**
     * Last value sent; starting at true means a first call with true sends nothing.
     */
    private boolean mIsFullScreen = true;
	private boolean mIsHome = true;

	/**
	 * The binder may still be null after this lookup; the side values are read here but not sent
	 * until GetInputManagerService runs.
	 */
	public OppoNarrowFrame(Context context )
	{
		mRemote = ServiceManager.getService(Context.INPUT_SERVICE);
		Log.i(TAG,"OppoNarrowFrame mRemote is "+mRemote);
		PackageManager pms = context.getPackageManager();
		if(pms.hasSystemFeature(NARROW_FRAME_FEATURE_NAME)){
			Log.i(TAG,"OppoNarrowFrame hasSystemFeature "+NARROW_FRAME_FEATURE_NAME);
			NARROW_FRAME_SWITCH = true;
		}
		ParsePackageXml();
	}
	/**
	 * Throws RuntimeException when the service is unavailable; otherwise sends the switch then the
	 * side values, catching each RemoteException separately so a failure in the first still lets
	 * the second be attempted.
	 */
	public void GetInputManagerService()
	{
        mRemote = ServiceManager.getService(Context.INPUT_SERVICE);

		if(mRemote == null)
        {
            throw new RuntimeException("Unable to connect to InputManager, is the system running?");
        }

	     try {
		     setNarrowFrameSwitch(NARROW_FRAME_SWITCH);
	     }catch (RemoteException e) {
		     Log.i(TAG,"GetInputManagerService setNarrowFrameSwitch is wrong , because of "+e);
	     }

	     try {
		     setNarrowFrameSide(mNarrowFrameLeft,mNarrowFrameRight);
	     }catch (RemoteException e) {
		     Log.i(TAG,"GetInputManagerService setNarrowFrameSide is wrong , because of "+e);
	     }

	}
	/*
	* Operation to set narrowFrame offset.
	* Input is offset left side and offset right  side
	*/
	public void setNarrowFrameSide(int left, int right) throws RemoteException {
	    
		if(NARROW_FRAME_SWITCH == false)
		{
			return;
		}
		Log.i(TAG,"IOppoNarrowFrame setNarrowFrameSide code=10002");
		// Lazy connect: with the switch on, GetInputManagerService itself calls this method with
		// the stored side values, so that nested call transacts and then this call transacts again
		// with its own arguments.
		if(null == mRemote){
			GetInputManagerService();
		}
	
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
        
	    
        // The receiver reads in write order: token, left int, right int; the code is 10000 + 1 + 1
        // = 10002.
        _data.writeInterfaceToken(DESCRIPTOR);
		_data.writeInt(left);
		_data.writeInt(right);
	    try {
	        mRemote.transact(IOppoNarrowFrame.SET_NARROWFRAME_SIDE_TRANSACTION, _data, _reply, 0);
	    
	        // Rethrows any exception the service wrote into the reply; the finally block recycles
	        // both parcels even when it throws.
	        _reply.readException();
	    } finally {
	        _data.recycle();
	        _reply.recycle();
	    }
	   
	}

	/*
	* Operation to report whether the current window is fullscreen;
	* only sent when the state changes.
	*/
	public void setNarrowFrameFullScreen(boolean isFullscreen) throws RemoteException {
				
		if(NARROW_FRAME_SWITCH == false)
		{
			return;
		}	
		if(isFullscreen != mIsFullScreen)
		{
		    if(null != mRemote){
		        Log.i(TAG,"IOppoNarrowFrame setNarrowFrameFullScreen code=10003");    
		        Parcel _data = Parcel.obtain();
		        Parcel _reply = Parcel.obtain();  
		        _data.writeInterfaceToken(DESCRIPTOR);
		        // The flag travels as the string "true" or "false", not as an int.
		        _data.writeString(String.valueOf(isFullscreen));
		    
				try {
					mRemote.transact(IOppoNarrowFrame.SET_NARROWFRAME_FULLSCREEN_TRANSACTION, _data, _reply, 0);
				
					_reply.readException();
				} finally {
			        _data.recycle();
			        _reply.recycle();
				}
				// Updated only after the transact succeeds, so if it throws the old value stays
				// and the next call with the same value retries.
				mIsFullScreen = isFullscreen;
		    }else{
				Log.i(TAG,"IOppoNarrowFrame setNarrowFrameFullScreen mRemote is null! ");
				// This call is dropped and the cache left unchanged; once connected, a later call
				// with the same value is sent.
				GetInputManagerService();
		    }
		}
		
	}

	/*
	* Operation to report whether home is in the foreground;
	* only sent when the state changes.
	*/
	public void setNarrowFrameHome(boolean isHome) throws RemoteException {
		
		if(NARROW_FRAME_SWITCH == false)
		{
			return;
		}			
		// Same change-only pattern as full screen, with its own cache in mIsHome.
		if(isHome != mIsHome)
		{
		    if(null != mRemote){
		        Log.i(TAG,"IOppoNarrowFrame setNarrowFrameHome code=10004");  
		        Parcel _data = Parcel.obtain();
		        Parcel _reply = Parcel.obtain();  
		        _data.writeInterfaceToken(DESCRIPTOR);
		        _data.writeString(String.valueOf(isHome));

				try {
					mRemote.transact(IOppoNarrowFrame.SET_NARROWFRAME_HOME_TRANSACTION, _data, _reply, 0);
				
					_reply.readException(); 
				} finally {
			        _data.recycle();
			        _reply.recycle();
				}
				mIsHome = isHome;
		    }else{
				Log.i(TAG,"IOppoNarrowFrame setNarrowFrameHome mRemote is null! ");
				GetInputManagerService();

		    }
		}
		
	}

	/*
	* Operation to enable or disable narrowFrame slide logic.
	*/
	public void setNarrowFrameSwitch(boolean enable) throws RemoteException {
	    // Skips the switch check, so it can send false; it needs mRemote already set, which
	    // GetInputManagerService ensures before calling it.
	    Log.i(TAG,"IOppoNarrowFrame setNarrowFrameSwitch code=10005");  
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

	    _data.writeInterfaceToken(DESCRIPTOR);
	    _data.writeString(String.valueOf(enable));
		try {
			mRemote.transact(IOppoNarrowFrame.SET_NARROWFRAME_SWITCH_TRANSACTION, _data, _reply, 0);
				
			_reply.readException(); 
		} finally {
			_data.recycle();
			_reply.recycle();
		}

	}
	public void ParsePackageXml() {
		// A missing or unreadable file logs a warning and returns, leaving both defaults.
		File configFile = new File(Environment.getRootDirectory(),
				"etc/narrow_frame_config.xml");
		FileReader permReader = null;
		
	
		try {
			permReader = new FileReader(configFile);
		} catch (FileNotFoundException e) {
			Slog.w(TAG, "Couldn't find or open alarm_filter_packages file "
					+ configFile);
			return;
		}
	
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(permReader);

			int eventType;
			eventType = parser.getEventType();
			// Only START_TAG events named NarrowFrameLeft or NarrowFrameRight change state; for
			// <NarrowFrameLeft>100</NarrowFrameLeft> the inner next() reaches the text "100" and
			// the loop's next() then moves to the end tag.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String value;
				switch (eventType) {

				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					
					if(parser.getName().equals("NarrowFrameLeft"))
					{
						// Moves to the tag's text, which must be a decimal integer, blanks around it
						// allowed; an empty tag keeps the default. Other text makes Integer.valueOf
						// throw NumberFormatException, which the catches below do not handle.
						eventType = parser.next();    
						value = parser.getText();
                        if (value != null) mNarrowFrameLeft = Integer.valueOf(value.trim());
						Slog.d(TAG," mNarrowFrameLeft == "+mNarrowFrameLeft);
					}
					else if(parser.getName().equals("NarrowFrameRight"))
					{
						// Same handling as the left tag, e.g. " 1900 " trims to 1900.
						eventType = parser.next();
						value = parser.getText();
                        if (value != null) mNarrowFrameRight = Integer.valueOf(value.trim());
						Slog.d(TAG," mNarrowFrameRight == "+mNarrowFrameRight);
					}
					break;

				}
	            eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			Slog.w(TAG, "Got execption parsing permissions.", e);
		} catch (IOException e) {
			Slog.w(TAG, "Got execption parsing permissions.", e);
		} finally {
			try {
				if (permReader != null) {
					permReader.close();
				}
			} catch (IOException e) {
				Slog.w(TAG, "Got execption close permReader.", e);
			}
		}
	
	
	}



}
