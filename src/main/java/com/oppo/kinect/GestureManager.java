/*
 * Keeps one process-wide gesture client that forwards enable, disable and parameter requests to a
 * remote gesture service bound by package and interface name. The constructor starts a private
 * handler thread and queues the first bind, so every request becomes a message handled on that
 * thread in the order it was sent. Each request handler waits on Mutex until onServiceConnected
 * stores the service proxy and calls notifyAll, then makes the remote call. A disconnect clears
 * the proxy and queues a fresh bind. Callers get no result, and a RemoteException is only printed.
 */
package com.oppo.kinect;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

public class GestureManager{
	public static final int ACTION_TURN = 0;
    public static final int ACTION_OVERLAP = 1;
    public static final int ACTION_LEAN = 2;
    public static final int ACTION_STATIC = 3;
    public static final int ACTION_BRINGTOEAR = 4;
    public static final int ACTION_PICKUP = 5;
    public static final int ACTION_REMIND = 6;
    
    /**
     * Indexed by the ACTION_* constants, so getBroadcastName depends on this order matching their
     * values.
     */
    public static final String[] BroadCastName = new String[]{"com.oppo.kinect.ACTION_TURN"
    													,"com.oppo.kinect.ACTION_OVERLAP"
    													,"com.oppo.kinect.ACTION_LEAN"
    													,"com.oppo.kinect.ACTION_STATIC"
    													,"com.oppo.kinect.ACTION_BRINGTOEAR"
    													,"com.oppo.kinect.ACTION_PICKUP"
    													,"com.oppo.kinect.ACTION_REMIND"};
    
    private Context mContext = null;
    /**
     * Lock and condition for mService: the connection callbacks write the proxy under it, and the
     * handler thread waits on it until the proxy is non-null.
     */
    private Integer Mutex = 1;
    private IOppoKinectService mService = null;
    private static final int MSG_CONNECTSERVICE = 0;
    private static final int MSG_ENABLE = 1;
    private static final int MSG_DISABLE = 2;
    private static final int MSG_SETPARAMETER = 3;
    private HandlerThread mHandlerThread= null;
    private Handler mHandler = null;
    
    /**
     * Platform callbacks for the bind made in MSG_CONNECTSERVICE; they arrive on the main thread,
     * not the handler thread that may be waiting for them.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        	synchronized(Mutex)
        	{
        		mService = IOppoKinectService.Stub.asInterface(service);
        		// Wakes a request handler blocked in Mutex.wait() so it can recheck mService and
        		// make its call.
        		Mutex.notifyAll();
        	}
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        	synchronized(Mutex)
        	{
        		mService = null;
        		// Later requests wait again because mService is null, and the rebind is queued
        		// behind any message already on the handler thread.
        		sendMsg(MSG_CONNECTSERVICE,-1,-1,null);
        	}
        }
    };
    
    private static GestureManager mGestureManager = null;
    /**
     * The thread must be started before getLooper() so the Handler has a live looper to attach to.
     */
    private GestureManager(Context context)
    {
    	mContext = context;
    	mHandlerThread = new HandlerThread("GestureManager");
    	mHandlerThread.start();
    	mHandler = initHandler(mHandlerThread.getLooper());
    	sendMsg(MSG_CONNECTSERVICE,-1,-1,null);
    }
    /**
     * Synchronized so concurrent first calls build one instance; the context passed on any later
     * call is ignored.
     */
    public static synchronized GestureManager getInstance(Context context)
    {
    	if(null == mGestureManager)
    		mGestureManager = new GestureManager(context);
    	return mGestureManager;
    }
    
    /**
     * Example: type 2 gives "com.oppo.kinect.ACTION_LEAN", while -1 or 7 gives null.
     */
    public String getBroadcastName(int type)
    {
    	String strname = null;
    	if(0 <= type && type < BroadCastName.length)
    		strname = BroadCastName[type];
    	return strname;
    }
    
    /**
     * A null callback is dropped silently; Action travels in arg1 and the call returns before the
     * service is reached.
     */
    public void enable(GestureStateCallback callback,int Action)
    {
    	if(null != callback)
    		sendMsg(MSG_ENABLE,Action,-1,callback);
    }
    public void disable(GestureStateCallback callback,int Action)
    {
		if(null != callback)
    		sendMsg(MSG_DISABLE,Action,-1,callback);
    }
    
    /**
     * Only unbinds; the handler thread keeps running and later requests would wait for a
     * connection that is no longer requested.
     */
    public void unbindService() throws Exception
    {
    	mContext.unbindService(connection);
    }

	public void setparameter(int gesture,float[] params) 
	{
		sendMsg(MSG_SETPARAMETER,gesture,-1,params);
	}
	
	/**
	 * Posts to the handler thread's queue, so messages are processed one at a time in send order.
	 */
	public void sendMsg(int what, int arg1, int arg2, Object obj) {
        Message msg = Message.obtain(mHandler, what, arg1, arg2, obj);
        msg.sendToTarget();
    }
    
    private Handler initHandler(Looper looper)
    {
    	return new Handler(looper) {
	        @Override
	        public void handleMessage(Message msg) {
	        	switch(msg.what)
	        	{
	        		case MSG_CONNECTSERVICE:
	        		{
	        			// The intent is matched by the service interface's class name and limited
	        			// to one package, so only that package's service can answer.
	        			Intent intent = new Intent(IOppoKinectService.class.getName());
	        			intent.setPackage("com.oppo.kinect");
	        			// BIND_AUTO_CREATE starts the service if it is not running; the boolean
	        			// result of bindService is not checked.
	        			mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
	        			break;
	        		}
	        		case MSG_ENABLE:
	        		{
	        			synchronized(Mutex)
	        			{
	        				// Loops rather than waiting once, so a wakeup with mService still null
	        				// waits again; an interrupt is only printed and the loop continues.
	        				while(null == mService)
	        				{
	        					try {
									Mutex.wait();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
	        				}
	        				try {
								// Only the callback's mCallback field crosses to the service, with
								// the action number taken from arg1.
								mService.enable(((GestureStateCallback)msg.obj).mCallback,msg.arg1);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
	        			}
	        			break;
	        		}
	        		case MSG_DISABLE:
	        		{
	        			synchronized(Mutex)
	        			{
	        				while(null == mService)
	        				{
	        					try {
									Mutex.wait();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
	        				}
	        				try {
								mService.disable(((GestureStateCallback)msg.obj).mCallback,msg.arg1);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
	        			}
	        			break;
	        		}
	        		case MSG_SETPARAMETER:
	        		{
	        			synchronized(Mutex)
	        			{
	        				while(null == mService)
	        				{
	        					try {
	        						Mutex.wait();
	        					} catch (InterruptedException e) {
	        						e.printStackTrace();
	        					}
	        				}
	        				try {
	        					// The float array is passed as the message object itself, so the
	        					// values sent are those it holds when this message runs.
	        					mService.setparameter(msg.arg1, (float[])msg.obj);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
	        			}
	        			break;
	        		}
	        		default:
	        			break;
	        	}
	        }
	    };
    }   
}
