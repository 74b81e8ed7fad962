/*
 * Drives scanning through a hierarchical state machine. The root default state reacts to Bluetooth
 * on and off, the disabled branch cancels scans, and the enabled branch splits into background and
 * app scanning. A message that a state does not handle passes up to its parent, so Bluetooth
 * changes reach the root from any child. Entering and leaving the background state starts and
 * stops the background scan through ONetScanManager, so transitions do the scan work themselves.
 * The shared instance needs initialize() before it can run; destroy() detaches the live-data
 * source, and a later initialize() attaches it again.
 */
package com.oplus.onet.statemachine.scan;

import android.content.Context;
import android.os.Message;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.android.internal.util.StateMachine;
import com.android.internal.util.State;

import com.oplus.onet.manager.ONetAccessoryManager;
import com.oplus.onet.manager.ONetScanManager;

import app.codec.AppContext;
import app.debug.AppUtils;
import app.livedata.MultiDeviceColSwitchLiveData;

import scanstate.ScanStateSource;

public class ScanStateMachine extends StateMachine implements LifecycleOwner {
    private static final String TAG = "ScanStateMachine";
    /**
     * Codes compared with Message.what by the states below; getMessageString turns each into its
     * name for logs and reports any other value as MSG_UNKNOWN.
     */
    private static final int MSG_BLUETOOTH_DISABLED = 1;
    private static final int MSG_BLUETOOTH_ENABLED = 2;
    private static final int MSG_SWITCH_ON_SCAN_STOP = 3;
    private static final int MSG_SWITCH_ON_SCAN_START = 4;
    private static final int MSG_SWITCH_OFF_SCAN_START = 5;
    private static final int MSG_SWITCH_OFF_SCAN_STOP = 6;
    private static final int MSG_OAF_DIED = 7;
    /**
     * Set by start(); it makes initialize() build the state tree and start the machine only on the
     * first call.
     */
    private boolean mIsStarted = false;
    /**
     * initialize() adds each state once with its parent: default is the root, disable and enable
     * are its children, and background and app scanning are children of enable.
     */
    public State mDefaultState = new DefaultState();
    public State mDisableState = new DisableState();
    public State mEnableState = new EnableState();
    public State mBgScanState = new BgScanState();
    public State mAppScanState = new AppScanState();



    /**
     * The context argument is not read; the name given to StateMachine names its handler thread
     * and log output.
     */
    public ScanStateMachine(Context context) {
        super("ScanStateMachine");
    }

    /**
     * Holder idiom: the JVM creates the single instance, with the application context from
     * AppContext, when getInstance() first touches this class.
     */
    public static final class InstanceHolder {
        private static final ScanStateMachine sONetStateMachine =
                new ScanStateMachine(AppContext.getContext());
    }

    public static ScanStateMachine getInstance() {
        return InstanceHolder.sONetStateMachine;
    }

    /**
     * On the first call it creates the lifecycle registry before start(), so start() can move it
     * to STARTED. It then builds the tree with default as the initial state, starts the machine
     * and attaches the scan-state source. Later calls only attach the source again, and only if
     * destroy() has cleared it.
     */
    public void initialize() {
        AppUtils.logDebug(TAG, "ScanStateMachine init() isStarted=" + mIsStarted);
        if (!mIsStarted) {
            mLifecycleRegistry = new LifecycleRegistry(this);
            addState(mDefaultState, null);
            addState(mDisableState, mDefaultState);
            addState(mEnableState, mDefaultState);
            addState(mBgScanState, mEnableState);
            addState(mAppScanState, mEnableState);
            setInitialState(mDefaultState);
            start();
            mStateSource = ScanStateSource.Holder.INSTANCE;
            mStateSource.init();
        } else if (mStateSource == null) {
            resetScanState();
        }
    }

