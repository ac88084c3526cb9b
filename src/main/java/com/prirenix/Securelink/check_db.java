package com.prirenix.Securelink;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.starvedia.utility.MsgDialog;
import com.starvedia.utility.Utility;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;

/**
 * Does all its work in onCreate and finishes itself right away, unless a UDP request is pending;
 * in that case the reply, or the error dialog it raises, finishes the screen.
 */
public class check_db  extends Activity{
	static final String _TAG = "check_db";
	/**
	 * Opened in onCreate and closed there once the list is loaded; loadCamListFromDB2Array reads
	 * only while it is non-null.
	 */
	private MySQLiteOpenHelper dbHelper = null;
	static final String DATABASE_FILE_NAME = "mCamView.db";
	/**
	 * Schema version handed to MySQLiteOpenHelper together with tables, fieldNames and fieldTypes.
	 */
	private final int version = 3;
	private final String tables[] = { "camList" };
	/**
	 * fieldNames and fieldTypes are parallel: entry n of one names the column whose SQL type is
	 * entry n of the other, 13 columns each. f_camId is the primary key, so each camera id appears
	 * at most once.
	 */
	private final String fieldNames[][] = { { "f_camId", "f_camName", "f_password", "f_streamingType", "f_updateIcon",
			"f_saveAdmin", "f_savaAccount", "f_savaPassword", "f_registrationId", "f_push_trigger",
			"f_support_sdCard", "f_support_speaker", "f_stop_button_status" } };
	private final String fieldTypes[][] = { { "text PRIMARY KEY", "text", "text", "integer default 0", "integer default 1",
			"integer default 0", "text", "text", "text", "integer", "integer", "integer", "integer default 0" } };
	
	/**
	 * Static, so the list outlives this activity; it is replaced only when the table has rows, and
	 * otherwise keeps whatever an earlier instance left in it.
	 */
	static public ArrayList<CameraData> push_camDataArray = null;
	static public String push_camID;
	/**
	 * After loading, holds the last row read; UnregisterPushTask reads its registerId.
	 */
	CameraData push_cd;
	public static String camName;
	static public String msg;
	static public String show_msg;
	/**
	 * Set to 1 when the pushed camera id is found in the table and reset to 0 once onCreate has
	 * acted on it; it starts at -1.
	 */
	static public int show_notification = -1;
	static public String get_playback_time;
	static public String timestamp;
	long  current_time;
	/**
	 * Holds the same 13 column names as fieldNames, in the same order.
	 */
	public static final String camEntryFieldsInDB[] = {
		"f_camId",
		"f_camName",
		"f_password",
		"f_streamingType",
		"f_updateIcon",
		"f_saveAdmin",
		"f_savaAccount",
		"f_savaPassword",
		"f_registrationId",
		"f_push_trigger",
		"f_support_sdCard",
		"f_support_speaker",
		"f_stop_button_status", 
		};
	// field layouts of older database versions
	public static String v1_fieldNames[][] = { { "f_camId", "f_camName", "f_password", "f_streamingType", "f_updateIcon",
			"f_saveAdmin", "f_savaAccount", "f_savaPassword", "f_registrationId", "f_push_trigger" } };
	public static String v2_fieldNames[][] = { { "f_camId", "f_camName", "f_password", "f_streamingType", "f_updateIcon",
			"f_saveAdmin", "f_savaAccount", "f_savaPassword", "f_push_trigger" } };
	public static String v3_fieldNames[][] = { { "f_camId", "f_camName", "f_password", "f_streamingType", "f_updateIcon" } };
	/**
	 * Registration id of the pushed camera's row; null until that row is found, in which case the
	 * tasks fall back to MCamView.registrationId.
	 */
	String push_register = null;
	String deviceId;
    int push_cam_count;
    public static int push_display = -1;
	int triggerEvents;
	/**
	 * Stored trigger mask of the pushed camera; stays -1, every bit set, when the camera is not in
	 * the table.
	 */
	int trigger_for_DB=-1;
	String trigger_string;
	/**
	 * Set only when onCreate starts a request; onCreate finishes the activity itself only while
	 * this is still null.
	 */
	AsyncTask<String, Void, byte[]> task = null;

