/*
 * Request parameters for an update check: the client type, the device type and the current version
 * string, sent with the ticket from BaseParams.
 */
package top.talvenia.tourist.model.api.params.updater;

import top.talvenia.tourist.model.api.params.BaseParams;

/**
 *
 * @desc: 检查新版本参数
 */
public class CheckNewVersionParams extends BaseParams {
	// 用户型，0:游客版；1：导游版；2：司机版；3：拼车版；4：调度版
	private int clienttype;
	// 设备类型，1安卓
	private int device;
	// 版本号
	private String version;

	public int getClienttype() {
		return clienttype;
	}

	public void setClienttype(int clienttype) {
		this.clienttype = clienttype;
	}

	public int getDevice() {
		return device;
	}

	public void setDevice(int device) {
		this.device = device;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * The inherited ticket is not printed, so logging this object shows only the three version
	 * fields.
	 */
	@Override
	public String toString() {
		return "CheckNewVersionParams{" +
				"clienttype=" + clienttype +
				", version='" + version + '\'' +
				", device=" + device +
				'}';
	}
}
