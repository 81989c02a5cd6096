package android.hardware.input;

import android.os.RemoteException;

/**
 * Calls into the input service that configure narrow frame handling. Any of them may throw
 * RemoteException from the transaction.
 */
public interface IOppoNarrowFrame{
	/*
	* Operation to set narrowFrame offset.
	* Input is offset left side and offset right  side
	*/
	public abstract void setNarrowFrameSide(int left, int right) throws RemoteException;

	/*
	* Operation to report whether the current window is fullscreen.
	*/
	public abstract void setNarrowFrameFullScreen(boolean isFullscreen) throws RemoteException;


	/*
	* Operation to report whether home is in the foreground.
	*/
	public abstract void setNarrowFrameHome(boolean isHome) throws RemoteException;
    
	/*
	* Operation to enable or disable narrowFrame slide logic.
	*/
	public abstract void setNarrowFrameSwitch(boolean enable) throws RemoteException;
    
	/**
	 * Codes chain from this base: side 10002, fullscreen 10003, home 10004, switch 10005. 10001
	 * belongs to no method. The receiving service must dispatch on the same numbers.
	 */
	public static final  int OPPO_CALL_TRANSACTION_INDEX = 10000;
	public static final int OPPO_FIRST_CALL_TRANSACTION = (OPPO_CALL_TRANSACTION_INDEX + 1);
	public static final int SET_NARROWFRAME_SIDE_TRANSACTION = (OPPO_FIRST_CALL_TRANSACTION + 1);
	public static final int SET_NARROWFRAME_FULLSCREEN_TRANSACTION = (SET_NARROWFRAME_SIDE_TRANSACTION +1);
	public static final int SET_NARROWFRAME_HOME_TRANSACTION = (SET_NARROWFRAME_FULLSCREEN_TRANSACTION +1);
	public static final  int SET_NARROWFRAME_SWITCH_TRANSACTION = (SET_NARROWFRAME_HOME_TRANSACTION +1);

}
