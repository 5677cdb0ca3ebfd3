/*
 * Network types the receiver tells apart: WIFI, GPRS and UNABLE.
 */
package com.tencent.teg.network.tcp.receiver;

/**
 * 当前监听的网络类型
 */
enum NetworkType {
	WIFI,
	GPRS,
	UNABLE
}
