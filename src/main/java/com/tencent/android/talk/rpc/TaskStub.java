/*
 * Base binder for the task service: subclasses supply the four ITask methods, and onTransact turns
 * transactions 1 to 4 back into those calls, writing an empty no-exception reply after each.
 * asInterface chooses between the local object and a TaskProxy.
 */
package com.tencent.android.talk.rpc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class TaskStub extends Binder implements ITask {
	public TaskStub() {
		attachInterface(this, "com.tencent.android.talk.rpc.ITask");
    }
	
	public static ITask asInterface(IBinder obj) {
		if(obj == null) {
			return null;
		}
		IInterface iin = (IInterface) obj.queryLocalInterface("com.tencent.android.talk.rpc.ITask");
        ITask in = null;
		// queryLocalInterface finds this object only in the process that created it, so local
		// callers skip parceling.
		if(iin !=null && (iin instanceof ITask)) {
			in = (ITask) iin;
		} else {
			in = new TaskProxy(obj);
		}
		return in;
	}

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION:
			// Answers the framework's interface-descriptor query with the token.
			reply.writeString("com.tencent.android.talk.rpc.ITask");
            return true;
        case 1:
        	data.enforceInterface("com.tencent.android.talk.rpc.ITask");
        	startService();
        	reply.writeNoException();
        	return true;
        case 2:
        	data.enforceInterface("com.tencent.android.talk.rpc.ITask");
        	stopService();
        	reply.writeNoException();
        	return true;
        case 3:
        	data.enforceInterface("com.tencent.android.talk.rpc.ITask");
        	// Reads must follow TaskProxy's write order: the string first, then the callback
        	// binder, wrapped back into an ITaskCallback or null.
        	String name = data.readString();
        	ITaskCallback callback = TaskCallbackStub.asInterface(data.readStrongBinder());
        	startTask(name, callback);
        	reply.writeNoException();
        	return true;
        case 4:
        	data.enforceInterface("com.tencent.android.talk.rpc.ITask");
        	String intentUri = data.readString();
        	ITaskCallback intentCallback = TaskCallbackStub.asInterface(data.readStrongBinder());
        	launchIntent(intentUri, intentCallback);
        	reply.writeNoException();
        	return true;
		default: return super.onTransact(code, data, reply, flags);
		}
	}

}
