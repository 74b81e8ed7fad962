/*
 * Runs a hierarchical Android StateMachine that tracks whether advertising may run and which kind
 * is active, driven by integer message codes. DefaultState is the root, with DisableState and
 * EnableState below it. EnableState holds ONetJaltaLio and AppJaltaLio, and ONetJaltaLio holds the
 * query, response and senseless states. A message a state does not handle passes up to its parent,
 * so DefaultState's Bluetooth rules and EnableState's app-advertising and MSG_OAF_DIED rules reach
 * every state beneath them. initialize() must run once before use: it builds the tree, starts the
 * machine, moves the lifecycle registry to STARTED and starts the JaltaLioSource instance.
 */
package com.oplus.onet.statemachine.adv;

import android.content.Context;
import android.os.Message;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import app.jaltalio.JaltaLioSource;
import app.codec.AppContext;
import app.debug.AppUtils;
import app.livedata.MultiDeviceColSwitchLiveData;

import com.android.internal.util.StateMachine;
import com.android.internal.util.IState;
import com.android.internal.util.State;

import com.oplus.onet.senseless.SenselessConnectionManager;

public class JaltaLioMachine extends StateMachine implements LifecycleOwner {
    private static final String TAG = "JaltaLioMachine";

    /**
     * Message codes matched against msg.what. Each state's processMessage switches on them, and
     * getMessageString turns them into names for logging. A code that no state in the active chain
     * handles ends in StateMachine's unhandled-message path.
     */
    private static final int MSG_SCREEN_BLUETOOTH_DISABLE = 1;
    private static final int MSG_SCREEN_BLUETOOTH_ENABLE = 2;
    private static final int MSG_SYNERGY_ON_APP_ADV_STOP = 3;
    private static final int MSG_SYNERGY_ON_APP_ADV_START = 4;
    private static final int MSG_SYNERGY_OFF_APP_ADV_START = 5;
    private static final int MSG_SYNERGY_OFF_APP_ADV_STOP = 6;
    private static final int MSG_ADV_DEV_QUERY = 8;
    private static final int MSG_ADV_DEV_RESPONSE = 9;
    private static final int MSG_ADV_DEV_STOP = 10;
    private static final int MSG_ADV_DEV_NOTIFY = 11;
    private static final int MSG_ADV_DEV_NOTIFY_RESPONSE = 12;
    private static final int MSG_ADV_DEV_SENSELESS = 13;
    private static final int MSG_SCREEN_ON = 14;
    private static final int MSG_SCREEN_OFF = 15;
    private static final int MSG_OAF_DIED = 16;

    /**
     * An instance field set by start(), not by initialize() itself. Once it is true, initialize()
     * only logs, so the state tree is added once.
     */
    private boolean sIsInitialized = false;
    /**
     * Created in initialize(). Until then it is null, getLifecycle() returns null and start()
     * skips the lifecycle events.
     */
    private LifecycleRegistry mLifecycleRegistry;
    /**
     * One object per state. initialize() links them into the tree, and the isXxx() checks compare
     * getCurrentState() against these references.
     */
    private final State mDisableState = new DisableState();
    private final State mDefaultState = new DefaultState();
    private final State mEnableState = new EnableState();

    private final State mONetJaltaLio = new ONetJaltaLio();
    private final State mAppJaltaLio = new AppJaltaLio();
    private final State mResponseJaltaLio = new ResponseJaltaLio();
    private final State mQueryJaltaLio = new QueryJaltaLio();
    private final State mSenselessState = new SenselessJaltaLio();

    /**
     * Holds JaltaLioSource.Holder.INSTANCE after initialize() or resetScanState() has run, and is
     * null before that.
     */
    private JaltaLioSource mStateSource;

    /**
     * The machine is built when this holder class is first initialized, which happens on the first
     * getInstance() call. The JVM runs that initialization once, so every caller gets the same
     * machine.
     */
    public static final class InstanceHolder {
        private static final JaltaLioMachine sJaltaLioMachine = new JaltaLioMachine(AppContext.getContext(), TAG);
    }

    public static JaltaLioMachine getInstance() {
        return InstanceHolder.sJaltaLioMachine;
    }

