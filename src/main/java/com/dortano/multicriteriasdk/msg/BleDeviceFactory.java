/*
 * Maps a device's protocol code to a new DeviceAdapter bound to the given BleCenterManager and
 * device. make only pairs the two, and buildDeviceAdapter does the work each time it is called. It
 * returns a fresh adapter rather than a cached one, or null when the code is missing or unknown.
 * Several codes can share one adapter class, while similar codes, such as the two PCH models, get
 * different ones.
 */
package com.dortano.multicriteriasdk.msg;

import com.dortano.multicriteriasdk.blebooth.BleCenterManager;
import com.dortano.multicriteriasdk.blebooth.DeviceAdapter;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.msg.ailikang.AiLiKangThermometerAdapter;
import com.dortano.multicriteriasdk.msg.anwen.AnwenAirDeviceAdapter;
import com.dortano.multicriteriasdk.msg.cardiocbek.CardioCbekDeviceAdapter;
import com.dortano.multicriteriasdk.msg.eaka.EAKADeviceAdapter;
import com.dortano.multicriteriasdk.msg.goldaq.GoldAqDeviceAdapter;
import com.dortano.multicriteriasdk.msg.goldaqair.GoldAqAirDeviceAdapter;
import com.dortano.multicriteriasdk.msg.hpalc.HpalcDeviceAdapter;
import com.dortano.multicriteriasdk.msg.lefohengqi.LeFoDeviceAdapter;
import com.dortano.multicriteriasdk.msg.pch.Pch50DeviceAdapter;
import com.dortano.multicriteriasdk.msg.pch.PchDeviceAdapter;
import com.dortano.multicriteriasdk.msg.printer.PrinterMsgDeviceAdpter;
import com.dortano.multicriteriasdk.msg.spo.KangTaiSpODeviceAdapter;
import com.dortano.multicriteriasdk.msg.sxl.SlxDeviceAdapter;
import com.dortano.multicriteriasdk.msg.ug_11.UG_11DeviceAdapter;
import com.dortano.multicriteriasdk.msg.wlone.WlOneDeviceAdapter;
import com.dortano.multicriteriasdk.msg.yukang.YuKangDeviceAdapter;
import com.dortano.multicriteriasdk.msg.zhenrui.ZhenRuiDeviceAdapter;

/**
 * Builds the adapter for a device's protocol code. A code with no adapter builds none.
 */
public class BleDeviceFactory {
    private final BleCenterManager manager;
    private final SNDevice device;

    private BleDeviceFactory(BleCenterManager manager, SNDevice device) {
        this.manager = manager;
        this.device = device;
    }

    /**
     * Only stores its arguments; nothing is checked until buildDeviceAdapter runs.
     */
    public static BleDeviceFactory make(BleCenterManager manager, SNDevice device) {
        return new BleDeviceFactory(manager, device);
    }

    /**
     * Returns a raw DeviceAdapter, so the parsed data type is unchecked here, and callers must
     * handle a null result. For example, a device whose code is DEVICE_WL_BLE yields a new
     * WlOneDeviceAdapter, while a code not listed below falls to default and yields null.
     */
    public DeviceAdapter buildDeviceAdapter() {
        String code = device.getDataProtocolCode();
        // Needed because a switch on a null String throws a NullPointerException instead of
        // reaching default.
        if (code == null) {
            return null;
        }
        // Case labels must be compile-time constants, so each SNDevice code used here has to be a
        // constant String. Two codes with the same value would not compile.
        switch (code) {
            case SNDevice.DEVICE_SINO_STANDARD_BLE_01:
                return new HpalcDeviceAdapter(manager, device);
            case SNDevice.DEVICE_WL_BLE:
                return new WlOneDeviceAdapter(manager, device);
            case SNDevice.DEVICE_GOLD_AQ_BLE:
                return new GoldAqDeviceAdapter(manager, device);
            case SNDevice.DEVICE_GOLD_AQ_AIR_BLE:
            // Both air codes fall through to the same adapter class, which therefore has to handle
            // either device.
            case SNDevice.DEVICE_JIN_WEN_AIR_BLE:
                return new GoldAqAirDeviceAdapter(manager, device);
            case SNDevice.DEVICE_AQ_AIR_BLE:
                return new AnwenAirDeviceAdapter(manager, device);
            case SNDevice.DEVICE_TRUE_METRIX_AIR_BLE:
                return new ZhenRuiDeviceAdapter(manager, device);
            case SNDevice.DEVICE_UG_11_BLE:
                return new UG_11DeviceAdapter(manager, device);
            case SNDevice.DEVICE_EA_KA_BLE:
                return new EAKADeviceAdapter(manager, device);
            case SNDevice.DEVICE_SLX_120_BLE:
                return new SlxDeviceAdapter(manager, device);
            case SNDevice.DEVICE_CARDIO_CHEK_BLE:
                return new CardioCbekDeviceAdapter(manager, device);
            case SNDevice.DEVICE_PCH_50_BLE:
                return new Pch50DeviceAdapter(manager, device);
            // PCH 50 and PCH 100 get separate adapters here, whereas BoothMsgToolFactory maps both
            // codes to one classic PchMsgTool.
            case SNDevice.DEVICE_PCH_100_BLE:
                return new PchDeviceAdapter(manager, device);
            case SNDevice.DEVICE_CMS5D_OXIMETER_BLE:
                return new KangTaiSpODeviceAdapter(manager, device);
            case SNDevice.DEVICE_ONE_TEST_BPG_BLE:
                return new YuKangDeviceAdapter(manager, device);
            case SNDevice.DEVICE_SINO_BODY_SCALE_BLE:
                return new LeFoDeviceAdapter(manager, device);
            case SNDevice.DEVICE_AET_EXERGEN_BLE:
                return new AiLiKangThermometerAdapter(manager, device);
            // DEVICE_POS_PRINTER_BLE is not listed, so it yields null here; BoothMsgToolFactory
            // handles that code instead.
            case SNDevice.DEVICE_GPRINTER_PRINTER_BLE:
                return new PrinterMsgDeviceAdpter(manager, device);
            default:
                return null;
        }
    }
}
