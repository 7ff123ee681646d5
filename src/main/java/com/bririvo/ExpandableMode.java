package com.bririvo;

import com.dortano.multicriteriasdk.entity.SNDevice;

import java.util.List;

/**
 * One group of the device pick list, read from assets/ExpandableMode.json.
 */
public class ExpandableMode {
    private String groupName;
    private List<ChildDataBean> childData;

    public String getGroupName() {
        return groupName;
    }

    public List<ChildDataBean> getChildData() {
        return childData;
    }

    /**
     * One pickable device: the name shown and the device it stands for.
     */
    public static class ChildDataBean {
        private String childName;
        private SNDevice device;

        public String getChildName() {
            return childName;
        }

        public SNDevice getDevice() {
            return device;
        }
    }
}
