/*
 * Turns mobile signal reports into an ASU value and a five-step level, and flags
 * TcpConnection.weakNetwork whenever the level is below excellent.
 */
package com.tencent.teg.network.tcp.receiver;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import com.tencent.teg.network.tcp.TcpConnection;
import com.tencent.teg.util.Logger;

final class SignalStrengthListener extends PhoneStateListener{
	// 手机信号强度
	private int asu = 0;
	// 信号等级
	private int levelExcellent = 3;//极好
	private int levelGood = 2;//好
	private int levelFair = 1;//中等
	private int levelPoor = 0;//不好
	private int levelNone = -1;//没信号
 
	@Override
	public void onSignalStrengthsChanged(SignalStrength signalStrength) {
		super.onSignalStrengthsChanged(signalStrength);
		if (signalStrength.isGsm()) {
 
			// gsm网络
			asu = signalStrength.getGsmSignalStrength();
 			Logger.info("tcp Gsm");
		} else {
			// If neither the EVDO nor the CDMA reading is negative, dbm stays -1 and asu keeps its
			// previous value.
			int dbm = -1;
			if (signalStrength.getEvdoDbm() < 0) {
 				Logger.info("tcp Evdo");
				// evdo信号
				dbm = signalStrength.getEvdoDbm();
			} else if (signalStrength.getCdmaDbm() < 0){
				// cdma信号
 				Logger.info("tcp Cdma");
				dbm = signalStrength.getCdmaDbm();
			}
			// 由dBm换算ASU
 			if (dbm < 0) {
				// Converts dBm to ASU. For example, -85 dBm gives round(28 / 2) = 14, which is
				// level good, and -75 dBm gives 19, which is level excellent.
				asu = Math.round((dbm + 113.0f) / 2.0f);
 			}
		}
		
		int level = 0;
 		// For GSM, 99 means the strength is unknown, so it counts as no signal.
 		if (asu <= 2 || asu == 99) {
			level = levelNone;// 表示没有信号,或者信号差
		} else if (asu >= 16) {
			level = levelExcellent;// 表示信号好到极好
		} else if (asu >= 12) {
			level = levelGood;// 表示信号好到中等
		} else if (asu >= 9) {
			level = levelFair;// 表示信号至少能用
		} else {
			level = levelPoor;// 表示信号不好
		}
 		// Only the excellent level clears the weak flag. In the -85 dBm example above, level 2
 		// still marks the network as weak.
 		if (level < 3) {
			TcpConnection.weakNetwork = true;
		} else {
			TcpConnection.weakNetwork = false;
		}
 		Logger.info("tcp ASU : %d", asu);
	}
	
}
