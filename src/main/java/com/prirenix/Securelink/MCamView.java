/*
 * Main tabbed screen of the app. It keeps a static list of camera records that other code shares,
 * and exchanges UDP datagrams on the loopback address with a native component that NativeGSSc
 * starts. On create it starts that native entry point if it isn't already running, registers a
 * screen receiver, registers for push messages, opens the SQLite helper and counts stored cameras
 * to choose the first tab. It then starts a thread on port 6039 that asks port 6037 for the status
 * of every listed camera and copies each reply into the matching record. On resume a fixed request
 * goes to port 6037 unless the one-shot skip flag is set.
 */
package com.prirenix.Securelink;

import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.TabHost;

import com.google.android.gcm.GCMRegistrar;
import com.starvedia.GSSc.NativeGSSc;
import com.starvedia.utility.CheckNetwork;
import com.starvedia.utility.ScreenReceiver;
import com.starvedia.utility.Utility;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class MCamView extends TabActivity {

    /**
     * Set in onCreate before loadCamListFromDB2Array runs, which reads tab labels and icons from
     * it.
     */
    Resources res;
    static final String DATABASE_FILE_NAME = "mCamView.db";
    static final String _TAG = "mCamView";
    /**
     * Passed to MySQLiteOpenHelper together with the table, column and type arrays below.
     */
    private final int db_version = 3;
    private final String tables[] = { "camList" };
    /**
     * One row per entry in tables. Column order matches fieldTypes and camEntryFieldsInDB, so the
     * three arrays must be changed together.
     */
    private final String fieldNames[][] = { { "f_camId", "f_camName", "f_password", 
                                              "f_streamingType", "f_updateIcon", "f_saveAdmin", 
                                              "f_savaAccount", "f_savaPassword", "f_registrationId", 
                                              "f_push_trigger", "f_support_sdCard", "f_support_speaker",
                                              "f_stop_button_status" } };

    // action: 0 = find, 1 = delete, 2 = clear all
    protected static CameraData actionOnCameraDataByCamID(
            String CamID, int action) throws Exception {
        // Only the first entry whose camId matches is used, so a duplicate id leaves later entries
        // untouched.
        CameraData cdExamined = null;
        switch (action) {
        // Clearing returns before the search, so CamID is ignored for this action.
        case 2:
            camDataArray.clear();
            return (null);
        default:
            break;
        }

        for (CameraData cd : camDataArray) {
            // The identity test lets a null CamID match an entry whose camId is null, which equals
            // alone would not.
            if (cd.camId == CamID || (cd.camId != null && cd.camId.equals(CamID))) {
                cdExamined = cd;
                break;
            }
        }
        switch (action) {
        case 0:
            return (cdExamined);
        // On success delete falls through to the final return and yields null, not the removed
        // entry. A missing id throws instead.
        case 1:
            if (cdExamined != null) {
                camDataArray.remove(cdExamined);
            } else {
                throw new Exception("camera data not found. nothing to delete");
            }
            break;
        // Any other action code behaves like find but logs, and it logs only when a match exists.
        default:
            if (cdExamined != null) {
                Log.e(_TAG, "Unknown operation " + action + ". in actionOnCameraDataByCamID");
            }
            return (cdExamined);
        }
        return (null);
    };

    /**
     * Each type is for the column at the same index in fieldNames, 13 in all. f_camId is the
     * primary key, so the table holds one row per camera id.
     */
    private final String fieldTypes[][] = { { 
        "text PRIMARY KEY", "text", "text", "integer default 0",    // 4th for streamingType
        "integer default 1",                                        // 5th for updateIcon
        "integer default 0", "text", "text",
        "text", "integer", "integer", "integer",
        "integer default 0" } };                                    // f_stop_button_status

    /**
     * Replaced with a new empty list in each onCreate. The status listener thread and
     * updateCameraData read and change it alongside UI code, with no locking.
     */
    public static ArrayList<CameraData> camDataArray = null;
    public static String registerId;
    /**
     * Row count of camList read by loadCamListFromDB2Array. Zero makes the search tab open first.
     */
    public static int mcamview_db_cound;
    /**
     * Pattern yyyy-MM-dd_HHmmss in the locale captured at create time, which gives sortable names
     * without spaces or colons.
     */
    public static SimpleDateFormat sdf;
    /**
     * skip_check_network is one-shot: onResume skips a single network check when it is true and
     * then resets it.
     */
    public static boolean skip_check_network = false, last_network_check_success = false;
    public static File filePath = null;
    public static String app_name, device_push_status = null;

    public static Locale currentLocale;
    
    static TabHost tabHost;
    /**
     * end_6039_thread is polled by the listener loop. Once FreeResource sets it, the loop stops
     * within one 300 ms receive timeout.
     */
    static boolean end_6039_thread = false, end_6038_thread = false;

    public static String registrationId;
    public static final String AUTH = "authentication";
    public static String sender_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Filled in onCreate from Settings.Secure.ANDROID_ID.
     */
    public static String deviceId;
    public static MySQLiteOpenHelper dbHelper = null;
    /**
     * Set to this activity in onCreate, and used by onUserLeaveHint to finish it.
     */
    public static Activity MCam;
    /**
     * Column names in table order, with indices noted beside them. Code indexing into this array
     * depends on that order.
     */
    public static final String[] camEntryFieldsInDB = { 
        "f_camId", "f_camName", "f_password",                   // 0,  1, 2
        "f_streamingType", "f_updateIcon", "f_saveAdmin",       // 3,  4, 5
        "f_savaAccount", "f_savaPassword", "f_registrationId",  // 6,  7, 8
        "f_push_trigger", "f_support_sdCard", "f_support_speaker",              // 9, 10, 11
        "f_stop_button_status"};
        
    /**
     * Shorter column lists: v1 is the first 10 of camEntryFieldsInDB, v2 is the same without
     * f_registrationId, and v3 is the first 5.
     */
    public static String[][] v1_fieldNames = { { 
        "f_camId", "f_camName", "f_password", 
        "f_streamingType", "f_updateIcon", "f_saveAdmin", 
        "f_savaAccount", "f_savaPassword", "f_registrationId", 
        "f_push_trigger" } };

    public static String[][] v2_fieldNames = { { 
        "f_camId", "f_camName", "f_password", 
        "f_streamingType", "f_updateIcon", "f_saveAdmin", 
        "f_savaAccount", "f_savaPassword", 
        "f_push_trigger" } };
    
    public static String[][] v3_fieldNames = { { 
        "f_camId", "f_camName", "f_password", 
        "f_streamingType", "f_updateIcon" } };

    CameraData cd;
    boolean gssc_started = false;
    BroadcastReceiver mReceiver = null;
    CheckNetwork cn = null;

    @Override
    protected void onStop() {
        Log.e(_TAG, "onStop");
        super.onStop();
    }

    /**
     * The order matters. The stop flag is set first and the receiver is nulled after unregistering
     * so onDestroy won't unregister it a second time. The native thread is ended before the
     * process is killed.
     */
    public void FreeResource() {
        end_6039_thread = true;
        if (mReceiver != null)
            unregisterReceiver(mReceiver);
        mReceiver = null;
        Log.e(_TAG, "FreeResource");
        NativeGSSc.endThread();
        android.os.Process.killProcess(android.os.Process.myPid());
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregisters only if FreeResource hasn't already done so and cleared mReceiver.
        Log.e(_TAG, "onDestroy");
        if (mReceiver != null)
            unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.e(_TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        Log.e(_TAG, "onPause");
        if (ScreenReceiver.wasScreenOn) {
            Log.e(_TAG, "Screen turns Off!");
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.e(_TAG, "onResume, skip_check_network = " + skip_check_network);
        // When wasScreenOn is false, any pending skip is dropped so the network check below always
        // runs.
        if (!ScreenReceiver.wasScreenOn) {
            // Screen turns ON 
            Log.e(_TAG, "Screen turns ON!");
            skip_check_network = false;
        }
        if (!skip_check_network) {
            // No check runs while check_db.push_camID is set. The CheckNetwork instance is created
            // once and reused on later resumes.
            if (check_db.push_camID == null) {
                if (cn == null)
                    cn = new CheckNetwork(this);
                cn.IsAvailable();
                UpdateNic();
            }
        } else {
            // Consumes the skip request so the next resume checks again.
            skip_check_network = false;
        }
        super.onResume();
    }

    void UpdateNic() {
        // Sends one fixed 10-byte datagram to UDP port 6037 on the loopback address. Failures are
        // only logged, so a resume never fails because of it.
        DatagramSocket sock = null;
        try {
            sock = new DatagramSocket();
            byte[] msg = new byte[10];
            msg[0] = (byte)0xAB;
            msg[1] = (byte)0xCD;
            msg[2] = 0x00;
            msg[3] = (byte)0x06;
            msg[4] = 0x01;
            msg[5] = 0x25;
            msg[6] = 0x01;
            msg[7] = 0x01;
            msg[8] = 0x00;
            msg[9] = (byte)0xFE;

            InetAddress server = InetAddress.getByName("127.0.0.1");
            DatagramPacket p = new DatagramPacket(msg, msg.length, server, 6037);
            sock.send(p);
            // Nulling after close keeps the finally block from closing the socket twice. The
            // finally block still closes it when send throws.
            sock.close(); sock = null;
            Log.i(_TAG, "Update NIC request sent!");
        } catch (SocketException se) {  
            Log.e(_TAG, "SocketException = " + se.toString());
        } catch (UnknownHostException uhe) {  
            Log.e(_TAG, "UnknownHostException, uhe = " + uhe.toString());
        } catch (IOException ie) { 
            Log.e(_TAG, "IOException, ie = " + ie.toString());
        } finally {  
            if (sock != null)  
                sock.close();  
        } 
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(android.R.style.Theme_Light_NoTitleBar);
        Log.e(_TAG, "onCreate");
        currentLocale = getResources().getConfiguration().locale;
        // Built before anything else in onCreate so other screens can format timestamps once this
        // activity exists.
        sdf = new SimpleDateFormat("yyyy-MM-dd_HHmmss", currentLocale);
        app_name = getString(R.string.app_name);
        filePath = getFilesDir();

        // The flag is set inside the new thread, so the entry point's lifetime is what flips it
        // back to false when it returns.
        if (!SplashScreen.NativeGSSc_is_running) {
            new Thread() {
                public void run() {
                    Log.i(_TAG, "starting NativeGSSc.entryPoint() by MCamView");
                    SplashScreen.NativeGSSc_is_running = true;
                    NativeGSSc.entryPoint();
                    SplashScreen.NativeGSSc_is_running = false;
                    Log.e(_TAG, "NativeGSSc.entryPoint() finished! xxxxxxx by MCamView");
                }
            }.start();
        }

        //screen switch detecton
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mReceiver = new ScreenReceiver();
        registerReceiver(mReceiver, filter);

        // setContentView must run before getTabHost, because the tab host is taken from the
        // tabhost layout.
        super.onCreate(savedInstanceState);
        MCam = this;
        
        setContentView(R.layout.tabhost);
        tabHost = getTabHost();
        res = getResources();

        try {
            GCMRegistrar.checkDevice(this);
            GCMRegistrar.checkManifest(this);
            registrationId = GCMRegistrar.getRegistrationId(this);
            // An empty id means the device isn't registered yet. The id is read again after
            // register, and any exception from the checks sets device_push_status instead of
            // failing create.
            if (registrationId.equals("")) {
                GCMRegistrar.register(this, sender_ID);
                registrationId = GCMRegistrar.getRegistrationId(this);
            } else {
                Log.v(_TAG, "Already registered");
            }
            Log.i(_TAG, "=====registrationId" + registrationId);
        } catch (Exception e) {
            device_push_status = getString(R.string.device_not_support_push);
            Log.e("ErrorHAi", e.getMessage());
        }
        deviceId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Log.d("C2DM deviceId ==", "deviceId = " + deviceId);

        // The helper and the list must exist before loadCamListFromDB2Array and the listener
        // thread use them.
        camDataArray = new ArrayList<CameraData>();
        dbHelper = new MySQLiteOpenHelper(this, DATABASE_FILE_NAME, null, db_version, tables, fieldNames, fieldTypes);
        loadCamListFromDB2Array();
        // Listen on 6039 for camera online status replies
        new Thread() {
            public void run() {
                CamIDOnlineStatusData osd = new CamIDOnlineStatusData();
                try {
                    // A one-second pause before binding port 6039 and sending the first status
                    // request.
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                }

                DatagramSocket sock = null;
                try {
                    Log.i(_TAG, "Thread listen on 6039 start!");
                    sock = new DatagramSocket(6039);
                    byte[] msg = new byte[1514];
                    DatagramPacket p = new DatagramPacket(msg, msg.length);
                    // The 300 ms timeout makes receive return often enough for the loop to see
                    // end_6039_thread. Each timeout is swallowed by the inner catch.
                    sock.setReceiveBufferSize(128*1024);
                    sock.setSoTimeout(300);
                    // Sent only after the socket is bound, so replies to it can be received.
                    sendCheckAllCamIDsOnlineStatusRequst();
                    while (!end_6039_thread) {
                        try {
                            sock.receive(p);
                            if (6 <= msg.length) {
                                // Byte 5 is read as the message type. Replies of type 0x14 answer
                                // the 0x13 request built in sendCheckAllCamIDsOnlineStatusRequst.
                                int msg_type = Utility.toUnsigned(msg[5]);
                                Log.d(_TAG, String.format("6039 rx msg_type = 0x%x", msg_type));
                                // check pkt & do process
                                switch (msg_type) {
                                case 0x14:
                                    // One CamIDOnlineStatusData is reused for every packet. A
                                    // negative Parse result drops the packet.
                                    if (osd.Parse(msg) >= 0) {
                                        int rv = updateCameraData(osd);
                                        if (rv < 0) {
                                            Log.e(_TAG, "updateCameraData failed, rv = " + rv);
                                        } else {
                                            Log.d(_TAG, "updateCamera success, CamID=" + osd.camID + ", online=" + osd.cam_color + ", fbits[0]=" + osd.function_bits[0]);
                                        }
                                    }
                                    break;
                                default:
                                    Log.d(_TAG, String.format("not handling msg_type = 0x%x", msg_type));
                                    break;
                                }
                            }
                        } catch (InterruptedIOException iioe) {
                            // time out
                        }
                    }
                } catch (Exception e) {
                    // Any other error ends the loop for good. The socket closes and status updates
                    // stop until the next onCreate.
                    Log.e(_TAG, "S: Error", e);
                } finally {
                    if (sock != null)
                        sock.close();
                    Log.i(_TAG, "Thread listen on 6039 ended!");
                }
            }
        }.start();
    }

    /**
     * Sends nothing when the list is empty, and always returns 0.
     */
    private int sendCheckAllCamIDsOnlineStatusRequst() {
        DatagramSocket sock = null;
        int pkt_len, i, j, camID_counts = camDataArray.size();
        Log.i(_TAG, "camID_counts" + camID_counts); 
        try {
            if (0 < camID_counts) {
                // Layout is a 9-byte header, a 12-byte entry per camera and one end byte. For 2
                // cameras, entries start at 9 and 21 and the end byte is at 33.
                pkt_len = (12*camID_counts) + 9 + 1;
                sock = new DatagramSocket();
                byte[] msg = new byte[pkt_len];
                msg[0] = (byte)0xAB;
                msg[1] = (byte)0xCD;
                // Bytes 2 and 3 carry the length minus the 4 leading bytes, e.g. 30 for 2
                // cameras, high byte first.
                msg[2] = (byte)((pkt_len-4) >> 8);
                msg[3] = (byte)(pkt_len-4); // length
                msg[4] = 0x01;
                msg[5] = 0x13;
                msg[6] = 0x01;
                msg[7] = 0x01;
                msg[8] = 0x01;

                // Each entry is two fixed bytes, 9 bytes of the camera id and a zero byte. Exactly
                // 9 bytes are copied, so each camId is assumed to be at least 9 bytes long.
                for (i = 0, j = 9; i < camID_counts; ++i, j += 12) {
                    msg[j] = 0x02;
                    msg[j+1] = 0x0A;
                    byte cid[] = camDataArray.get(i).camId.getBytes();
                    System.arraycopy(cid, 0, msg, j+2, 9);
                    msg[j+11] = 0x00;
                }
                // After the loop j points just past the last entry, which is the final index
                // pkt_len-1.
                msg[j] = (byte)0xFE;

                InetAddress server = InetAddress.getByName("127.0.0.1");
                DatagramPacket p = new DatagramPacket(msg, msg.length, server, 6037);
                sock.send(p);
                sock.close(); sock = null;
                Log.i(_TAG, String.format("Get all CamID (%d) online status request sent!", camID_counts));
            }
        } catch (SocketException se) {  
            Log.e(_TAG, "SocketException = " + se.toString());
        } catch (UnknownHostException uhe) {  
            Log.e(_TAG, "UnknownHostException, uhe = " + uhe.toString());
        } catch (IOException ie) { 
            Log.e(_TAG, "IOException, ie = " + ie.toString());
        } finally {  
            if (sock != null)  
                sock.close();  
        }
        return (0);
    }

    /**
     * Returns 0 when a record with osd.camID was updated. It returns -1 for null input, an empty
     * list or no matching id.
     */
    private int updateCameraData(CamIDOnlineStatusData osd) {
        if (osd == null || camDataArray.size() <= 0)
        	return (-1);
       
        // Only the first record with that id is updated. A null camId in the list would throw
        // here.
        for (CameraData cd : camDataArray)
            if (cd.camId.equals(osd.camID)) {
            	cd.model_id = osd.Online_modelID;
            	cd.function_bits = osd.function_bits;
            	cd.function_version = osd.function_version;
            	cd.function_usage = osd.function_usage;
            	cd.camColor = osd.cam_color;
            	return (0);
            }
        return (-1);
    }
    
    /**
     * Reads only the row count of camList; camDataArray is not filled here. It requires tabHost
     * and res to be set, as onCreate does first.
     */
    private void loadCamListFromDB2Array() {
        if (null != dbHelper) {
            if (null != camDataArray) {
                String[] map = { "*" };

                Cursor c = dbHelper.select(tables[0], map, null, null, null, null, null);
                mcamview_db_cound = c.getCount();
                Log.i(_TAG, "Alex-initCamList db count =" + c.getCount());
                c.close();
            }
        }

        // Tab indices follow the order of these addTab calls: 0 playback, 1 camera list, 2 local
        // search, 3 information.
        tabHost.addTab(tabHost.newTabSpec("LocalPlayTab").setIndicator(
                res.getString(R.string.playback_label),
                res.getDrawable(R.drawable.ic_tab_playback_list)).setContent(
                new Intent(this, LocalPlayBack.class).setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)));
        
        tabHost.addTab(tabHost.newTabSpec("CameraListTab").setIndicator(
                res.getString(R.string.cameraList_label),
                res.getDrawable(R.drawable.ic_tab_camera_list)).setContent(
                new Intent(this, CameraList.class).setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)));

        tabHost.addTab(tabHost.newTabSpec("Local Search").setIndicator(
                res.getString(R.string.localsearch_label),
                res.getDrawable(R.drawable.ic_tab_localsearch)).setContent(
                new Intent(this, LocalSearch.class).setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)));
        tabHost.addTab(tabHost.newTabSpec("InformationTab").setIndicator(
                res.getString(R.string.information_label),
                res.getDrawable(R.drawable.ic_tab_information)).setContent(
                new Intent(this, Information.class).setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)));

        // With no stored cameras the search tab (index 2) opens so one can be found. Otherwise the
        // camera list (index 1) opens.
        if (mcamview_db_cound == 0) {
            tabHost.setCurrentTab(2);
        } else {
            tabHost.setCurrentTab(1);
        }
        // The bound of 4 must match the number of tabs added above, or getChildAt returns null.
        for (int i = 0; i < 4; i++) {
            tabHost.getTabWidget().getChildAt(i)
            .setBackgroundResource(R.drawable.bg_menu);
            if (7 < Build.VERSION.SDK_INT)
                tabHost.getTabWidget().setStripEnabled(false);
        }

    }

    /**
     * Time of the last user interaction, in epoch milliseconds. onUserLeaveHint compares it with
     * the current time.
     */
    long userInteractionTime = 0;

    @Override
    public void onUserInteraction() {
        // Home calls this just before onUserLeaveHint, so a leave within 100 ms is the user's.
        userInteractionTime = System.currentTimeMillis();
    }

    @Override
    protected void onUserLeaveHint() {
        // For example, an interaction at t followed by a leave hint at t+40 ms finishes the
        // activity and kills the process. A leave hint arriving 100 ms or more after the last
        // interaction is ignored.
        if (System.currentTimeMillis() - userInteractionTime < 100) {
            MCam.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            Log.i("appname", "Home Key Pressed");
        }
    }

}
