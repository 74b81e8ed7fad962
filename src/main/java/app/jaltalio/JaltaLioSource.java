/*
 * Turns five shared state sources into numbered messages for the JaltaLioMachine singleton.
 * start() fetches each source, registers this object with it, sets initial values for discovery,
 * screen and quick-connect, and connects the screen receiver and the quick-connect settings
 * observer. Each later change reaches update(), which picks a branch by the source's type.
 * Discovery and synergy changes are combined in processJaltaLio, bluetooth and quick-connect
 * changes in updateJaltaLio, and screen changes map straight to a message. Every branch reads the
 * other sources' current values, so start() has to run first.
 */
package app.jaltalio;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.oplus.onet.statemachine.adv.JaltaLioMachine;

import app.codec.AppContext;
import app.codec.IoUtils;
import app.debug.AppUtils;
import app.livedata.BluetoothStatusLiveData;
import app.livedata.DeviceQuickConnectLiveData;
import app.livedata.DiscoveryStateLiveData;
import app.livedata.MultiDeviceColSwitchLiveData;
import app.livedata.ScreenStatusLiveData;

import logging.ErrorLogger;

import java.util.Observable;
import java.util.Observer;

/**
 * Observes the bluetooth, synergy switch, discovery, screen and quick-connect sources and turns
 * their changes into JaltaLioMachine messages.
 */
public final class JaltaLioSource implements Observer {

    public BluetoothStatusLiveData bluetoothData;

    public MultiDeviceColSwitchLiveData synergyData;

    public DiscoveryStateLiveData advData;

    public ScreenStatusLiveData screenData;

    public DeviceQuickConnectLiveData quickConnectData;

    /**
     * Must run before update() or updateJaltaLio(), since every source field is null until then.
     */
    public final void start() {
        bluetoothData = BluetoothStatusLiveData.getInstance();
        synergyData = MultiDeviceColSwitchLiveData.getInstance();
        advData = DiscoveryStateLiveData.getInstance();
        screenData = ScreenStatusLiveData.getInstance();
        // Creates the shared quick-connect source on first use, so later calls reuse the same
        // instance.
        if (DeviceQuickConnectLiveData.mDeviceQuickConnectLiveData == null) {
            DeviceQuickConnectLiveData.mDeviceQuickConnectLiveData = new DeviceQuickConnectLiveData(AppContext.getContext());
        }
        quickConnectData = DeviceQuickConnectLiveData.mDeviceQuickConnectLiveData;

        // Bluetooth and synergy register through observe rather than addObserver, and their
        // initial values are not set here.
        bluetoothData.observe(this);
        synergyData.observe(this);

        // register with each remaining source and publish its initial value
        advData.addObserver(this);
        advData.initValue2(0);
        AppUtils.logDebug("AdvStatusLiveData", "init() value=" + String.valueOf(advData.getValue2()));

        screenData.addObserver(this);
        screenData.initValue2(IoUtils.isScreenOn());
        AppUtils.logVerbose("ScreenStatusLiveData", "ScreenStatusLiveData init() value=" + String.valueOf(screenData.getValue2()));
        // The screen source's receiver is registered on its own context with its own filter, so
        // screen broadcasts reach it only after start().
        screenData.context.registerReceiver(screenData.receiver, screenData.filter);

        quickConnectData.addObserver(this);
        AppUtils.logDebug("DeviceQuickConnectLiveData", "init");
        // The initial quick-connect value is read straight from the switch setting.
        quickConnectData.initValue2(quickConnectData.getDeviceQuickConnectSwitch());
        try {
            quickConnectData.context.getContentResolver()
                    .registerContentObserver(quickConnectData.switchUri, true,
                            quickConnectData.new SettingsObserver(new Handler(Looper.getMainLooper())));
        } catch (Exception e) {
            // A registration failure is only logged and start() still returns normally, with the
            // other sources already registered.
            ErrorLogger.logException(e, new StringBuilder("registerContentObserver, err="), "DeviceQuickConnectLiveData");
        }
    }

