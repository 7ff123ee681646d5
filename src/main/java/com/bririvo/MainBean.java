/*
 * Row model for one device: the SDK device, its latest connection state and its recent results as
 * DataBean entries, filled in by MainActivity callbacks. All fields start null, and MainAdapter
 * treats a null state or null results as not yet received.
 */
package com.bririvo;

import com.dortano.multicriteriasdk.entity.BoothDeviceConnectState;
import com.dortano.multicriteriasdk.entity.SNDevice;

import java.util.List;

public class MainBean {
    private com.dortano.multicriteriasdk.entity.SNDevice snDevice;
    /**
     * Null until the first result or error for this device; MainActivity then creates it, keeps it
     * newest first and caps it at three entries.
     */
    private List<DataBean> baseDetectionData;
    private BoothDeviceConnectState boothDeviceConnectState;

    public com.dortano.multicriteriasdk.entity.SNDevice getSnDevice() {
        return snDevice;
    }

    public void setSnDevice(SNDevice snDevice) {
        this.snDevice = snDevice;
    }

    public List<DataBean> getBaseDetectionData() {
        return baseDetectionData;
    }

    public void setBaseDetectionData(List<DataBean> baseDetectionData) {
        this.baseDetectionData = baseDetectionData;
    }

    public BoothDeviceConnectState getBoothDeviceConnectState() {
        return boothDeviceConnectState;
    }

    public void setBoothDeviceConnectState(BoothDeviceConnectState boothDeviceConnectState) {
        this.boothDeviceConnectState = boothDeviceConnectState;
    }

    /**
     * One displayed result: a type key, value text, unit and test time, plus whether it was a QC
     * sample. For error results the value holds the error code and the unit is empty.
     */
    static class DataBean {
      private String type,value,unit,testTime;
      private boolean isQC;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public String getTestTime() {
            return testTime;
        }

        public void setTestTime(String testTime) {
            this.testTime = testTime;
        }

        public boolean isQC() {
            return isQC;
        }

        public void setQC(boolean QC) {
            isQC = QC;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
