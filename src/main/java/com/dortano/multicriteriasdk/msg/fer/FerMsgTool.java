/*
 * Collects the ferritin reader's serial chunks into one text buffer and reads a result once the
 * text contains the unit "ng/ml". It cuts out the text from "FER" up to two characters before the
 * unit and takes the second "|"-separated field as the FER value. That value is sent as a
 * real-time ferritin result through SnDeviceReceiver. A chunk that is the single byte 0x02 empties
 * the buffer first. The buffer carries over between dealData calls, so chunks must arrive in
 * order.
 */
package com.dortano.multicriteriasdk.msg.fer;

import android.content.Context;

import com.dortano.multicriteriasdk.bean.BaseDetectionData;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bluebooth.BaseBoothMsgTool;
import com.dortano.multicriteriasdk.bluebooth.BluetoothConnection;
import com.dortano.multicriteriasdk.entity.IndicatorResultsInfo;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.enumtype.DataStatus;
import com.dortano.multicriteriasdk.msg.SnDeviceReceiver;
import com.dortano.multicriteriasdk.utils.ByteUtil;
import com.dortano.multicriteriasdk.utils.JsonUtils;
import com.dortano.multicriteriasdk.utils.LogUtils;
import com.dortano.multicriteriasdk.utils.TimerHelper;

public class FerMsgTool extends BaseBoothMsgTool {
	private final String TAG = FerMsgTool.class.getSimpleName();
	/**
	 * Holds the text decoded from every chunk since the last reset, across calls to dealData.
	 */
	private final StringBuffer buffer = new StringBuffer();

	public FerMsgTool(Context mContext, SNDevice snDevice) {
		super(mContext, snDevice);
	}

	@Override
	protected void preDo(BluetoothConnection connection) {

	}

	@Override
	protected void dealData(byte[] buffer) {
		try {
			String transmit = ByteUtil.bytesToHexString(buffer);
			// transmit is the hex of the whole chunk, so only a one-byte 0x02 chunk matches; that
			// byte is still appended after the reset.
			if (transmit.equals("02")) {
				this.buffer.setLength(0);
			}
			String temp = new String(buffer, "GB18030");
			this.buffer.append(temp);
			String str = this.buffer.toString();
			if (str.indexOf("ng/ml") != -1) {
				// Cleared before parsing so the next result does not start with this one's text,
				// even when this one cannot be read.
				this.buffer.setLength(0);
				BaseDetectionData detectionData = new BaseDetectionData();
				DeviceDetectionData detection = new DeviceDetectionData();
				IndicatorResultsInfo info = new IndicatorResultsInfo();
				int start = str.indexOf("FER");
				int end = str.indexOf("ng/ml") - 2;
				String result = str.substring(start, end);
				LogUtils.d(TAG, "result = " + result);

				// split drops the trailing empty field, so "FER|123.4|" gives ["FER", "123.4"];
				// text with no "FER" or no "|" throws and is caught below.
				String strs[] = result.split("\\|");
				info.setFER(setResut(strs[1], "ng/ml"));
				detection.setResult(info);
				detection.setTestTime(TimerHelper.getNowSystemTimeToSecond());
				detection.setType("ferritin");
				detectionData.setMsg("\u5f53\u524d\u6d4b\u8bd5\u503c");
				detectionData.setData(JsonUtils.toJsonL(detection));
				detectionData.setCode(DataStatus.REALTIMESTATUS.getCode());
				// transmit here is the hex of the last chunk only, not of the whole text.
				SnDeviceReceiver.sendDeviceData(mContext, snDevice
						, transmit, detectionData);
			}
		} catch (Exception e) {
			// Any parse failure lands here, so that text is logged and dropped with no result
			// sent.
			e.printStackTrace();
		}
	}

	@Override
	protected void exeCmd(Object msgObj) {

	}
}
