/*
 * Binder callback interface whose single onDone call travels as transaction 1.
 */
package com.tencent.android.talk.rpc;

import android.os.IInterface;
import android.os.RemoteException;

public interface ITaskCallback extends IInterface {
	public void onDone() throws RemoteException;
}
