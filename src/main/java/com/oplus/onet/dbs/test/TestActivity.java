/*
 * A manual test screen for the DBS publish/subscribe service and the data-sync module. onCreate
 * binds the views, registers a broadcast receiver and the callbacks, and initialises both
 * managers. Results that arrive on any thread reach the screen through appendMessage and
 * updateConnectedDevices, which post the view updates to the main looper. Commands come in two
 * ways: button clicks handled in onClick, and broadcast intents whose extras doReceiverCall maps
 * to publisher, subscriber and publish calls on DbsManager. A file chosen in the picker that one
 * button opens is kept in selectedUri, and a later broadcast publishFile command sends it.
 */
package com.oplus.onet.dbs.test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.datasync.DataSyncManager;
import datasync.DataSyncModule;
import app.datasync.ModuleMessageCallback;
import app.dbs.DbsCallback;
import app.dbs.DbsDataReceiver;
import app.debug.AppUtils;
import app.debug.DebugFormatter;

import com.oplus.onet.R;
import com.oplus.onet.datasync.DataSyncMessage;
import com.oplus.onet.dbr.DbrClientManager;
import com.oplus.onet.dbs.DbsManager;
import com.oplus.onet.dbs.DbsMessage;
import com.oplus.onet.dbs.IDbsEventCallback;
import com.oplus.onet.dbs.ONetTopic;
import com.oplus.onet.dbs.SubscriberXmlReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class TestActivity extends AppCompatActivity {

    /**
     * Fallback value for the pid_num extra; TouchScrollListener also reads it.
     */
    public final static int DEFAULT_VALUE = 0;
    private static final String TAG = "DBS_TestActivity";
    public EditText ipConnectEdit;
    public EditText ipMessageEdit;
    public TextView connectedIp;
    public TextView deviceMsg;

    public EditText dbcEditId;
    public EditText dbcEditMsg;
    public EditText dbcEditTopic;
    public EditText dbcEditTopicMsg;

    public Button btnConnected;
    /**
     * Set by onActivityResult from the file picker. It stays null until a file is picked, and a
     * publishFile broadcast is refused while it is null.
     */
    public Uri selectedUri;
    /**
     * Shared singletons taken when the activity is built; linkManager supplies the local and peer
     * ids for the connected-devices view.
     */
    public DbrClientManager linkManager = DbrClientManager.InstanceHolder.instance;
    public DbsDataReceiver dbsReceiver = DbsDataReceiver.getInstance();

    /**
     * Callbacks may arrive off the UI thread, so the view change is posted to a Handler on the
     * main looper instead of being done here.
     */
    public static void appendMessage(TestActivity activity, TextView view, String name, String data) {
        new Handler(activity.getMainLooper()).post(new DeviceMessageAppender(view, name, data));
    }

    /**
     * Works like appendMessage. The list is iterated later on the main thread, not at the moment
     * of posting.
     */
    public static void updateConnectedDevices(TestActivity activity, List devices) {
        new Handler(activity.getMainLooper()).post(new ConnectedDevicesUpdater(activity, devices));
    }

    /**
     * Receives device-level events from DbsDataReceiver once onCreate registers it. Only messages
     * and connect or disconnect changes reach the screen; the rest are only logged.
     */
    public final DbsCallback deviceCallback = new DbsCallback() {

        @Override
        public void onMessageReceived(String deviceId, DbsMessage message) {
            AppUtils.logDebug(TAG, "onMessageReceived, dvD: " + deviceId + ", message: " + message);
            // The payload is shown through toString, so any payload type can be displayed.
            TestActivity.appendMessage(TestActivity.this, deviceMsg, deviceId, message.getPayload().toString());
        }

        @Override
        public void onFileTransferRequested(String name, String deviceId) {

        }

        @Override
        public void onError(String fileId, int errorCode) {
            AppUtils.logDebug(TAG, "onError");
        }

        @Override
        public void onDeviceConnected(List<String> devices) {
            AppUtils.logDebug(TAG, "onDeviceConnected, devices: " + devices);
            // The device list passed in is only logged. The view is rebuilt from the full current
            // peer list, so it shows every connected peer and not just the ones that changed.
            ArrayList<String> connectedIp = new ArrayList<String>();
            linkManager.getAllPeerOnetIds();
            if (!linkManager.getAllPeerOnetIds().isEmpty()) {
                connectedIp.addAll(linkManager.getAllPeerOnetIds());
            }
            TestActivity.updateConnectedDevices(TestActivity.this, connectedIp);
        }

        @Override
        public void onDeviceDisconnected(List<String> devices) {
            AppUtils.logDebug(TAG, "onDeviceDisconnected, devices: " + devices);
            // Handled like a connection: the whole peer list is read again.
            ArrayList<String> connectedIp = new ArrayList<String>();
            linkManager.getAllPeerOnetIds();
            if (!linkManager.getAllPeerOnetIds().isEmpty()) {
                connectedIp.addAll(linkManager.getAllPeerOnetIds());
            }
            TestActivity.updateConnectedDevices(TestActivity.this, connectedIp);
        }

        @Override
        public void onFileProgressChanged(String fileName, int progress) {
            // File progress and completion are only logged, and nothing on screen changes.
            AppUtils.logDebug(TAG, "onFileProgressChanged, fileId: " + fileName + ", progress: " + progress);
        }

        @Override
        public void onFileTransferCompleted(String fileId, Uri path, int transferState) {
            AppUtils.logDebug(TAG, "onFileTransferCompleted, fileId: " + fileId + ", Uri: " + path + ", errorCode: " + transferState);
        }
    };

    /**
     * Registered for module 1 in onCreate, the same module the btn7 button sends to. The payload
     * is shown as a String.
     */
    public final ModuleMessageCallback moduleCallback = new ModuleMessageCallback() {

        @Override
        public void onMessage(String dvD, DataSyncMessage data) {
            AppUtils.logDebug(TAG, "onMessageReceived, deviceID: " + DebugFormatter.formatString(dvD) + ", data: " + data);
            TestActivity.appendMessage(TestActivity.this, deviceMsg, dvD, (String) data.getPayload());
        }
    };

    /**
     * Binder callback passed to each DbsManager create, topic and publish call made here. It
     * accepts incoming file offers and shows topic messages.
     */
    public final IDbsEventCallback eventCallback = new IDbsEventCallback.Stub(){

        /**
         * State event
         *
         * @param eventName The name of the event.
         * @param eventMsg  The data follows the event.
         */
        @Override
        public void onEventChange(String eventName, Bundle eventMsg) {
            AppUtils.logDebug(TAG, "onEventChange ," + "event: " + eventName + ", extra: " + eventMsg);

            //Handle file transfer events.
            if (TextUtils.equals(eventName, "file_state_request")) {
                // Every file offer is accepted without asking, and this id keys the receiveFile
                // call below.
                String fId = eventMsg.getString("file_bundle_key_file_id");
                AppUtils.logDebug(TAG, "onEventChange, event: " + eventName +
                        ", fileName: " + eventMsg.getString("file_bundle_key_name") + ", fileId: " + fId);

                Bundle bundle = new Bundle();
                // Only the last part of the offered name is kept, so "docs/a.txt" is saved as
                // a.txt in the files folder. When no name is given, the file id is used as the
                // name.
                bundle.putBoolean("options_key_is_receive", true);
                // An accept must say where the file goes: the app's files folder, under the offered name.
                bundle.putParcelable("options_key_file_uri", Uri.fromFile(
                        new java.io.File(getFilesDir(), new java.io.File(eventMsg.getString("file_bundle_key_name", fId)).getName())));
                DbsManager.Holder.instance.receiveFile(0, fId, bundle);
            }

            //Handle message events.
            if (TextUtils.equals(eventName, "state_msg_received")) {
                // Only a non-null DbsMessage is shown. It is labelled "[topic name,priority]" and
                // its payload is cast to String.
                DbsMessage msg = eventMsg.getParcelable("key_msg");
                if (msg != null) {
                    AppUtils.logDebug(TAG, "onReceived: topic: " + msg.getTopic() + "payload: " + msg.getPayload());
                    TestActivity.appendMessage(TestActivity.this, deviceMsg,
                            "[" + msg.getTopic().getName() + "," + msg.getTopic().getPriority() + "]", (String) msg.getPayload());
                }
            }
        }
    };

    public final BroadcastReceiver testReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtils.logDebug(TAG, "mDbsTestReceiver, onReceive,activity: " + TestActivity.this);
            // Only the dbr_test action, the one registered in onCreate, is dispatched.
            if (intent != null && intent.getAction().equals("com.oplus.onet.dbr_test")) {
                doReceiverCall(TestActivity.this, intent);
            }
        }
    };

    /**
     * Decodes a test command from broadcast extras. method_name picks the operation, topic_names
     * gives the topic list, topic_name gives the single topic for the publish commands, and
     * pid_num is the id passed to DbsManager (0 when absent). Any exception is caught and logged,
     * so a bad intent does not crash the receiver; this includes a missing method_name, which
     * makes the string switch throw.
     */
    private void doReceiverCall(TestActivity activity, Intent intent) {
        AppUtils.logDebug(TAG, "doReceiverCall");

        // Stays -1 for an unknown method name, and the second switch reports that as an error.
        int methodId = -1;
        try {
            // Convert string topic list to ONetTopic object list
            ArrayList<ONetTopic> topics = new ArrayList<>();
            ArrayList<String> topicNames = intent.getStringArrayListExtra("topic_names");
            AppUtils.logDebug(TAG, "doReceiverCall,topicNames: " + topicNames);
            if (topicNames != null) {
                // A missing topic_names extra leaves the list empty, so the create and topic calls
                // get an empty list instead of failing.
                for (String topic : topicNames) {
                    topics.add(new ONetTopic(topic, 0));
                }
            }

            String method = intent.getStringExtra("method_name");
            String topic = intent.getStringExtra("topic_name");
            int pId = intent.getIntExtra("pid_num", DEFAULT_VALUE);
            // Dispatch happens in two steps: names map to ids here, and ids map to actions below.
            // An unlisted name falls through the empty default.
            switch (method) {
                case "create_publisher":
                    methodId = 0;
                    break;
                case "remove_publisher":
                    methodId = 1;
                    break;
                case "create_subscriber":
                    methodId = 2;
                    break;
                case "remove_subscriber":
                    methodId = 3;
                    break;
                case "publish":
                    methodId = 4;
                    break;
                case "publishFile":
                    methodId = 5;
                    break;
                default:
            }
            switch (methodId) {
                case 0:
                    // Any non-empty value of this extra turns on the single_device_single_pub QoS
                    // option for all topics. One shared map that always holds "true" is used,
                    // whatever the extra held.
                    String extraOptionA = intent.getStringExtra("single_device_single_pub");
                    if (!TextUtils.isEmpty(extraOptionA)) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("single_device_single_pub", "true");
                        for (ONetTopic topicObj : topics) {
                            topicObj.setQosOption(map);
                        }
                    }
                    AppUtils.logDebug(TAG, "createPublisher：" + topics);
                    DbsManager.Holder.instance.createPublisher(pId, topics, Bundle.EMPTY, eventCallback);
                    break;
                case 1:
                    AppUtils.logDebug(TAG, "removePublisher：" + topics);
                    DbsManager.Holder.instance.addPublisherTopics(pId, topics, Bundle.EMPTY, eventCallback);
                    break;
                case 2:
                    // Same rule as case 0, using the subscriber option.
                    String componentA = intent.getStringExtra("single_device_single_sub");
                    if (!TextUtils.isEmpty(componentA)) {
                        HashMap<String, String> itemMap = new HashMap<>();
                        itemMap.put("single_device_single_sub", "true");
                        for (ONetTopic topicObj : topics) {
                            topicObj.setQosOption(itemMap);
                        }
                    }
                    AppUtils.logDebug(TAG, "createSubscriber：" + topics);
                    DbsManager.Holder.instance.createSubscriber(pId, topics, Bundle.EMPTY, eventCallback);
                    break;
                case 3:
                    AppUtils.logDebug(TAG, "removeSubscriber：" + topics);
                    DbsManager.Holder.instance.addSubscriberTopics(pId, topics, Bundle.EMPTY, eventCallback);
                    break;
                case 4:
                    // msg_payload may be null; publishMessage passes it into the builder
                    // unchecked.
                    String msgData = intent.getStringExtra("msg_payload");
                    String toDeviceA = intent.getStringExtra("to_device_id");
                    // A null or empty to_device_id leaves the message's target unset.
                    activity.publishMessage(pId, new ONetTopic(topic, 0), msgData, toDeviceA);
                    break;
                case 5:
                    String toDeviceB = intent.getStringExtra("to_device_id");
                    // The file must have been picked first through btn6. The URI comes from this
                    // activity's field, not from the intent.
                    if (selectedUri != null) {
                        activity.publishFile(pId, new ONetTopic(topic, 0), selectedUri, toDeviceB);
                    } else {
                        AppUtils.logError(TAG, "publishFile,error! uri null!");
                    }
                    break;
                default:
                    AppUtils.logError(TAG, "doReceiverCall,error!");
                    break;
            }
        } catch (Exception e) {
            AppUtils.logErrorThrowable(TAG, "doReceiverCall,exception!", e);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.oplus.onet.dbr_test");
        // Registered here and unregistered in onDestroy, so commands are accepted for the whole
        // life of the activity, even while it is stopped.
        registerReceiver(testReceiver, filter);

        Button btn1 = (Button) findViewById(R.id.btn1);
        btnConnected = (Button) findViewById(R.id.btn2);
        Button btn3 = (Button) findViewById(R.id.btn3);
        Button btn4 = (Button) findViewById(R.id.btn4);
        Button btn5 = (Button) findViewById(R.id.btn5);
        Button btn6 = (Button) findViewById(R.id.btn6);
        Button btn7 = (Button) findViewById(R.id.btn7);

        ipConnectEdit = (EditText) findViewById(R.id.ip_connect_edit_text);
        ipMessageEdit = (EditText) findViewById(R.id.ip_message_edit_text);

        dbcEditId = (EditText) findViewById(R.id.dbc_edit_text_id);
        dbcEditMsg = (EditText) findViewById(R.id.dbc_edit_text_msg);
        dbcEditTopic = (EditText) findViewById(R.id.dbc_edit_text_topic);
        dbcEditTopicMsg = (EditText) findViewById(R.id.dbc_edit_text_topic_msg);

        connectedIp = (TextView) findViewById(R.id.connected_ip);
        deviceMsg = (TextView) findViewById(R.id.device_msg);

        // Lets the message view scroll its own text; TouchScrollListener stops parent views from
        // taking those drags.
        deviceMsg.setMovementMethod(ScrollingMovementMethod.getInstance());
        deviceMsg.setOnTouchListener(TouchScrollListener.INSTANCE);

        // The button label carries the local device id, and onResume refreshes it.
        btnConnected.setText("获取已连接设备 / 本机：" + linkManager.getLocalOnetId());

        DbsManager.Holder.instance.init();

        dbsReceiver.registerCallback(deviceCallback);

        DataSyncManager dInstance = DataSyncManager.InstanceHolder.dataSyncManager;
        // The data-sync manager is initialised before its module callback is registered.
        dInstance.init();
        // Module id 1 matches the id used by the btn7 send and the btn8 module lookup.
        dInstance.registerModuleCallback(1, moduleCallback);

    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws for a receiver that is not registered, so the call is wrapped;
        // that case only logs and does not break teardown.
        try {
            unregisterReceiver(testReceiver);
        } catch (Exception e) {
            AppUtils.logErrorThrowable(TAG, "unregisterTestReceiver: exception: ", e);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The screen stays on only between onResume and onStop.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        btnConnected.setText("获取已连接设备 / 本机：" + linkManager.getLocalOnetId());
    }

    @Override
    public final void onStop() {
        super.onStop();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        AppUtils.logInfo(TAG, "onActivityResult " + " requsetcode=" + requestCode + ",resultCode=" + resultCode + ",data=" + intent);
        // 103 is the request code that btn6 uses for the file picker.
        if (requestCode == 103) {
            if (resultCode == RESULT_OK && intent != null) {
                // The picked URI is stored before the lookup below. The path query only feeds the
                // logs and does not change what publishFile later sends.
                selectedUri = intent.getData();
                String authority = selectedUri.getAuthority();
                AppUtils.logInfo(TAG, "authority=" + authority);

                if (!TextUtils.isEmpty(authority)) {
                    // Asks for the DATA column as a file path. A null cursor is logged as invalid,
                    // and an empty cursor or a missing column gives a null path.
                    final Cursor cursor = getContentResolver().query(selectedUri, new String[]{MediaStore.Audio.Media.DATA},
                            null, null, null);

                    if (cursor == null) {
                        AppUtils.logInfo(TAG, "Invalid query");
                    } else {
                        boolean hasRow = cursor.moveToFirst();
                        int ind = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                        String path = (hasRow && ind >= 0) ? cursor.getString(ind) : null;

                        AppUtils.logInfo(TAG, "uri=" + selectedUri);
                        AppUtils.logInfo(TAG, "path=" + path);

                        cursor.close();
                    }
                }
            }
        }
    }

    /**
     * Dispatches on the clicked view's id. btn1 and btn3 only log their edit text; the other
     * buttons act.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn1: // 本地连接设备
                AppUtils.logDebug(TAG, "btn1 onclick");
                EditText editTextOne = ipConnectEdit;
                AppUtils.logDebug(TAG, "dvDConnect: " + editTextOne.getText().toString());

                break; // 本地连接设备
            case R.id.btn2: // 获取已连接设备
                AppUtils.logDebug(TAG, "btn2 onclick");
                // Same refresh as a connect event, run directly on click.
                ArrayList<String> connectedMessage = new ArrayList<String>();
                linkManager.getAllPeerOnetIds();
                if (!linkManager.getAllPeerOnetIds().isEmpty()) {
                    connectedMessage.addAll(linkManager.getAllPeerOnetIds());
                }
                new Handler(getMainLooper()).post(new ConnectedDevicesUpdater(this, connectedMessage));
                AppUtils.logDebug(TAG, "local localDvd: " + linkManager.getLocalOnetId());

                break; // 获取已连接设备
            case R.id.btn3: // 消息分发
                AppUtils.logDebug(TAG, "btn3 onclick");
                EditText editTextThree = ipMessageEdit;
                AppUtils.logDebug(TAG, "dvDMessage: " + editTextThree.getText().toString());

                break;// 消息分发
            case R.id.btn4: // 状态dump
                AppUtils.logDebug(TAG, "btn4 onclick");
                // Posted, so the dump runs after any view updates already queued on the main
                // looper.
                new Handler(getMainLooper()).post(new DbsStateDumper(this));

                break; // 状态dump
            case R.id.btn5: // 添加订阅
                AppUtils.logDebug(TAG, "btn5 onclick");
                SubscriberXmlReader.Holder.instance.loadStaticSubscribers(this);

                break; // 添加订阅
            case R.id.btn6: // 添加文件
                AppUtils.logDebug(TAG, "btn6 onclick");

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Any MIME type is offered, and the result returns to onActivityResult with
                // request code 103.
                intent.setType("*/*");
                TestActivity.this.startActivityForResult(intent, 103);

                break; // 添加文件
            case R.id.btn7: // dbc send
                AppUtils.logDebug(TAG, "btn7 onclick");
                String dbcOnetId = dbcEditId.getText().toString();
                AppUtils.logDebug(TAG, "dbcOnetId: " + dbcOnetId);

                String dbcEditMsgStr = dbcEditMsg.getText().toString();
                AppUtils.logDebug(TAG, "dbcEditMsg: " + dbcEditMsgStr);

                // Both fields are required; empty input is logged and nothing is sent.
                if (TextUtils.isEmpty(dbcOnetId) || TextUtils.isEmpty(dbcEditMsgStr)) {
                    AppUtils.logError(TAG, "Dbc send: param error! ");
                    return;
                }

                DataSyncManager manager = DataSyncManager.InstanceHolder.dataSyncManager;
                // Sends the text to module 1, the module moduleCallback listens on, under a fixed
                // name.
                manager.sendMessage(dbcOnetId, 1, "sync_account_msg", dbcEditMsgStr);

                break; // dbc send
            case R.id.btn8: // dbc send
                AppUtils.logDebug(TAG, "btn8 onclick");
                String dbcTopicDev = dbcEditTopic.getText().toString();
                AppUtils.logDebug(TAG, "dbcTopicDev: " + dbcTopicDev);

                String dbcTopicMsg = dbcEditTopicMsg.getText().toString();
                AppUtils.logDebug(TAG, "dbcTopicMsg: " + dbcTopicMsg);

                // Same required-field rule as btn7.
                if (TextUtils.isEmpty(dbcTopicDev) || TextUtils.isEmpty(dbcTopicMsg)) {
                    AppUtils.logError(TAG, "Dbc send: param error! ");
                    return;
                }

                DbsMessage.Builder topicBuilder = new DbsMessage.Builder();
                // The topic and the message type are fixed here; only the target device and the
                // payload come from the edit fields.
                topicBuilder.topic = new ONetTopic("Ability_A", 0);
                topicBuilder.type = "msg_normal_topic_data";
                topicBuilder.payload = dbcTopicMsg;
                topicBuilder.toDevice = dbcTopicDev;
                DataSyncManager tManager = DataSyncManager.InstanceHolder.dataSyncManager;
                DbsMessage topicMessage = topicBuilder.build();
                AppUtils.logDebug("DataSyncManager", "publish");
                // Looks up module 1 directly in the manager's module map instead of going through
                // DbsManager. If that module is not registered, nothing is published and nothing
                // is logged.
                DataSyncModule module = (DataSyncModule) ((ConcurrentHashMap) tManager.moduleMap.getValue()).get(1);
                if (module != null) {
                    module.publish(topicMessage);
                }
                break; // dbc send
            default:
                break;
        }
    }

    /**
     * Builds a normal topic-data message and publishes it through DbsManager with eventCallback. A
     * null or empty toDevice leaves the target unset.
     */
    public final void publishMessage(int id, ONetTopic twoTopic, String data, String toDevice) throws RemoteException {
        AppUtils.logDebug(TAG, "publish：" + twoTopic);
        DbsMessage.Builder builder = new DbsMessage.Builder();
        builder.topic = twoTopic;
        builder.type = "msg_normal_topic_data";
        builder.payload = data;
        // Targeting is optional, and an empty id is treated the same as null.
        if (!TextUtils.isEmpty(toDevice)) {
            builder.toDevice = toDevice;
        }
        DbsMessage message = builder.build();
        DbsManager.Holder.instance.publish(id, message, Bundle.EMPTY, eventCallback);
    }

    /**
     * Same flow as publishMessage, but the message type marks a file and the payload is the
     * content URI itself.
     */
    public final void publishFile(int id, ONetTopic twoTopic, Uri uri, String toDevice) throws RemoteException {
        AppUtils.logDebug(TAG, "publishFile：" + twoTopic);
        DbsMessage.Builder builder = new DbsMessage.Builder();
        builder.topic = twoTopic;
        builder.type = "msg_file";
        builder.payload = uri;
        if (!TextUtils.isEmpty(toDevice)) {
            builder.toDevice = toDevice;
        }
        DbsMessage message = builder.build();
        DbsManager.Holder.instance.publish(id, message, Bundle.EMPTY, eventCallback);
    }
}