    /**
     * Reads every row of camList into CameraData objects, taking columns by position, so the
     * indexes 0 to 12 must stay in the order of fieldNames. For the row whose f_camId equals
     * push_camID it records the stored trigger mask and registration id and sets
     * show_notification, which is why push_camID must be set before this runs.
     */
    private void loadCamListFromDB2Array() {
		if (dbHelper != null)
		{
			String[] f = { "*" };

			Cursor c = dbHelper.select(tables[0], f, null, null, null, null,null);
			push_cam_count = c.getCount();
			Log.i(_TAG, "Kim-initCamList db count ="+ c.getCount());
			// With zero rows the list is not touched and the loop below never runs.
			if (c.getCount()!=0){
				push_camDataArray = new ArrayList<CameraData>();
			}
			
			while(c.moveToNext())
			{
				push_cd = new CameraData();
				push_cd.camId = c.getString(0);
				push_cd.name = c.getString(1);
				push_cd.password = c.getString(2);
				push_cd.streamingType = c.getInt(3);
				push_cd.updateIcon = c.getInt(4);
				push_cd.save_admin = c.getInt(5);
				push_cd.save_account = c.getString(6);
				push_cd.save_password = c.getString(7);
				push_cd.registerId =  c.getString(8);
				push_cd.push_event =  c.getInt(9);
				push_cd.support_sdCard =  c.getInt(10);
				push_cd.support_speaker =  c.getInt(11);
				push_cd.stop_button_status =  c.getInt(12);
				push_camDataArray.add(push_cd);
				
				// push_cd was already added, so the path set here is seen through the list as
				// well.
				push_cd.path = getFileStreamPath(push_cd.camId).toString();
				// Exact string match; if the id is in no row, trigger_for_DB and push_register
				// keep their earlier values.
				if (push_cd.camId.equals(push_camID)){
					show_notification = 1;
					trigger_for_DB = push_cd.push_event;
					push_register = push_cd.registerId;
					Log.i(_TAG, "Trigger cam exist!");
					
				}
		
		            Log.i(_TAG, String.format( "push camid = %s,push cd push event = %d ,push register= %s", 
		 					                                     push_cd.camId, push_cd.push_event,push_cd.registerId ));
		            
			}
			c.close();
		} else
			Log.e(_TAG, "initCamList, error. either dbHelper or camDataArray is null");
	}
	
	
	private class UnregisterPushTask extends AsyncTask<String, Void, byte[]> {		
		@Override
		protected byte[] doInBackground(String... para) {
			DatagramSocket sock = null;
			int PACKET_SIZE = 1514;			
			// push_cd holds the last row loaded; onCreate starts this task only when the table had
			// rows, so it is non-null here.
			push_register = push_cd.registerId;
			if (push_register == null){
				push_register = MCamView.registrationId;
			}
			Log.i(_TAG, "push_register=======" + push_register);					
			try {
				sock = new DatagramSocket();
				// receive below waits at most 20 seconds; a timeout arrives as
				// SocketTimeoutException, which the InterruptedIOException handler catches, and
				// the task then returns null.
				sock.setSoTimeout(20 * 1000);
				// push_camID must have at least 9 ASCII characters, since exactly bytes 0 to 8 are
				// copied below; a shorter id throws ArrayIndexOutOfBoundsException, which is not
				// caught here.
				byte[] camid_array = EncodingUtils.getAsciiBytes(push_camID);
				byte[] push_register_id_array = EncodingUtils.getAsciiBytes(push_register);
				byte[] push_deviced_id_array = EncodingUtils.getAsciiBytes(deviceId);
				
                int push_register_id_len = push_register_id_array.length;
                int push_deviced_id_array_len = push_deviced_id_array.length;
                int total_len = push_register_id_len+ push_deviced_id_array_len;
				// Six header bytes, 12 for the camera id entry, 3 around the registration id, 4
				// for the trigger entry, 3 around the device id and 1 end byte make 29. For
				// example, a 10-byte registration id and a 16-byte device id give pkt_len 55 and a
				// length byte of 51.
				int pkt_len = total_len + 29;
				byte msg[] = new byte[pkt_len];
				msg[0] = (byte) 0xab;
				msg[1] = (byte) 0xcd;
				// length
				msg[2] = (byte) 0;
				// Only the low byte carries the length and msg[2] is fixed at 0, so the value is
				// right only while pkt_len - 4 is at most 255.
				msg[3] = (byte) (pkt_len - 4);
				// GSS version
				msg[4] = (byte) 1;
				// UNREGISTER_TOKEN_WITH_CAMID
				msg[5] = (byte) 0x89;
				// camera id
				msg[6] = 2;
				// Each entry is tag, length, value: tag 2 with 10 bytes, nine id characters and a
				// terminating 0 at msg[17].
				msg[7] = 10;
				msg[8] = camid_array[0];
				msg[9] = camid_array[1];
				msg[10] = camid_array[2];
				msg[11] = camid_array[3];
				msg[12] = camid_array[4];
				msg[13] = camid_array[5];
				msg[14] = camid_array[6];
				msg[15] = camid_array[7];
				msg[16] = camid_array[8];
				msg[17] = 0;
				// push token string, registration id
				msg[18] = (byte) 0xa5;
				// The length counts the terminating 0 written after the id bytes.
				msg[19] = (byte) (push_register_id_array.length + 1);
				for (int j=0; j<push_register_id_array.length; j++) msg[20+j] = push_register_id_array[j];
				msg[20+push_register_id_array.length] = 0;
				// PUSH trigger
				int l = 20+push_register_id_array.length;
				msg[l+1] = (byte) 0xa6;
				msg[l+2] = 2;
				// Unregister always sends a trigger value of 0 in two bytes.
				msg[l+3] = 0;
				msg[l+4] = 0;
				// device id
				msg[l+5] = (byte) 0xd2;
				msg[l+6] = (byte) (push_deviced_id_array_len + 1);
				for (int j=0; j<push_deviced_id_array_len; j++) msg[l+7+j] = push_deviced_id_array[j];
				// With D device id bytes this 0 lands at l + 7 + D, which is pkt_len - 2, leaving
				// exactly the last byte for the end marker.
				msg[l+7+push_deviced_id_array_len] = 0;
				// data end
				msg[pkt_len-1] = (byte) 0xfe;
				try {					
					InetAddress local = InetAddress.getByName("127.0.0.1");
					int serverPort = 6037;
					DatagramPacket p = new DatagramPacket(msg, pkt_len, local,serverPort);
					try {
						sock.send(p);
						// The buffer is returned whole at 1514 bytes, whatever the received
						// length; parseReply goes by the length field inside the reply.
						byte dataBuf[] = new byte[PACKET_SIZE];
						DatagramPacket rxPkt = new DatagramPacket(dataBuf,
								PACKET_SIZE);
						sock.receive(rxPkt);
						// Nulling sock after closing keeps the finally block from closing it a
						// second time.
						sock.close();
						sock = null;
						return dataBuf;
					} catch (InterruptedIOException ise) {
						Log.i(_TAG, "sock.receive timeout!!!");
					} catch (IOException ie) {
						Log.e(_TAG, "IOException, ie = " + ie.toString());
					}
				} catch (UnknownHostException uhe) {
					Log.e(_TAG, "UnknownHostException, uhe = " + uhe.toString());
				}
			} catch (SocketException e) {
				Log.e(_TAG, "SocketException = " + e.toString());
			} finally {
				if (sock != null)
					sock.close();
			}
			// Reached on timeout, I/O error, unknown host or socket creation failure;
			// onPostExecute treats null as failure.
			return null;
		}

