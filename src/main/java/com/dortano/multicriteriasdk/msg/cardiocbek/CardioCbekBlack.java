/*
 * Reassembles a record that arrives as a series of byte fragments and turns it into a
 * DeviceDetectionData. Each parse call hex-encodes the fragment, appends it to the shared buffer
 * and decodes the whole buffer back to text. Only when the start marker, the closing P-tag and the
 * analyte names line up does it split the text on quotes and colons and read fields by position. A
 * 20-field record becomes a glucose result and a 32- or 36-field record a lipid panel. A watchdog
 * thread empties the buffer once fragments stop marking activity, so a broken transfer is not
 * joined to the next one.
 */
package com.dortano.multicriteriasdk.msg.cardiocbek;

import android.text.TextUtils;

import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.entity.IndicatorResultsInfo;
import com.dortano.multicriteriasdk.entity.ResutInfo;
import com.dortano.multicriteriasdk.entity.Unit;
import com.dortano.multicriteriasdk.enumtype.ProjectType;
import com.dortano.multicriteriasdk.utils.ByteUtil;
import com.dortano.multicriteriasdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class CardioCbekBlack {

    private static final String TAG = "CardioCbekBlack";
    private static CardioCbekBlack cardioChek = null;
    /**
     * Shared by the parsing thread and the watchdog thread.
     */
    private static StringBuffer buffer_all = new StringBuffer();
    private ClearDataThread readDataThread;
    /**
     * True while a watchdog thread is looping; the watchdog clears it itself when it empties the
     * buffer.
     */
    private volatile boolean runFlag = false;
    /**
     * Set by a fragment that follows a gap of 100 ms or more, and cleared by the watchdog on each
     * tick; the watchdog empties the buffer when it finds this already false.
     */
    private volatile Boolean readingFlag = false;
    private String unit;
    private long blankTime = 0;
    /**
     * Time of the previous fragment, used to tell closely spaced fragments of one burst from a new
     * one.
     */
    private long preStartTime = 0;
    /**
     * P followed by one character, taken from the last line that starts with P; its last
     * occurrence ends the record, and it returns to P1 after each parsed record.
     */
    private String TagP = "P1";
    int count = 0;
    private final List<Unit> units = new ArrayList<>();

    private CardioCbekBlack() {
        units.add(new Unit("00"));
        units.add(new Unit("22"));
        units.add(new Unit("55"));
    }

    /**
     * One instance keeps the flags, unit and TagP of the record being received.
     */
    public static synchronized CardioCbekBlack getInstance() {
        if (cardioChek != null) {
            return cardioChek;
        }

        cardioChek = new CardioCbekBlack();
        return cardioChek;
    }

    public DeviceDetectionData parse(byte[] bytes) {

        // 2100 hex characters are 1050 received bytes; the check runs before appending, so a
        // fragment that crosses the limit is kept until the next call drops the buffer.
        if (buffer_all.length() > 2100) {
            buffer_all.setLength(0);
        }

        if (bytes == null || bytes.length == 0) {
            return null;
        }

        initCheckDataThread();

        String allString;
        DeviceDetectionData baseData = null;
        String str = getDataString(bytes);
        buffer_all.append(str);

        // The whole buffer is decoded on every call rather than only the new fragment, so a marker
        // split across two fragments is still found.
        allString = ByteUtil.bytes2ASC(ByteUtil.hexString2Bytes(buffer_all.toString()));
        readUnit(allString);

        if (checkDataFinished(allString)) return null;

        int begintag = allString.indexOf("000040");
        int endtag = allString.lastIndexOf(TagP);
        // Without the marker, or with the tag before it, the record is not complete yet.
        if (begintag < 0 || endtag < begintag) return null;
        String cutString = cutDataString(allString, begintag, endtag);
        // The split gives fixed positions: index 5 holds the date, 8 and 9 the two time parts, and
        // 18, 21, 24, 27 and 30 the result values.
        String[] dataArray = cutString.split("\"|:");

        if (dataArray == null) {
            LogUtils.i(TAG, "-----parse: failed ---dataArray null ");
            return null;
        } else {
            LogUtils.d(TAG, "parse: ---allString---=" + allString);
        }

        // Any other field count leaves baseData null and keeps the buffer, so later fragments can
        // still complete the record.
        if (dataArray.length != 32 && dataArray.length != 20 && dataArray.length != 36) {
            LogUtils.i(TAG, "-----parse: failed ---dataArray short ");

        } else {
            LogUtils.d(TAG, "-----parse: dataArray.length= " + dataArray.length);
            String testTime = dataArray[5].trim();
            String[] dataList = testTime.split(" ");
            if (dataList.length != 3) {
                LogUtils.i(TAG, "-----parse: failed ---date error ");
                return null;
            } else {
                baseData = setBaseData(dataArray, dataList);
                // Clearing after a success makes the next record start from an empty buffer and
                // the default P1 tag.
                closeCheckDataThread();
                LogUtils.d(TAG, "parse: success -------baseData---=" + baseData.toString());
            }

        }
        return baseData;
    }

    private void closeCheckDataThread() {
        LogUtils.d(TAG, "closeCheckDataThread: ---bufferAll.length=" + buffer_all.length());
        buffer_all.setLength(0);
        TagP = "P1";
    }

    private DeviceDetectionData setBaseData(String[] dataArray, String[] dataList) {
        DeviceDetectionData baseData = new DeviceDetectionData();
        IndicatorResultsInfo iri = new IndicatorResultsInfo();
        String testTime = "";
        // For a date field "A B C" with fields 8 and 9 equal to "X" and "Y", the time becomes
        // "A-B-CX:Y".
        testTime = dataList[0] + "-"
                + dataList[1] + "-"
                + dataList[2] + dataArray[8] + ":"
                + dataArray[9];
        if (dataArray.length == 20) {
            iri.setGLU(setResut(genResult(dataArray[18]), unit));
            baseData.setType(ProjectType.GUL.getName());
        } else {
            baseData.setType(ProjectType.LIP.getName());
            iri.setCHOL(setResut(genResult(dataArray[18]), unit));
            iri.setHDLC(setResut(genResult(dataArray[21]), unit));
            iri.setTG(setResut(genResult(dataArray[24]), unit));
            iri.setLDLC(setResut(genResult(dataArray[27]), unit));
            iri.setTCHDLC(setResut(genResult(dataArray[30]), unit));
        }
        baseData.setResult(iri);
        baseData.setTestTime(testTime);
        return baseData;
    }

    private ResutInfo setResut(String text, String unit) {

        // Returns null only when both are missing; a unit with an empty value still produces a
        // result.
        if (TextUtils.isEmpty(text) && unit == null) {
            return null;
        }
        ResutInfo resutInfo = new ResutInfo();
        resutInfo.setValue(text);
        if (unit != null) {
            resutInfo.setUnit(unit);
        }
        return resutInfo;
    }


    private String changeData(String str) {
        if (!TextUtils.isEmpty(str)) {
            if ("****".equals(str)) {
                str = "----";
            }
        }
        return str;
    }

    private String cutDataString(String str, int begin, int end) {
        return str.substring(begin, end);
    }

    // Returns true while the buffered record is still incomplete.
    private boolean checkDataFinished(String allString) {
        boolean partStatus1 = true;
        if (allString.contains("P")) {
            int first = allString.lastIndexOf("P");
            // The first > 0 guard keeps substring from reading before index 0; for text ending in
            // "\nP2", TagP becomes "P2".
            String str = first > 0 ? allString.substring(first - 1, first) : "";
            // A tag whose second character has not arrived yet is read with a later fragment.
            if (str.equals("\n") && first + 2 <= allString.length()) {
                TagP = allString.substring(first, first + 2);
            }
        }

        // With "000440" present, the record counts as complete only if "000040" and "000400" each
        // occur at least twice and TagP is present.
        if (allString.contains("000440")) {
            partStatus1 = false;
            int count = getNumChildString(allString, "000040");
            if (count < 2) {
                partStatus1 = true;
            } else {
                int count2 = getNumChildString(allString, "000400");
                if (count2 < 2) {
                    partStatus1 = true;
                }

            }
            if (!allString.contains(TagP)) {
                partStatus1 = true;
            }
        }
        // If any analyte name is in the text, the record is treated as complete whatever the
        // marker checks above found.
        if (!(allString.contains("TC/HDL")
                || allString.contains("TRIG")
                || allString.contains("CALC LDL")
                || allString.contains("HDL CHOL")
                || allString.contains("CHOL")
                || allString.contains("GLUCOSE"))
                && partStatus1) {
            LogUtils.d(TAG, "-----parse: failed ---not all =");
            return true;

        }

        return false;
    }


    private void initCheckDataThread() {

        // A fragment less than 100 ms after the previous one only refreshes the timestamp and does
        // not set readingFlag.
        if (preStartTime != 0) {
            blankTime = System.currentTimeMillis() - preStartTime;
            if (blankTime < 100) {
                preStartTime = System.currentTimeMillis();
                return;
            }
        }

        preStartTime = System.currentTimeMillis();
        if (readingFlag) {
            return;
        }
        readingFlag = true;
        // At most one watchdog runs at a time; a new one starts once the last has ended.
        if (!runFlag) {
            runFlag = true;
            readDataThread = new ClearDataThread();
            readDataThread.start();
        }
    }

    private class ClearDataThread extends Thread {

        @Override
        public void run() {
            while (runFlag) {
                try {
                    Thread.sleep(3000);
                    count++;
                    // A fragment at 0 s sets the flag, the 3 s tick resets it, and if nothing sets
                    // it again the 6 s tick empties the buffer and ends the loop, so the buffer
                    // lasts 3 to 6 s after the last marked fragment.
                    if (!readingFlag) {
                        buffer_all.setLength(0);
                        LogUtils.d(TAG, "run: ------clear---count=" + count);
                        count = 0;
                        runFlag = false;
                    } else {
                        readingFlag = false;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private String getDataString(byte[] bytes) {
        String str = "";
        if (bytes != null && bytes.length > 0) {
            StringBuilder stringBuilder = new StringBuilder(bytes.length);
            for (byte byteChar : bytes) {
                // Each byte becomes two uppercase hex digits, so {0x0A, 0x41} gives "0A41".
                stringBuilder.append(String.format("%02X", byteChar));
            }
            str = stringBuilder.toString();
        }
        return str;
    }

    private static int getNumChildString(String tagString, String child) {
        // Counts non-overlapping occurrences from the length removed: "000040x000040" has length
        // 13, leaves "x", and (13 - 1) / 6 gives 2.
        String str = tagString.replace(child, "");
        return (tagString.length() - str.length()) / child.length();
    }

    private String genResult(String string) {
        String result = "";
        // With unit "U", the field " 5.2 U" gives "5.2", because the text before the unit is kept
        // and its spaces are removed.
        if (string.contains(unit)) {
            int unitT = string.indexOf(unit);
            result = cutDataString(string, 0, unitT).replace(" ", "");
        } else {
            result = string.trim();
        }
        return result;
    }

    private void readUnit(String allString) {
        // The units are checked in list order and the last one found wins; if none match, the unit
        // from an earlier call stays.
        for (Unit unit : units) {
            if (allString.contains(unit.getDesc())) {
                this.unit = unit.getDesc();
            }
        }
    }


}