    /**
     * Attaches the shared ScanStateSource again; initialize() calls this when destroy() has set
     * the field to null.
     */
    public void resetScanState() {
        mStateSource = ScanStateSource.Holder.INSTANCE;
        mStateSource.init();
    }

    /**
     * Detaches every observer from the three live-data sources. Each source is checked for null
     * separately, because any of them may be absent. A null source only logs. The source is then
     * dropped, and the next initialize() attaches it again.
     */
    public void destroy() {
        if (mStateSource == null) {
            AppUtils.logDebug(TAG, "mStateSource is null!");
            return;
        }
        if (null != mStateSource.bluetoothLiveData) {
            mStateSource.bluetoothLiveData.deleteObservers();
        }
        if (null != mStateSource.synergyLiveData) {
            mStateSource.synergyLiveData.deleteObservers();
        }
        if (null != mStateSource.scanStateLiveData) {
            mStateSource.scanStateLiveData.deleteObservers();
        }
        AppUtils.logDebug("ScanStateSource", "mLiveDataBluetooth=" +
                mStateSource.bluetoothLiveData + ",mLiveDataSynergy=" + mStateSource.synergyLiveData +
                ",mLiveDataScanState=" + mStateSource.scanStateLiveData);
        mStateSource = null;
    }

    /**
     * The StateMachine calls this after it halts; it wakes any thread waiting on this object's
     * monitor.
     */
    @Override
    public void onHalting() {
        synchronized (this) {
            notifyAll();
        }
    }

    /**
     * Starts the handler thread, then moves the registry through CREATED to STARTED, so that
     * LiveData observers tied to this owner become active. If start() runs without initialize()
     * the registry is null, and only the machine starts.
     */
    @Override
    public void start() {
        super.start();
        if (null != mLifecycleRegistry) {
            mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
            mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
        }
        AppUtils.logDebug(TAG, "状态机运行");
        mIsStarted = true;
    }

    /**
     * Returns null until initialize() has created the registry.
     */
    @Override
    public Lifecycle getLifecycle() {
        return mLifecycleRegistry;
    }

    private String getMessageString(int msgType) {
        String str = null;
        switch (msgType) {
            case MSG_BLUETOOTH_DISABLED:
                str = "MSG_BLUETOOTH_DISABLED";
                break;
            case MSG_BLUETOOTH_ENABLED:
                str = "MSG_BLUETOOTH_ENABLED";
                break;
            case MSG_SWITCH_ON_SCAN_STOP:
                str = "MSG_SWITCH_ON_SCAN_STOP";
                break;
            case MSG_SWITCH_ON_SCAN_START:
                str = "MSG_SWITCH_ON_SCAN_START";
                break;
            case MSG_SWITCH_OFF_SCAN_START:
                str = "MSG_SWITCH_OFF_SCAN_START";
                break;
            case MSG_SWITCH_OFF_SCAN_STOP:
                str = "MSG_SWITCH_OFF_SCAN_STOP";
                break;
            case MSG_OAF_DIED:
                str = "MSG_OAF_DIED";
                break;
            default:
                str = "MSG_UNKNOWN";
                break;
        }
        return str;
    }

    public class DefaultState extends State {
        DefaultState() {
            super();
        }

        @Override
        public void enter() {
            super.enter();
        }

        /**
         * Last stop for messages that no child handled. Bluetooth off goes to the disable state
         * and Bluetooth on to the enable state. The scan-manager call runs before the new state's
         * enter(), because StateMachine performs the transition only after processMessage returns.
         * Any other code returns false and goes to unhandledMessage.
         */
        @Override
        public boolean processMessage(Message message) {
            boolean handled = true;
            switch (message.what) {
                case MSG_BLUETOOTH_DISABLED:
                    AppUtils.logDebug(TAG, this.getName() + " 处理消息 " + getMessageString(message.what));
                    ScanStateMachine.this.transitionTo(ScanStateMachine.this.mDisableState);
                    ONetScanManager.getInstance().setScreenOffScanDisable();
                    break;
                case MSG_BLUETOOTH_ENABLED:
                    AppUtils.logDebug(TAG, this.getName() + " 处理消息 " + getMessageString(message.what));
                    ScanStateMachine.this.transitionTo(ScanStateMachine.this.mEnableState);
                    ONetScanManager.getInstance().setScreenOffScanEnable();
                    break;
                default:
                    handled = false;
                    break;
            }
            return handled;
        }
    }