		@Override
		protected void onPostExecute(byte[] rxMsg) {
			if (rxMsg == null) {
				MsgDialog md = new MsgDialog(check_db.this, R.string.error,
						R.string.settings_updated_failed, false, R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								finish();
							}
						});
				md.Show();
			} else {
				// Zero means success; negative values are header errors, and positive ones come
				// from the reply's failure entry.
				int failedReason = parseReply(rxMsg);			
				if (failedReason != 0) {
					int errId = R.string.setsettings_set_video_settings_failed;
					Log.e(_TAG, "Faield reason = " + failedReason + ". errId = " + errId);
					MsgDialog md = new MsgDialog(check_db.this, R.string.error, errId, false, R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									finish();
								}
							});
					md.Show();
				} else
					finish();
			}
		}

		/**
		 * Checks the reply header, then walks its tag-length-value entries from offset 6, stepping
		 * 2 plus each entry's length byte. Returns -1, -2 or -3 for a wrong magic, version or
		 * message type. Returns 0 when tag 9 carried 0; otherwise it returns the value of tag 10,
		 * or 1 if that tag is absent.
		 */
		int parseReply(byte[] pkt) {
			byte failedReason = 1;

			if (pkt[0] != (byte) 0xab || pkt[1] != (byte) 0xcd) {
				Log.e(_TAG, String.format("magic id incorrect, pkt[0] = 0x%x, pkt[1] = 0x%x", pkt[0], pkt[1]));
				return -1;
			}
			if (1 != pkt[4]) {
				Log.e(_TAG, String.format("message format version %d incorrect", pkt[4]));
				return -2;
			}
				// A plain byte comparison would fail here, because 0x89 as a Java byte is -119.
				if (0x89 != Utility.toUnsigned(pkt[5])) {
				Log.e(_TAG, String.format("message type %d isn't GSS_MSG_UNREGISTER_TOKEN_WITH_CAMID(%d)",
						pkt[5], 0x89 ));
				return -3;
			}

			byte responseCode = 1;
			byte modelID = 0;
			// Big-endian 16-bit length from bytes 2 and 3; the loop compares packet offsets
			// against it.
			int data_len = ((pkt[2] & 0xFF) << 8) + (pkt[3] & 0xFF);
			int i;
			// Example: entries 9,1,0 at offset 6 and 40,1,5 at offset 9 set responseCode 0 and
			// modelID 5, moving i from 6 to 9 to 12.
			for (i = 6; i < data_len; i += 2 + (pkt[i + 1] & 0xFF)) {
				switch (pkt[i]) {
					case 10:
						// Only the first value byte of each entry is read, whatever its length.
						failedReason = pkt[i + 2];
						break;
					case 9:
						responseCode = pkt[i + 2];
						break;
					case 40:
						modelID = pkt[i + 2];
						break;
					case 1:
						break;
					default:
						Log.e(_TAG, String.format("unknown variable 0x%x", pkt[i]));
				}
			}
			Log.d(_TAG, "Parse done!");
			if (responseCode == 0) {
				Log.i(_TAG, String.format("Play success! modelID = %d", modelID));
				return 0;
			} else {
				Log.e(_TAG, String.format("responseCode = %d, failedReason = %d", responseCode, failedReason));
				return failedReason;
			}
		}
	 }    
	
	private class RegisterPushTask extends AsyncTask<String, Void, byte[]> {		
		@Override
		protected byte[] doInBackground(String... para) {
			DatagramSocket sock = null;
			int PACKET_SIZE = 1514;
			
			// push_register is the pushed camera's own, kept when the list was loaded.
			if (push_register == null){
				push_register = MCamView.registrationId;
			}			
			Log.i(_TAG, "push_register=======" + push_register);					
			try {
				sock = new DatagramSocket();
				sock.setSoTimeout(20 * 1000);
				byte[] camid_array = EncodingUtils.getAsciiBytes(push_camID);
				byte[] push_register_id_array = EncodingUtils.getAsciiBytes(push_register);
				int push_register_id_len = push_register_id_array.length;
				byte[] push_deviced_id_array = EncodingUtils.getAsciiBytes(deviceId);
				int push_deviced_id_len = push_deviced_id_array.length;
				int total_len = push_register_id_len+ push_deviced_id_len;
				// Same 29 bytes of fixed overhead as the unregister request: pkt_len is the
				// registration id length plus the device id length plus 29.
				int pkt_len = total_len + 29;
				byte msg[] = new byte[pkt_len];
				msg[0] = (byte) 0xab;
				msg[1] = (byte) 0xcd;
				// length
				msg[2] = (byte) 0;
				msg[3] = (byte) (pkt_len - 4);
				// GSS version
				msg[4] = (byte) 1;
				// REGISTER_TOKEN_WITH_CAMID

				msg[5] = (byte) 0x88;
				// camera id
				msg[6] = 2;
				msg[7] = 10;
				// As in the unregister request, push_camID needs at least nine characters.
				msg[8] = camid_array[0]; 
				msg[9] = camid_array[1];
				msg[10] = camid_array[2];
				msg[11] = camid_array[3];
				msg[12] = camid_array[4];
				msg[13] = camid_array[5];
				msg[14] = camid_array[6];
				msg[15] = camid_array[7];
				msg[16] = camid_array[8];
				msg[17] = 0;
				// push token string, registration id
				msg[18] = (byte) 0xa5;
				msg[19] = (byte) (push_register_id_array.length + 1);
				for (int j=0; j<push_register_id_array.length; j++) msg[20+j] = push_register_id_array[j];
				msg[20+push_register_id_array.length] = 0;
				// PUSH trigger
				int l = 20+push_register_id_array.length;
				msg[l+1] = (byte) 0xa6;
				msg[l+2] = 2;
				// toByteArray is big-endian, so elements 2 and 3 are the low 16 bits: a mask of
				// 0x13 is sent as 0x00 0x13, and -1 as 0xff 0xff.
				byte[] push_trigger_value = toByteArray(trigger_for_DB);
				msg[l+3]=push_trigger_value[2];
				msg[l+4]=push_trigger_value[3];
				
				// device id
				msg[l+5] = (byte) 0xd2;
				msg[l+6] = (byte) (push_deviced_id_len + 1);
				for (int j=0; j<push_deviced_id_len; j++) msg[l+7+j] = push_deviced_id_array[j];
				msg[l+7+push_deviced_id_len] = 0;
			
				// data end
				msg[pkt_len-1] = (byte) 0xfe;

				try {					
					InetAddress local = InetAddress.getByName("127.0.0.1");
					int serverPort = 6037;
					DatagramPacket p = new DatagramPacket(msg, pkt_len, local,serverPort);
		
					try {
						sock.send(p);
						byte dataBuf[] = new byte[PACKET_SIZE];
						DatagramPacket rxPkt = new DatagramPacket(dataBuf,
								PACKET_SIZE);
						// The 20-second timeout set above bounds this wait.
						sock.receive(rxPkt);
						sock.close();
						sock = null;
						return dataBuf;
					} catch (InterruptedIOException ise) {
						Log.i(_TAG, "sock.receive timeout!!!");
					} catch (IOException ie) {
						Log.e(_TAG, "IOException, ie = " + ie.toString());
					}
				} catch (UnknownHostException uhe) {
					Log.e(_TAG, "UnknownHostException, uhe = " + uhe.toString());
				}
			} catch (SocketException e) {
				Log.e(_TAG, "SocketException = " + e.toString());
			} finally {
				if (sock != null)
					sock.close();
			}
			return null;
		}

		@Override
		protected void onPostExecute(byte[] rxMsg) {
			if (rxMsg == null) {
				MsgDialog md = new MsgDialog(check_db.this, R.string.error,
						R.string.settings_updated_failed, false, R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								finish();
							}
						});
				md.Show();
			} else {
				// Same outcome rules as the unregister request: only a zero result finishes
				// without a dialog.
				int failedReason = parseReply(rxMsg);			
				if (failedReason != 0) {
					int errId = R.string.setsettings_set_video_settings_failed;
					Log.e(_TAG, "Faield reason = " + failedReason + ". errId = " + errId);
					MsgDialog md = new MsgDialog(check_db.this, R.string.error, errId, false, R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									finish();
								}
							});
					md.Show();
				} else
					finish();
			}
		}

		/**
		 * Same walk as UnregisterPushTask.parseReply, except that the reply must carry message
		 * type 0x88.
		 */
		int parseReply(byte[] pkt) {
			byte failedReason = 1;

			if (pkt[0] != (byte) 0xab || pkt[1] != (byte) 0xcd) {
				Log.e(_TAG, String.format("magic id incorrect, pkt[0] = 0x%x, pkt[1] = 0x%x", pkt[0], pkt[1]));
				return -1;
			}
			if (1 != pkt[4]) {
				Log.e(_TAG, String.format("message format version %d incorrect", pkt[4]));
				return -2;
			}
			if (0x88 != Utility.toUnsigned(pkt[5])) {
				Log.e(_TAG, String.format("message type %d isn't GSS_MSG_REGISTER_TOKEN_WITH_CAMID(%d)",
						pkt[5], 0x88 ));
				return -3;
			}

			byte responseCode = 1;
			byte modelID = 0;
			int data_len = ((pkt[2] & 0xFF) << 8) + (pkt[3] & 0xFF);
			int i;
			// The length byte is read as unsigned, so a value above 127 still moves i forward
			// rather than backward.
			for (i = 6; i < data_len; i += 2 + (pkt[i + 1] & 0xFF)) {
				switch (pkt[i]) {
					case 10:
						failedReason = pkt[i + 2];
						break;
					case 9:
						responseCode = pkt[i + 2];
						break;
					case 40:
						modelID = pkt[i + 2];
						break;
					case 1:
						break;
					default:
						Log.e(_TAG, String.format("unknown variable 0x%x", pkt[i]));
				}
			}
			Log.d(_TAG, "Parse done!");
			if (responseCode == 0) {
				Log.i(_TAG, String.format("Play success! modelID = %d", modelID));
				return 0;
			} else {
				Log.e(_TAG, String.format("responseCode = %d, failedReason = %d", responseCode, failedReason));
				return failedReason;
			}
		}
	}
	/**
	 * Splits value into four bytes, most significant first, by taking the low byte and shifting
	 * right eight bits at each step; 0x1234 gives 0x00 0x00 0x12 0x34. The shift keeps the sign,
	 * so a negative value fills the high bytes with 0xff.
	 */
	public byte[] toByteArray(int value) {
		int temp = value;
		byte[] byteArray = new byte[4];
		for (int i = byteArray.length - 1; i > -1; i--) {
			byteArray[i] = (byte) (temp & 0xff);
			temp = temp >> 8;
		}
		return byteArray;
	}
	
	/**
	 * Processes an incoming push notification for a camera.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		C2DMMessageReceiver.push_open = false;	
		SplashScreen.startNativeGSSc();

		// The helper is opened on every start, but it is closed further down only on the path that
		// has extras.
		dbHelper = new MySQLiteOpenHelper(
				this, DATABASE_FILE_NAME, null, version, tables,
				fieldNames, fieldTypes);
		
		Bundle extras = getIntent().getExtras();
		// Without extras nothing below runs, and the activity does not finish itself.
		if(extras !=null) {	
			msg = (String)extras.getSerializable("msg");
			push_camID = (String)extras.getSerializable("push_camID");

			// Must come after push_camID is read, since the load matches against it, and before
			// the trigger fallback, which reads trigger_for_DB.
			loadCamListFromDB2Array();

			// Read before any task starts, since both requests put it in their device id entry.
			deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
			Log.d("C2DM deviceId ==" , "deviceId = " + deviceId);

			trigger_string = (String)extras.getSerializable("trigger_string");
			if (trigger_string != null){
				// A non-numeric trigger_string throws NumberFormatException here.
				triggerEvents = Integer.valueOf(trigger_string);
				} else {
					// With no trigger string, every bit in the stored mask counts as fired.
					triggerEvents = trigger_for_DB;
				}
			
			camName = (String)extras.getSerializable("camName");
			get_playback_time = (String)extras.getSerializable("get_playback_time");

			timestamp = (String)extras.getSerializable("timestamp");
			// createNotification uses this as the pending intent request code and as part of the
			// notification id.
			current_time = System.currentTimeMillis();
		
			Log.i(_TAG, "c2dm get_playback_time == "+get_playback_time);
			Log.i(_TAG, "c2dm triggerevents == "+triggerEvents);
			
			// With an empty table, neither a notification nor a request happens.
			if (push_cam_count != 0) {
					
					int trigger_for_used_cnt = 0;
					// Builds the overlap of fired and stored triggers over bits 0 to 4, equal to
					// triggerEvents & trigger_for_DB & 0x1f; triggerEvents 5 with a stored mask of
					// 7 gives 5.
					if ( (triggerEvents & (trigger_for_DB&(1<<0)) )  > 0 ) {
						trigger_for_used_cnt +=1;
					}
					if ( (triggerEvents & (1<<1)&trigger_for_DB) > 0 ) {
						trigger_for_used_cnt +=2;
					}
					if ( (triggerEvents & (1<<2)&trigger_for_DB) > 0 ) {
						trigger_for_used_cnt +=4;
					}
					if ( (triggerEvents & (1<<3)&trigger_for_DB) > 0 ) {
						trigger_for_used_cnt +=8;		
					}
					if ( (triggerEvents & (1<<4)&trigger_for_DB) > 0 ) {
						trigger_for_used_cnt +=16;					
					}
					Log.i(_TAG,"trigger ===="+trigger_for_used_cnt);
				
					 		// Each overlapping bit adds its suffix in the fixed order mo, di, so,
					 		// pi, te, so an overlap of 5 gives alarm_triggered_mo_so; this order
					 		// must match the keys in createNotification.
					 		msg = "alarm_triggered";
					 		if ((trigger_for_DB & (1<<0)&trigger_for_used_cnt) >0 ){
					 			msg +="_mo";
					 		}
					 		if ((trigger_for_used_cnt & (1<<1)&trigger_for_DB) >0 ){
					 			msg +="_di";
					 		}
					 		if ((trigger_for_used_cnt & (1<<2)&trigger_for_DB) >0 ){
					 			msg +="_so";
					 		}
					 		if ((trigger_for_used_cnt & (1<<3)&trigger_for_DB) >0 ){
					 			msg +="_pi";
					 		}
					 		if ((trigger_for_used_cnt & (1<<4)&trigger_for_DB) >0 ){
					 			msg +="_te";
					 		}
					 		Log.i(_TAG, "msg ====" + msg);
					 	
						
							if (show_notification == 1){
								// For example, triggerEvents 8 against a stored mask of 7 gives
								// overlap 0 and msg alarm_triggered, which createNotification has
								// no text for.
								if ((triggerEvents&trigger_for_used_cnt)>0){
									createNotification(this,push_camID,msg,triggerEvents,camName,timestamp,get_playback_time);
								} else {
									// camera settings differ from the stored ones, resend them
									task = new RegisterPushTask().execute(push_camID);
									Log.e(_TAG, "settings not match! RESEND!!!");
								}
								// Reset because the field is static and would otherwise carry over
								// into the next push handled.
								show_notification = 0;
							} else {
								
								// The unregister request is sent only when
								// MCamView.device_push_status is null; either way, this screen
								// finishes below unless a task was started.
								if (MCamView.device_push_status==null){
									task = new UnregisterPushTask().execute(push_camID);
								}
								Log.e(_TAG, "error.Trigger cam is null");
								
					}
				}
			
			// Closed before the tasks run; they use only fields filled during the load, not the
			// database.
			dbHelper.close();

			// A started request finishes this screen when it is answered, or from its dialog.
			if (task == null)
				finish();
	
		}

	}

	/**
	 * Posts a status-bar alarm that opens MessageReceivedActivity with the camera id, name,
	 * message key, timestamp and playback time, and shows the same text in a toast. The text is
	 * the string resource named after msg; the 31 keys cover every non-empty combination of the
	 * five suffixes in mo, di, so, pi, te order.
	 */
	public void createNotification(Context context,String camID ,String msg,int triggerEvents,String camName,String timestamp,String get_playback_time) {
		Notification notification = new Notification(R.drawable.ic_launcher,
				context.getString(R.string.conmenu_get_alarm_notification), System.currentTimeMillis());
		// Auto-cancel removes the alarm once it is tapped; DEFAULT_ALL adds the default sound,
		// vibration and lights.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_ALL;
		// When msg matches none of the keys, such as bare alarm_triggered, show_msg keeps its
		// previous static value, which is null on first use.
		if (msg.equals("alarm_triggered_mo")){
			 show_msg = context.getResources().getString(R.string.alarm_triggered_mo);
		}
		if (msg.equals("alarm_triggered_mo_di")){
			show_msg = context.getResources().getString(R.string.alarm_triggered_mo_di);
		}
		if (msg.equals("alarm_triggered_mo_so")){
			show_msg = context.getResources().getString(R.string.alarm_triggered_mo_so);
		}
		if (msg.equals("alarm_triggered_mo_pi")){
			show_msg = context.getResources().getString(R.string.alarm_triggered_mo_pi);
		}
		if (msg.equals("alarm_triggered_mo_te")){
			show_msg = context.getResources().getString(R.string.alarm_triggered_mo_te);
		}
		if (msg.equals("alarm_triggered_mo_di_so")){
			show_msg = context.getResources().getString(R.string.alarm_triggered_mo_di_so);
		}
		if (msg.equals("alarm_triggered_mo_di_pi")){
			show_msg = context.getResources().getString(R.string.alarm_triggered_mo_di_pi);
		}
		if (msg.equals("alarm_triggered_mo_di_te")){
			show_msg = context.getResources().getString(R.string.alarm_triggered_mo_di_te);
		}
		if (msg.equals("alarm_triggered_mo_so_pi")){
			show_msg = context.getResources().getString(R.string.alarm_triggered_mo_so_pi);
		}
		if (msg.equals("alarm_triggered_mo_so_te")){
			show_msg = context.getResources().getString(R.string.alarm_triggered_mo_so_te);
		}
		if (msg.equals("alarm_triggered_mo_pi_te")){
			show_msg = context.getResources().getString(R.string.alarm_triggered_mo_pi_te);
		}
		if (msg.equals("alarm_triggered_mo_di_so_pi")){
			show_msg = context.getResources().getString(R.string.alarm_triggered_mo_di_so_pi);
		}
		if (msg.equals("alarm_triggered_mo_di_so_te")){
			show_msg = context.getResources().getString(R.string.alarm_triggered_mo_di_so_te);
		}
		if (msg.equals("alarm_triggered_mo_di_pi_te")){
			show_msg = context.getResources().getString(R.string.alarm_triggered_mo_di_pi_te);
		}
		if (msg.equals("alarm_triggered_mo_so_pi_te")){
			show_msg = context.getResources().getString(R.string.alarm_triggered_mo_so_pi_te);
		}
		if (msg.equals("alarm_triggered_mo_di_so_pi_te")){
			show_msg = context.getResources().getString(R.string.alarm_triggered_mo_di_so_pi_te);
		}
		
		if (msg.equals("alarm_triggered_di")){
			show_msg = context.getResources().getString(R.string.alarm_triggered_di);
		}
		if (msg.equals("alarm_triggered_di_so")){
			show_msg = context.getResources().getString(R.string.alarm_triggered_di_so);
		}
		if (msg.equals("alarm_triggered_di_pi")){
			show_msg = context.getResources().getString(R.string.alarm_triggered_di_pi);
		}
		if (msg.equals("alarm_triggered_di_te")){
			show_msg = context.getResources().getString(R.string.alarm_triggered_di_te);
		}
		if (msg.equals("alarm_triggered_di_so_pi")){
			show_msg = context.getResources().getString(R.string.alarm_triggered_di_so_pi);
		}
		if (msg.equals("alarm_triggered_di_so_te")){
			show_msg = context.getResources().getString(R.string.alarm_triggered_di_so_te);
		}
		if (msg.equals("alarm_triggered_di_pi_te")){
			show_msg = context.getResources().getString(R.string.alarm_triggered_di_pi_te);
		}
		if (msg.equals("alarm_triggered_di_so_pi_te")){
			show_msg = context.getResources().getString(R.string.alarm_triggered_di_so_pi_te);
		}
		
		if (msg.equals("alarm_triggered_so")){
			show_msg = context.getResources().getString(R.string.alarm_triggered_so);
		}
		if (msg.equals("alarm_triggered_so_pi")){
			show_msg = context.getResources().getString(R.string.alarm_triggered_so_pi);
		}
		if (msg.equals("alarm_triggered_so_te")){
			show_msg = context.getResources().getString(R.string.alarm_triggered_so_te);
		}
		if (msg.equals("alarm_triggered_so_pi_te")){
			show_msg = context.getResources().getString(R.string.alarm_triggered_so_pi_te);
		}
		if (msg.equals("alarm_triggered_pi")){
			show_msg = context.getResources().getString(R.string.alarm_triggered_pi);
		}
		if (msg.equals("alarm_triggered_pi_te")){
			show_msg = context.getResources().getString(R.string.alarm_triggered_pi_te);
		}
		if (msg.equals("alarm_triggered_te")){
			show_msg = context.getResources().getString(R.string.alarm_triggered_te);
		}
		
		Intent notificationIntent = new Intent(context,MessageReceivedActivity.class);
		notificationIntent.putExtra("pushCamID", camID);
		notificationIntent.putExtra("camName", camName);
		notificationIntent.putExtra("msg", msg);
		notificationIntent.putExtra("timestamp", timestamp);
		notificationIntent.putExtra("get_playback_time", get_playback_time);
		Log.i(_TAG, "get_playback_time" + get_playback_time);
		// get_playback_time must be non-null. When it is 0, the id comes from the current time, so
		// each alarm gets its own entry; otherwise the playback time is the id, and a later alarm
		// with the same time replaces the earlier one.
		if (get_playback_time.equals("0")){
			// Distinct request codes keep separate pending intents, since with flags 0 a matching
			// existing pending intent is reused with its old extras.
			PendingIntent i = PendingIntent.getActivity(context, (int)current_time,
				notificationIntent, 0);
			notification.setLatestEventInfo(context, camID + " / " + timestamp, show_msg, i);
			NotificationManager nManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			// camID must parse as a decimal integer, or NumberFormatException is thrown; adding it
			// to the time, cut to its low 32 bits, keeps apart the alarms of different cameras in
			// the same millisecond.
			nManager.notify((int)(current_time+Integer.valueOf(camID)), notification);	
			
		}
		else{
			// get_playback_time must parse as an integer; it serves as both the request code and
			// the notification id.
			PendingIntent i = PendingIntent.getActivity(context, Integer.valueOf(get_playback_time),
					notificationIntent, 0);			
			notification.setLatestEventInfo(context, camID + " / " + timestamp, show_msg, i);
			NotificationManager nManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);	
			nManager.notify(Integer.valueOf(get_playback_time), notification);	
			
		}
		
				
		// Uses the push_camID field rather than the camID argument; onCreate passes the same
		// value.
		Toast.makeText(this, push_camID + " "+show_msg, Toast.LENGTH_LONG).show();
		
	}
	

	/**
	 * Plays the default notification sound once on the notification stream, doing nothing when no
	 * default is set or the ringtone cannot be created.
	 */
	public static void playNotificationSound(Context context) {
		  Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		  if (notification != null) {
		    Ringtone r = RingtoneManager.getRingtone(context, notification);
		    if (r != null) {
		      r.setStreamType(AudioManager.STREAM_NOTIFICATION);
		      r.play();
		    }
		  }
	}
	
}