    /**
     * StateMachine(name) creates the machine's own handler thread named by name, so
     * processMessage, enter and exit run on that thread, not the caller's.
     */
    public JaltaLioMachine(Context context, String name) {
        super(name);
    }

    public void initialize() {
        AppUtils.logDebug(TAG, "JaltaLioMachine init() isStarted=" + sIsInitialized);
        if (!sIsInitialized) {
            // The registry must exist before start() below, because start() fires ON_CREATE and
            // ON_START only when it is non-null.
            mLifecycleRegistry = new LifecycleRegistry(this);
            // Parent links decide where declined messages go. For example,
            // MSG_SCREEN_BLUETOOTH_DISABLE in QueryJaltaLio is declined by QueryJaltaLio,
            // ONetJaltaLio and EnableState. DefaultState then moves to DisableState, and exiting
            // QueryJaltaLio calls resumeAdvertise.
            addState(mDefaultState, null);
            addState(mDisableState, mDefaultState);
            addState(mEnableState, mDefaultState);
            addState(mONetJaltaLio, mEnableState);
            addState(mAppJaltaLio, mEnableState);
            addState(mQueryJaltaLio, mONetJaltaLio);
            addState(mResponseJaltaLio, mONetJaltaLio);
            addState(mSenselessState, mONetJaltaLio);
            // The machine starts in DefaultState, and only MSG_SCREEN_BLUETOOTH_ENABLE or _DISABLE
            // moves it out.
            setInitialState(mDefaultState);
            start();

            // The source is started only on the first initialize() call; resetScanState() repeats
            // these two steps.
            mStateSource = JaltaLioSource.Holder.INSTANCE;
            mStateSource.start();

        }
    }

    /**
     * True for EnableState and every state below it, and false only in DefaultState and
     * DisableState. getCurrentState() returns the innermost active state, so SenselessJaltaLio,
     * for example, counts as enabled.
     */
    public boolean isAdvertiseEnable() {
        IState currentState = getCurrentState();
        return currentState != mDefaultState && currentState != mDisableState;
    }

    /**
     * This check and the three below compare with the innermost state only, never an ancestor, so
     * isAppJaltaLio() is false while the machine sits in EnableState.
     */
    public boolean isAppJaltaLio() {
        return getCurrentState() == mAppJaltaLio;
    }

    public boolean isQueryJaltaLio() {
        return getCurrentState() == mQueryJaltaLio;
    }

    public boolean isResponseJaltaLio() {
        return getCurrentState() == mResponseJaltaLio;
    }

    public boolean isSenselessJaltaLio() {
        return getCurrentState() == mSenselessState;
    }

    @Override
    public void onHalting() {
        // Wakes any thread blocked in wait() on this machine's monitor once the machine halts.
        synchronized (this) {
            this.notifyAll();
        }
    }

    /**
     * Repeats the source setup from initialize() without touching the state machine or the
     * registry.
     */
    public void resetScanState() {
        mStateSource = JaltaLioSource.Holder.INSTANCE;
        mStateSource.start();
    }

    @Override
    public void start() {
        // super.start() begins processing from the initial state. The lifecycle events follow, and
        // the flag is set even when the registry is null. Calling start() directly before
        // initialize() therefore marks the machine initialized with no states added, and
        // initialize() will then skip building the tree.
        super.start();
        if (mLifecycleRegistry != null) {
            mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
            mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
        }
        AppUtils.logDebug(TAG, "状态机运行");
        sIsInitialized = true;
    }

    @Override
    public Lifecycle getLifecycle() {
        // Returns null until initialize() has created the registry.
        return mLifecycleRegistry;
    }

    // 蓝牙状态管理
    public class DisableState extends State {
        @Override
        public boolean processMessage(Message msg) {
            boolean retVal = false;
            switch (msg.what) {
                case MSG_OAF_DIED:
                    AppUtils.logDebug(TAG, getName() + " onMessage " + getMessageString(msg.what));
                    transitionTo(mDefaultState);
                    retVal = true;
                    break;
                default:
                    break;
            }
            return retVal;
        }
    }

