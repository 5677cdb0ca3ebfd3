/*
 * Base binder for completion callbacks: subclasses implement onDone, the constructor registers
 * this object under the interface token, and onTransact turns transaction 1 into an onDone call.
 */
package com.tencent.android.talk.rpc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class TaskCallbackStub extends Binder implements ITaskCallback {
	public TaskCallbackStub() {
		attachInterface(this, "com.tencent.android.talk.rpc.ITaskCallback");
    }
	
	public static ITaskCallback asInterface(IBinder obj) {
		if(obj == null) {
			return null;
		}
		IInterface iin = (IInterface) obj.queryLocalInterface("com.tencent.android.talk.rpc.ITaskCallback");
        ITaskCallback in = null;
		// In the process that created the stub, the local object comes back and is called
		// directly; from any other process the binder is wrapped in a TaskCallbackProxy that
		// marshals the call.
		if(iin !=null && (iin instanceof ITaskCallback)) {
			in = (ITaskCallback) iin;
		} else {
			in = new TaskCallbackProxy(obj);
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
			reply.writeString("com.tencent.android.talk.rpc.ITaskCallback");
            return true;
        case 1:
        	// Rejects a parcel whose token differs from the one TaskCallbackProxy writes.
        	data.enforceInterface("com.tencent.android.talk.rpc.ITaskCallback");
        	onDone();
            reply.writeNoException();
        	return true;
		default: return super.onTransact(code, data, reply, flags);
		}
	}

}
