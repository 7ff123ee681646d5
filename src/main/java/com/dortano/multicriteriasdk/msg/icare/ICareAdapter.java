/*
 * Adapts a BLE meter that reports glucose and uric-acid results. parseData pushes every notified
 * byte into an SN_ReceiveLib built around this adapter, while processReceivedCommand decodes one
 * packet, stores the result as JSON in a real-time BaseDetectionData and broadcasts it with
 * SnDeviceReceiver along with the raw bytes as hex. The UUIDs and the name prefix from the
 * SNDevice describe the peripheral; executeCmd and processData are empty, so nothing is written to
 * the device.
 */
package com.dortano.multicriteriasdk.msg.icare;

import com.dortano.multicriteriasdk.bean.BaseDetectionData;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.blebooth.BleCenterManager;
import com.dortano.multicriteriasdk.blebooth.DefaultDeviceAdapter;
import com.dortano.multicriteriasdk.blebooth.EasyBleException;
import com.dortano.multicriteriasdk.entity.IndicatorResultsInfo;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.entity.SampleType;
import com.dortano.multicriteriasdk.enumtype.DataStatus;
import com.dortano.multicriteriasdk.enumtype.ProjectType;
import com.dortano.multicriteriasdk.msg.SN_ReceiveLib;
import com.dortano.multicriteriasdk.msg.SnDeviceReceiver;
import com.dortano.multicriteriasdk.utils.ByteUtil;
import com.dortano.multicriteriasdk.utils.JsonUtils;
import com.dortano.multicriteriasdk.utils.LogUtils;
import com.dortano.multicriteriasdk.utils.TimerHelper;

import java.util.UUID;

public class ICareAdapter extends DefaultDeviceAdapter {
  private static final String TAG = ICareAdapter.class.getSimpleName();
  private SNDevice snDevice;
  /**
   * Byte-level receiver created with this adapter; parseData feeds it one byte at a time, in
   * arrival order.
   */
  SN_ReceiveLib sn_receiveLib;



  public ICareAdapter(BleCenterManager centerManager, SNDevice snDevice) {
    super(centerManager);
    this.snDevice = snDevice;
    sn_receiveLib = new SN_ReceiveLib(this);
  }

  /**
   * Always returns null; the packet is only pushed byte by byte into sn_receiveLib.
   */
  @Override
  public DeviceDetectionData parseData(UUID uuid, byte[] dataBytes) {
    for (int i = 0; i < dataBytes.length; i++) {
      sn_receiveLib.receiveParseByte(dataBytes[i]);
    }
    return null;
  }

  @Override
  public void processData(UUID uuid, byte[] dataBytes) {

  }

  @Override
  public UUID[] serverUUIDs() {
    return new UUID[]{UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb")};
  }

  @Override
  public UUID[] notificationUUIDs() {
    return new UUID[]{UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb")};
  }

  @Override
  public UUID[] indicatorUUIDs() {
    return null;
  }

  @Override
  public String[] supportedNames() {

    return new String[]{snDevice.getBleNamePrefix()+""};
  }

  @Override
  public String[] supportedNameRegExps() {
    return new String[0];
  }

  @Override
  public SNDevice getBleDeviceTypeEnum() {

    return snDevice;
  }

  @Override
  public void executeCmd(Object cmd) throws EasyBleException {

  }

  /**
   * Decodes one packet. Byte 3 must be 0x04. Bytes 4 to 9 are year, month, day, hour, minute and
   * second, read unsigned. Byte 10 is an entry count, and byte 11 picks a single-result or
   * multi-result layout. A packet with any other byte 3 is logged and dropped without a broadcast.
   */
  @Override
  public void processReceivedCommand(byte[] bytes, byte[] rawBytes) {
    LogUtils.i(TAG,"data:"+ByteUtil.bytes2HexString(bytes));
    int i=0;
    DeviceDetectionData deviceDetectionData=new DeviceDetectionData();
    if (bytes[3]==0x04) {
      int year = (bytes[4] & 0xff) ;
      int month = bytes[5] & 0xff;
      int day = bytes[6] & 0xff;
      int hour = bytes[7] & 0xff;
      int minute = bytes[8] & 0xff;
      int second = bytes[9] & 0xff;
      int num = (bytes[10] & 0xff);
      BaseDetectionData allData=new BaseDetectionData();
      IndicatorResultsInfo detectionData=new IndicatorResultsInfo();
      allData.setCode(DataStatus.REALTIMESTATUS.getCode());
      allData.setMsg(DataStatus.REALTIMESTATUS.getDesc());
      deviceDetectionData.setTestTime(TimerHelper.getStartDate(year,month,day,hour,minute,second));
      // Layout 0 holds one result: the item id is in byte 12 and its value in bytes 13 and 14. An
      // id other than 0 or 1 leaves the result empty, but it is still serialized.
      if (bytes[11]==0) {
        int itemId = bytes[12];
        float result = SN_ReceiveLib.getFloatResult(bytes[13] & 0xff, bytes[14] & 0xff);
        if (itemId == 0x00) {
          deviceDetectionData.setType(ProjectType.GUL.getName());
          detectionData.setGLU(setResut(String.valueOf(result),null));
          deviceDetectionData.setSampleType(new SampleType("0001").getDesc());
        } else if (itemId == 0x01) {
          deviceDetectionData.setSampleType(new SampleType("0005").getDesc());
          // The uric-acid value is stored as ten times what getFloatResult returns.
          detectionData.setUA(setResut(String.valueOf(result*10),null));
          deviceDetectionData.setType(ProjectType.URICACID.getName());
        }
        deviceDetectionData.setResult(detectionData);
        allData.setData(JsonUtils.toJsonL(deviceDetectionData));
      }else if(bytes[11]==1){
        // Layout 1 holds num entries of three bytes each, starting at byte 12, and i advances by
        // 3. With num = 2 the entries are bytes 12 to 14 and 15 to 17. Ids 0x14 and 0x10 fill
        // glucose and uric acid, and other ids are skipped.
        for (int j = 0; j < num; j++) {
          int itemId=bytes[12+i];
          float result = SN_ReceiveLib.getFloatResult(bytes[13+i] & 0xff, bytes[14+i] & 0xff);
          if (itemId == 0x14) {
            LogUtils.i(TAG,"1血糖" + ":" + result);
            detectionData.setGLU(setResut(String.valueOf(result),null));
          } else if (itemId == 0x10) {
            LogUtils.i(TAG,"1尿酸" + ":" + result);
            detectionData.setUA(setResut(String.valueOf(result*10),null));
          }
          i = i + 3;
        }
        deviceDetectionData.setResult(detectionData);
        allData.setData(JsonUtils.toJsonL(deviceDetectionData));
      }
      // Sent for every 0x04 packet. When byte 11 is neither 0 nor 1, allData carries only the code
      // and message, with no data set.
      SnDeviceReceiver.sendDeviceData(mBleCenterManager.getmContext(), snDevice, ByteUtil.bytes2HexString(rawBytes), allData);
    }
  }
}
