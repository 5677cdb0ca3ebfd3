/*
 * Binder interface for the task service; TaskProxy sends its four calls as transaction codes 1 to
 * 4, in declaration order.
 */
package com.tencent.android.talk.rpc;

import android.os.IInterface;
import android.os.RemoteException;

public interface ITask  extends IInterface {
	public void startService() throws RemoteException;
	public void stopService() throws RemoteException;
	public void startTask(String name, ITaskCallback callback) throws RemoteException;
	public void launchIntent(String name, ITaskCallback callback) throws RemoteException;
}