    public class DefaultState extends State {
        @Override
        public boolean processMessage(Message msg) {
            boolean retVal = false;
            switch (msg.what) {
                case MSG_SCREEN_BLUETOOTH_ENABLE:
                    AppUtils.logDebug(TAG, getName() + " onMessage " + getMessageString(msg.what));
                    transitionTo(mEnableState);
                    retVal = true;
                    break;
                case MSG_SCREEN_BLUETOOTH_DISABLE:
                    AppUtils.logDebug(TAG, getName() + " onMessage " + getMessageString(msg.what));
                    transitionTo(mDisableState);
                    retVal = true;
                    break;
                default:
                    break;

            }
            return retVal;
        }
    }

    public class EnableState extends State {
        @Override
        public void enter() {
            super.enter();
            // When getValue2() is true, the machine continues into ONetJaltaLio and advertising
            // resumes. When it is false, the machine stays in EnableState until an app-advertising
            // start arrives.
            if (MultiDeviceColSwitchLiveData.getInstance().getValue2()) {
                transitionTo(mONetJaltaLio);
                SenselessConnectionManager.getInstance().resumeAdvertise();
            }
        }

        @Override
        public boolean processMessage(Message msg) {
            boolean retVal = false;
            switch (msg.what) {
                // Both start codes lead to AppJaltaLio. ONetJaltaLio handles only the _ON_ variant
                // itself, so MSG_SYNERGY_OFF_APP_ADV_START sent while in ONetJaltaLio falls
                // through to this case.
                case MSG_SYNERGY_OFF_APP_ADV_START:
                case MSG_SYNERGY_ON_APP_ADV_START:
                    AppUtils.logDebug(TAG, getName() + " onMessage " + getMessageString(msg.what));
                    transitionTo(mAppJaltaLio);
                    retVal = true;
                    break;
                // Also the fallback for ONetJaltaLio and its children, none of which handle this
                // code.
                case MSG_SYNERGY_ON_APP_ADV_STOP:
                    AppUtils.logDebug(TAG, getName() + " onMessage " + getMessageString(msg.what));
                    transitionTo(mONetJaltaLio);
                    retVal = true;
                    break;
                // Reached from EnableState and every state below it, so MSG_OAF_DIED from any
                // advertising state returns the machine to DefaultState.
                case MSG_OAF_DIED:
                    AppUtils.logDebug(TAG, getName() + " onMessage " + getMessageString(msg.what));
                    transitionTo(mDefaultState);
                    retVal = true;
                    break;
                default:
                    break;
            }
            return retVal;
        }
    }

    public class ONetJaltaLio extends State {
        @Override
        public boolean processMessage(Message msg) {
            boolean retVal = false;
            switch (msg.what) {
                case MSG_SYNERGY_ON_APP_ADV_START:
                    AppUtils.logDebug(TAG, getName() + " onMessage " + getMessageString(msg.what));
                    transitionTo(mAppJaltaLio);
                    retVal = true;
                    break;
                case MSG_SYNERGY_OFF_APP_ADV_STOP:
                    AppUtils.logDebug(TAG, getName() + " onMessage " + getMessageString(msg.what));
                    transitionTo(mEnableState);
                    retVal = true;
                    break;
                // Consumed with no transition, so DefaultState does not act on it while this
                // branch is active.
                case MSG_SCREEN_BLUETOOTH_ENABLE:
                    AppUtils.logDebug(TAG, getName() + " onMessage " + getMessageString(msg.what));
                    retVal = true;
                    break;
                // The three MSG_ADV_DEV_* cases choose the child state. A child that declines one
                // also lands here: MSG_ADV_DEV_RESPONSE in QueryJaltaLio exits Query, which calls
                // resumeAdvertise, and enters ResponseJaltaLio.
                case MSG_ADV_DEV_QUERY:
                    AppUtils.logDebug(TAG, getName() + " onMessage " + getMessageString(msg.what));
                    transitionTo(mQueryJaltaLio);
                    retVal = true;
                    break;
                case MSG_ADV_DEV_RESPONSE:
                    AppUtils.logDebug(TAG, getName() + " onMessage " + getMessageString(msg.what));
                    transitionTo(mResponseJaltaLio);
                    retVal = true;
                    break;
                case MSG_ADV_DEV_SENSELESS:
                    AppUtils.logDebug(TAG, getName() + " onMessage " + getMessageString(msg.what));
                    transitionTo(mSenselessState);
                    retVal = true;
                    break;
                // Resumes advertising without changing state. This also serves the three children,
                // none of which handle MSG_SCREEN_ON.
                case MSG_SCREEN_ON:
                    AppUtils.logDebug(TAG, getName() + " onMessage " + getMessageString(msg.what));
                    SenselessConnectionManager.getInstance().resumeAdvertise();
                    retVal = true;
                    break;
                default:
                    break;
            }
            return retVal;
        }
    }