    /**
     * Entered on Bluetooth off, and its enter() cancels any scan. processMessage handles nothing,
     * so every message falls through to the default state, where Bluetooth on moves the machine to
     * enable.
     */
    public class DisableState extends State {
        DisableState() {
            super();
        }

        @Override
        public void enter() {
            super.enter();
            stopScan();
        }

        @Override
        public boolean processMessage(Message message) {
            AppUtils.logDebug(TAG, this.getName() + " 处理消息" + getMessageString(message.what));
            return false;
        }
    }

    public class EnableState extends State {
        EnableState() {
            super();
        }

        /**
         * Chooses where to go next. If the multi-device switch value is false, the machine stays
         * here with no scan running. Otherwise it moves to background scanning when the scan
         * manager is initialised, or back to the default state when it is not, where only
         * Bluetooth messages are handled.
         */
        @Override
        public void enter() {
            super.enter();
            if (!MultiDeviceColSwitchLiveData.getInstance().getValue2()) {
                return;
            } else {
                AppUtils.logDebug(TAG, "ONetScanManager.IsInitialized= " + ONetScanManager.getInstance().isInited);
                if (ONetScanManager.getInstance().isInited) {
                    ScanStateMachine.this.transitionTo(ScanStateMachine.this.mBgScanState);
                } else {
                    ScanStateMachine.this.transitionTo(ScanStateMachine.this.mDefaultState);
                }
            }
        }

        /**
         * Handles switch messages while no child is active, and the ones a child passes up.
         * Scan-stop with the switch on goes to background scanning, and scan-start with the switch
         * off goes to app scanning. Other codes go up to the default state.
         */
        @Override
        public boolean processMessage(Message message) {
            boolean handled = true;
            switch (message.what) {
                case MSG_SWITCH_ON_SCAN_STOP:
                    AppUtils.logDebug(TAG, this.getName() + " 处理消息 " + getMessageString(message.what));
                    ScanStateMachine.this.transitionTo(ScanStateMachine.this.mBgScanState);
                    break;
                case MSG_SWITCH_OFF_SCAN_START:
                    AppUtils.logDebug(TAG, this.getName() + " 处理消息 " + getMessageString(message.what));
                    ScanStateMachine.this.transitionTo(ScanStateMachine.this.mAppScanState);
                    break;
                default:
                    handled = false;
                    break;
            }
            return handled;
        }
    }

    /**
     * Holds the background scan for as long as the machine stays here. enter() starts it and
     * exit() stops it, so any transition out, including to the app-scan sibling, ends it.
     */
    public class BgScanState extends State {
        BgScanState() {
            super();
        }

        @Override
        public void enter() {
            super.enter();
            startBgScan();
        }

        @Override
        public void exit() {
            super.exit();
            stopBgScan();
        }

