/*
 * Proxy that sends onDone over the wrapped binder as a blocking transaction 1 that carries only
 * the interface token, which TaskCallbackStub checks on the other side.
 */
package com.tencent.android.talk.rpc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class TaskCallbackProxy implements ITaskCallback {
	private IBinder binder;

	TaskCallbackProxy(IBinder binder) {
		this.binder = binder;
	}
	
	@Override
	public IBinder asBinder() {
		return binder;
	}
	
	@Override
	public void onDone() throws RemoteException {
		 Parcel _data = Parcel.obtain();
	     Parcel _reply = Parcel.obtain();
	     try {
	        _data.writeInterfaceToken("com.tencent.android.talk.rpc.ITaskCallback");
            binder.transact(1, _data, _reply, 0);
            // Rethrows any exception the remote side wrote into the reply.
            _reply.readException();
	     } finally {
            _reply.recycle();
            _data.recycle();
         }
	}

}