    public class AppJaltaLio extends State {
        @Override
        public boolean processMessage(Message msg) {
            AppUtils.logDebug(TAG, "AppJaltaLio:processMessage:msg.what=" + getMessageString(msg.what));
            // State.processMessage reports not-handled and its result is ignored; retVal below
            // decides.
            super.processMessage(msg);
            boolean retVal = false;
            switch (msg.what) {
                // Consumed so DefaultState does not act on it while app advertising runs.
                case MSG_SCREEN_BLUETOOTH_ENABLE:
                    AppUtils.logDebug(TAG, getName() + " onMessage " + getMessageString(msg.what));
                    retVal = true;
                    break;
                // Codes not listed here, such as the two app-advertising start codes, go to
                // EnableState, which transitions to AppJaltaLio again.
                case MSG_SYNERGY_OFF_APP_ADV_STOP:
                    AppUtils.logDebug(TAG, getName() + " onMessage " + getMessageString(msg.what));
                    transitionTo(mEnableState);
                    retVal = true;
                    break;
                case MSG_SYNERGY_ON_APP_ADV_STOP:
                    AppUtils.logDebug(TAG, getName() + " onMessage " + getMessageString(msg.what));
                    transitionTo(mONetJaltaLio);
                    retVal = true;
                    break;
                default:
                    break;
            }
            return retVal;
        }

        @Override
        public void exit() {
            // Runs on any transition out of AppJaltaLio, including to DefaultState after
            // MSG_OAF_DIED or Bluetooth disable, so advertising is resumed on each exit.
            super.exit();
            SenselessConnectionManager.getInstance().resumeAdvertise();

        }
    }

    public class QueryJaltaLio extends State {
        @Override
        public boolean processMessage(Message msg) {
            // The base call reports not-handled and is ignored; only the switch below decides.
            super.processMessage(msg);
            boolean retVal = false;
            switch (msg.what) {
                case MSG_ADV_DEV_STOP:
                    AppUtils.logDebug(TAG, getName() + " onMessage " + getMessageString(msg.what));
                    transitionTo(mONetJaltaLio);
                    retVal = true;
                    break;
                // A repeated query is consumed so it does not reach ONetJaltaLio, which would
                // transition into this same state again.
                case MSG_ADV_DEV_QUERY:
                    AppUtils.logDebug(TAG, getName() + " onMessage " + getMessageString(msg.what));
                    retVal = true;
                    break;
                default:
                    break;
            }
            return retVal;
        }

        @Override
        public void exit() {
            // Runs whether the state is left by MSG_ADV_DEV_STOP, a response or senseless request
            // handled by ONetJaltaLio, or a Bluetooth or MSG_OAF_DIED change higher up.
            super.exit();
            SenselessConnectionManager.getInstance().resumeAdvertise();
        }
    }

    public class ResponseJaltaLio extends State {
        @Override
        public boolean processMessage(Message msg) {
            super.processMessage(msg);
            boolean retVal = false;
            switch (msg.what) {
                case MSG_ADV_DEV_STOP:
                    AppUtils.logDebug(TAG, getName() + " onMessage " + getMessageString(msg.what));
                    transitionTo(mONetJaltaLio);
                    retVal = true;
                    break;
                // A repeated response request is consumed here, while MSG_ADV_DEV_QUERY passes to
                // ONetJaltaLio and switches to QueryJaltaLio.
                case MSG_ADV_DEV_RESPONSE:
                    AppUtils.logDebug(TAG, getName() + " onMessage " + getMessageString(msg.what));
                    retVal = true;
                    break;
                default:
                    break;
            }
            return retVal;
        }
        @Override
        public void exit() {
            // As in QueryJaltaLio, every way out of this state resumes advertising.
            super.exit();
            SenselessConnectionManager.getInstance().resumeAdvertise();
        }
    }