        @Override
        public boolean processMessage(Message message) {
            boolean handled = true;
            switch (message.what) {
                // Bluetooth on is consumed here so it does not reach the default state, which
                // would move to enable and so leave this state, ending the background scan.
                case MSG_BLUETOOTH_ENABLED:
                    AppUtils.logDebug(TAG, this.getName() + " 处理消息 " + getMessageString(message.what));
                    break;
                // Either switch-off message moves back to the enable state, and exit() stops the
                // background scan.
                case MSG_SWITCH_OFF_SCAN_START:
                case MSG_SWITCH_OFF_SCAN_STOP:
                    AppUtils.logDebug(TAG, this.getName() + " 处理消息 " + getMessageString(message.what));
                    ScanStateMachine.this.transitionTo(ScanStateMachine.this.mEnableState);
                    break;
                case MSG_SWITCH_ON_SCAN_START:
                    AppUtils.logDebug(TAG, this.getName() + " 处理消息 " + getMessageString(message.what));
                    ScanStateMachine.this.transitionTo(ScanStateMachine.this.mAppScanState);
                    break;
                // MSG_OAF_DIED returns to the root; the background scan stops through exit().
                case MSG_OAF_DIED:
                    AppUtils.logDebug(TAG, this.getName() + " 处理消息 " + getMessageString(message.what));
                    ScanStateMachine.this.transitionTo(ScanStateMachine.this.mDefaultState);
                    break;
                default:
                    handled = false;
                    break;
            }
            return handled;
        }
    }

    /**
     * Has no enter() or exit(), so it starts and stops no scan itself. Arriving from background
     * scanning stops that scan through BgScanState.exit().
     */
    public class AppScanState extends State {
        AppScanState() {
            super();
        }

        @Override
        public boolean processMessage(Message message) {
            boolean handled = true;
            super.processMessage(message);
            switch (message.what) {
                // Scan-stop with the switch on goes back to background scanning, whose enter()
                // starts that scan again. Switch-off stop goes to enable and MSG_OAF_DIED to the
                // root. Unhandled codes, switch-off start among them, pass to the enable state.
                case MSG_SWITCH_ON_SCAN_STOP:
                    AppUtils.logDebug(TAG, this.getName() + " 处理消息 " + getMessageString(message.what));
                    ScanStateMachine.this.transitionTo(ScanStateMachine.this.mBgScanState);
                    break;
                case MSG_SWITCH_OFF_SCAN_STOP:
                    AppUtils.logDebug(TAG, this.getName() + " 处理消息 " + getMessageString(message.what));
                    ScanStateMachine.this.transitionTo(ScanStateMachine.this.mEnableState);
                    break;
                case MSG_OAF_DIED:
                    AppUtils.logDebug(TAG, this.getName() + " 处理消息 " + getMessageString(message.what));
                    ScanStateMachine.this.transitionTo(ScanStateMachine.this.mDefaultState);
                    break;
                default:
                    handled = false;
                    break;
            }
            return handled;
        }
    }

    private void startBgScan() {
        ONetScanManager.getInstance().startBgScan();
    }

    /**
     * Acts only when the scan manager is initialised, and otherwise only logs. It passes false to
     * startCentralBgScan and then marks the manager's scan state stopped if it still shows the
     * background scan (state 2).
     */
    private void stopBgScan() {
        ONetScanManager oNetScanManager = ONetScanManager.getInstance();
        if (oNetScanManager.isInited) {
            AppUtils.logVerbose("ONetScanManager", "stopBgScan() " + "state=" + oNetScanManager.scanStateMachine.getValue2());
            ONetAccessoryManager.getInstance().startCentralBgScan(AppContext.getContext(),
                    false, oNetScanManager.scanListener);
            if (oNetScanManager.scanStateMachine.isScanning()) {
                oNetScanManager.scanStateMachine.setScanStop2();
            }
        } else {
            AppUtils.logError("ONetScanManager", "stopBgScan() " + "not isInited");
        }
    }

    private void stopScan() {
        ONetScanManager.getInstance().cancelScan();
    }

    /**
     * True only while app scanning is the current state; the current state changes on the
     * machine's handler thread.
     */
    public boolean isAppScanning() {
        return getCurrentState() == mAppScanState;
    }

    /**
     * Set by initialize() or resetScanState() and cleared by destroy(); null means the live-data
     * observers are detached.
     */
    private ScanStateSource mStateSource;
    /**
     * Created on the first initialize(); it backs getLifecycle() and start().
     */
    private LifecycleRegistry mLifecycleRegistry;
}
