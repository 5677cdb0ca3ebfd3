/*
 * ITask proxy used when TaskStub.asInterface receives a binder from another process. Each method
 * obtains a data parcel and a reply parcel, writes the interface token and any arguments, and
 * makes a blocking transact with a fixed code. It then rethrows any remote exception read from the
 * reply. Both parcels are recycled in finally, even when transact throws.
 */
package com.tencent.android.talk.rpc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class TaskProxy implements ITask {
	private IBinder binder;

	TaskProxy(IBinder binder) {
		this.binder = binder;
	}
	
	public IBinder asBinder() {
		return binder;
	}
	
	@Override
	public void startService() throws RemoteException {
		Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
        	_data.writeInterfaceToken("com.tencent.android.talk.rpc.ITask");
            // Codes 1 to 4 must match the cases in TaskStub.onTransact; flag 0 makes the call wait
            // for the reply.
            binder.transact(1, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
	}

	@Override
	public void stopService() throws RemoteException {
		Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
        	_data.writeInterfaceToken("com.tencent.android.talk.rpc.ITask");
            binder.transact(2, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
	}

	@Override
	public void startTask(String name, ITaskCallback callback) throws RemoteException {
		 Parcel _data = Parcel.obtain();
	     Parcel _reply = Parcel.obtain();
	     try {
	        _data.writeInterfaceToken("com.tencent.android.talk.rpc.ITask");
	        _data.writeString(name);
	        // Write order (token, name, callback binder) must match the reads in TaskStub; a null
	        // callback goes as a null binder, which asInterface on the receiving side turns back
	        // into null.
	        _data.writeStrongBinder((null != callback ? callback.asBinder() : null));
            binder.transact(3, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
	}
	
	@Override
	public void launchIntent(String name, ITaskCallback callback) throws RemoteException {
		 Parcel _data = Parcel.obtain();
	     Parcel _reply = Parcel.obtain();
	     try {
	        _data.writeInterfaceToken("com.tencent.android.talk.rpc.ITask");
	        _data.writeString(name);
	        _data.writeStrongBinder((null != callback ? callback.asBinder() : null));
            binder.transact(4, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
	}
}