    /**
     * For example, synergy on with jaltaLio 2 sends message 8, while synergy off with jaltaLio 2
     * sends message 10.
     */
    public final void processJaltaLio(boolean isSynergyON, int jaltaLio) {
        AppUtils.logDebug("JaltaLioSource", "processEventForAdvertise() isSynergyON=" + isSynergyON + ",jaltaLio=" + jaltaLio);
        // With synergy off, only jaltaLio 1 maps to message 5; every other value, including 0,
        // sends 10.
        if (!isSynergyON) {
            if (jaltaLio == 1) {
                JaltaLioMachine.getInstance().sendMessage(5);
            } else {
                JaltaLioMachine.getInstance().sendMessage(10);
            }
        } else {
            // With synergy on, jaltaLio values other than 0, 1, 2, 3 and 6 send nothing.
            switch (jaltaLio) {
                case 0:
                    JaltaLioMachine.getInstance().sendMessage(3);
                    break;
                case 1:
                    JaltaLioMachine.getInstance().sendMessage(4);
                    break;
                case 2:
                    JaltaLioMachine.getInstance().sendMessage(8);
                    break;
                case 3:
                    JaltaLioMachine.getInstance().sendMessage(9);
                    break;
                case 6:
                    JaltaLioMachine.getInstance().sendMessage(13);
                    break;
            }
        }
    }

    /**
     * Sends 2 only when bluetooth and quick-connect are both on; any other mix sends 1. For
     * example, bluetooth on with quick-connect off sends 1. Both values are unboxed, so a null
     * value throws.
     */
    public final void updateJaltaLio() {
        boolean isDeviceQuickConnectOn = quickConnectData.getValue2().booleanValue();
        boolean isBluetoothOn = bluetoothData.getValue2().booleanValue();
        Log.d("JaltaLioSource", "updateJaltaLio, isDeviceQuickConnectOn=" + isDeviceQuickConnectOn + ", isBluetoothOn=" + isBluetoothOn);
        if (isBluetoothOn && isDeviceQuickConnectOn) {
            JaltaLioMachine.getInstance().sendMessage(2);
        } else {
            JaltaLioMachine.getInstance().sendMessage(1);
        }
    }

    @Override
    public final void update(Observable observable, Object arg) {
        Log.d("JaltaLioSource", "update() o= " + observable + ",arg=" + arg);
        if (observable instanceof DiscoveryStateLiveData && arg instanceof Integer) {
            // This value is unboxed when passed to processJaltaLio, so a null synergy value
            // throws.
            Boolean isSynergyON = synergyData.getValue2();
            Log.d("JaltaLioSource", "JaltaLio.onChanged() isSynergyON=" + isSynergyON + ",jaltaLio=" + arg);
            processJaltaLio(isSynergyON, (Integer) arg);
        } else if (observable instanceof MultiDeviceColSwitchLiveData && arg instanceof Boolean) {
            // The current discovery value is read through getState() here, not getValue2().
            int jaltaLio = advData.getState();
            Log.d("JaltaLioSource", "SynergySwitch.onChanged() isSynergyON=" + arg + ",jaltaLio=" + jaltaLio);
            processJaltaLio((Boolean) arg, jaltaLio);
        } else if (observable instanceof BluetoothStatusLiveData && arg instanceof Boolean) {
            Log.d("JaltaLioSource", "liveDataBluetooth.onChanged() " + arg);
            updateJaltaLio();
        } else if (observable instanceof ScreenStatusLiveData && arg instanceof Boolean) {
            Log.d("JaltaLioSource", "liveDataScreen.onChanged() " + arg);
            // Screen on sends 14 and screen off sends 15.
            JaltaLioMachine.getInstance().sendMessage((boolean) (Boolean) arg ? 14 : 15);
        } else if (observable instanceof DeviceQuickConnectLiveData && arg instanceof Boolean) {
            Log.d("JaltaLioSource", "liveDataDeviceQuickConnect.onChanged() " + arg);
            updateJaltaLio();
        }
    }

    /**
     * INSTANCE is built when Holder is first used, and start() still has to be called on it.
     */
    public static final class Holder {
        public static final JaltaLioSource INSTANCE = new JaltaLioSource();
    }

}