    /**
     * There is no exit() override here, so leaving this state does not call resumeAdvertise,
     * unlike the query and response states.
     */
    public class SenselessJaltaLio extends State {

        @Override
        public boolean processMessage(Message msg) {
            super.processMessage(msg);
            boolean retVal = false;
            switch (msg.what) {
                case MSG_ADV_DEV_STOP:
                    AppUtils.logDebug(TAG, getName() + " onMessage " + getMessageString(msg.what));
                    transitionTo(mONetJaltaLio);
                    retVal = true;
                    break;
                // Consumed, so a response request never moves this state to ResponseJaltaLio. Only
                // MSG_ADV_DEV_STOP or a message handled by an ancestor leaves it.
                case MSG_ADV_DEV_RESPONSE:
                    AppUtils.logDebug(TAG, getName() + " onMessage " + getMessageString(msg.what));
                    retVal = true;
                    break;
                // A repeated senseless request is consumed without logging.
                case MSG_ADV_DEV_SENSELESS:
                    retVal = true;
                    break;
                // Only this state handles MSG_SCREEN_OFF; in any other state that code ends
                // unhandled. MSG_SCREEN_ON here passes to ONetJaltaLio, which resumes advertising.
                case MSG_SCREEN_OFF:
                    AppUtils.logDebug(TAG, getName() + " onMessage " + getMessageString(msg.what));
                    SenselessConnectionManager.getInstance().stopAdvertise();
                    retVal = true;
                    break;
                default:
                    break;
            }
            return retVal;
        }
    }

    /**
     * Used only for log text. Each listed code returns its constant's name, and any other value
     * returns one fixed placeholder string.
     */
    public final String getMessageString(int what) {
        String msg;
        switch (what) {
            case MSG_SCREEN_BLUETOOTH_DISABLE:
                msg = "MSG_SCREEN_BLUETOOTH_DISABLE";
                break;
            case MSG_SCREEN_BLUETOOTH_ENABLE:
                msg = "MSG_SCREEN_BLUETOOTH_ENABLE";
                break;
            case MSG_SYNERGY_OFF_APP_ADV_STOP:
                msg = "MSG_SYNERGY_OFF_APP_ADV_STOP";
                break;
            case MSG_SYNERGY_OFF_APP_ADV_START:
                msg = "MSG_SYNERGY_OFF_APP_ADV_START";
                break;
            case MSG_SYNERGY_ON_APP_ADV_START:
                msg = "MSG_SYNERGY_ON_APP_ADV_START";
                break;
            case MSG_SYNERGY_ON_APP_ADV_STOP:
                msg = "MSG_SYNERGY_ON_APP_ADV_STOP";
                break;
            case MSG_ADV_DEV_RESPONSE:
                msg = "MSG_ADV_DEV_RESPONSE";
                break;
            case MSG_ADV_DEV_QUERY:
                msg = "MSG_ADV_DEV_QUERY";
                break;
            case MSG_ADV_DEV_STOP:
                msg = "MSG_ADV_DEV_STOP";
                break;
            case MSG_ADV_DEV_NOTIFY:
                msg = "MSG_ADV_DEV_NOTIFY";
                break;
            case MSG_ADV_DEV_NOTIFY_RESPONSE:
                msg = "MSG_ADV_DEV_NOTIFY_RESPONSE";
                break;
            case MSG_ADV_DEV_SENSELESS:
                msg = "MSG_ADV_DEV_SENSELESS";
                break;
            case MSG_OAF_DIED:
                msg = "MSG_OAF_DIED";
                break;
            case MSG_SCREEN_ON:
                msg = "MSG_SCREEN_ON";
                break;
            case MSG_SCREEN_OFF:
                msg = "MSG_SCREEN_OFF";
                break;
            default:
                msg = "<KNOWN>";
                break;
        }
        return msg;
    }
}
