/*
 * Shows a camera's network details fetched over UDP: onCreate reads the CameraData from the intent
 * extras and starts GetOtherSettingsinfoTask with its camId. The task shows a progress dialog,
 * builds a request packet in the static ByteArrayList.list, sends it to port 6037 on the loopback
 * address and waits up to 10 s for one reply. On the UI thread parseReply checks the reply's
 * header and tagged fields; a nonzero result becomes an error dialog whose OK closes the screen,
 * while zero is parsed into an OtherSettingsData held in osd. showSettings must run only after osd
 * is set, since it inflates the layout and fills the text views from it.
 */
package com.prirenix.Securelink;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.starvedia.utility.ByteArrayList;
import com.starvedia.utility.MsgDialog;
import com.starvedia.utility.OtherSettingsData;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

//
// This class used to show camera information
//

public class OtherSettingsinformation extends Activity{
	private static final String _TAG = "mCamView-OtherSettings-information";
	
	/**
	 * osd_get is replaced by a fresh object on each successful reply; osd becomes non-null only
	 * once that reply is parsed, and showSettings finishes the screen if it is still null.
	 */
	OtherSettingsData osd_get = new OtherSettingsData();
	OtherSettingsData osd;
	Bundle bundle, bundle_return;
	TextView current_ui, registration_ui, network_ui, macaddr_ui, wifiaddr_ui;
	TextView registration, currentIpAddr, network_type, macAddr, wifiAddr;
	CameraData cd;
	String[] Admin_data = new String[2];
	String admin_account;
	
	/**
	 * Leaves the screen at once when the extras, or the CameraData in them, are absent. Otherwise
	 * no layout is set until a successful reply arrives and showSettings runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MCamView.skip_check_network = true;
		bundle = this.getIntent().getExtras();
		if (bundle != null) {
			cd = (CameraData)bundle.getSerializable("CameraData");
			if (cd != null) {
				new GetOtherSettingsinfoTask().execute(cd.camId);
			}
			else {
				Log.e(_TAG, "Error - CameraData is NULL");
				OtherSettingsinformation.this.finish();
			}
		}
		else {
			Log.e(_TAG, "Error - bundle is NULL");
			OtherSettingsinformation.this.finish();
		};
	}

	/**
	 * Called from onPostExecute after osd is set; the layout is inflated here rather than in
	 * onCreate, so the views exist only from this point on. A registrationStatus of exactly 1
	 * shows the registered string, and any other value shows the not-registered one.
	 */
	public void showSettings() {
		setContentView(R.layout.other_settings_information);
		
		registration = (TextView)findViewById(R.id.registration_tv);
		
		currentIpAddr = (TextView)findViewById(R.id.currentIP_tv);
		
		network_type = (TextView)findViewById(R.id.networkType_tv);
		
		macAddr = (TextView)findViewById(R.id.macAdd_tv);
		
		registration_ui = (TextView)findViewById(R.id.regis_lable);
		registration_ui.setSelected(true);
		
		current_ui = (TextView)findViewById(R.id.current_ip_lable);
		current_ui.setSelected(true);
		
		network_ui = (TextView)findViewById(R.id.network_type_lable);
		network_ui.setSelected(true);
		
		macaddr_ui = (TextView)findViewById(R.id.mac_addr_lable);
		macaddr_ui.setSelected(true);
		
		wifiaddr_ui = (TextView)findViewById(R.id.wifi_addr_lable);
		wifiaddr_ui.setSelected(true);
		
		wifiAddr = (TextView)findViewById(R.id.wifimacAdd_tv);
		
		Button back_bt = (Button) findViewById(R.id.other_settings_back);
		back_bt.setSelected(true);
		back_bt.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				OtherSettingsinformation.this.finish();
			}
		});
		if(osd != null){
				if(1 == osd.registrationStatus){
					registration.setText(R.string.info_regis);
				}else{
					registration.setText(R.string.info_regis_no);
				}
				currentIpAddr.setText(osd.currentIpAddr);
				network_type.setText(osd.currentNetworkType);
				macAddr.setText(osd.macAddr);
				wifiAddr.setText(osd.wifiMacAddr);
		}else{
			Log.e(_TAG, "Error - osd is NULL");
			OtherSettingsinformation.this.finish();
		}
 }
	
	long userInteractionTime = 0;

	@Override
	public void onUserInteraction() {
		// Home calls this just before onUserLeaveHint, so a leave within 100 ms is the user's.
		userInteractionTime = System.currentTimeMillis();
	}

	@Override
	protected void onUserLeaveHint(){
		// Here the user pressed Home: the OtherSettings and MCamView activities, reached through
		// their static fields, are finished and then the whole process is killed.
		if (System.currentTimeMillis() - userInteractionTime < 100 )
		{
			OtherSettings.otherSettings.finish();
			MCamView.MCam.finish();
		    android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	
	/**
	 * Runs one request-reply exchange and returns either the 1514-byte receive buffer or null on
	 * timeout, send or receive error, or socket failure. onPostExecute turns that into the
	 * settings view or an error dialog.
	 */
	private class GetOtherSettingsinfoTask extends AsyncTask<String, Void, byte[]> {
		private final ProgressDialog dialog = new ProgressDialog(OtherSettingsinformation.this);
		/**
		 * Set when Back closes the progress dialog, so a late result is ignored.
		 */
		boolean cancelled = false;
		
		protected void onPreExecute() {
			this.dialog.setCanceledOnTouchOutside(false);
			this.dialog.setMessage(getString(R.string.get_settings));
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					boolean result = true;
					// Only the first Back press, not a repeat, cancels. The background exchange
					// keeps running until its reply or the 10 s timeout, but the activity is
					// finished and onPostExecute does nothing. Other keys return false, so the
					// dialog handles them as usual.
					if( (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) )
					{	
						cancelled = true;
						dialog.dismiss();
						finish();
					}
					else
					{
						result = false;
					}
					return result;
				}
			});
			this.dialog.show();
		}

		protected byte[] doInBackground(final String... args) {
			byte[] rxMsg = null;
			String camId;
			// The credentials come from the extras rather than from args; they are copied into
			// Admin_data so the packet builder below can read them.
			String admin_account = (String)bundle.getSerializable("admin_account");
			String admin_pw = (String)bundle.getSerializable("admin_pw");
			Admin_data[0] = admin_account;
			Admin_data[1] = admin_pw;
			camId = args[0];
			
			DatagramSocket sock = null;
			try {
				sock = new DatagramSocket();
				sock.setSoTimeout(10000);
				// ByteArrayList.list is static and shared, so it is replaced with a new list
				// before each packet; the nine fixed bytes form the header, with byte 3 left as a
				// placeholder for the length.
				ByteArrayList.list = new java.util.ArrayList<Byte>();	
				ByteArrayList.list.add((byte)0xAB);
				ByteArrayList.list.add((byte)0xCD);
				ByteArrayList.list.add((byte)0x00);
				ByteArrayList.list.add((byte)0x00);
				ByteArrayList.list.add((byte)0x01);	// version
				ByteArrayList.list.add((byte)CameraSettingsActivity.GSS_MSG_GET_CAM_INFO);
				ByteArrayList.list.add((byte)0x01);
				ByteArrayList.list.add((byte)0x01);
				ByteArrayList.list.add((byte)0x01);
				
				ByteArrayList.add(2, camId);
				ByteArrayList.add(14, Admin_data[0]);//Admin_Account on
				ByteArrayList.add(15, Admin_data[1]);//Admin_Password on
				ByteArrayList.add(155, 0x00);
				ByteArrayList.add(156, 0x00);
				ByteArrayList.add(157, 0x00);
				ByteArrayList.add(158, 0x00);
				ByteArrayList.add(159, 0x00);
				ByteArrayList.list.add((byte)0xFE);
				// Worked example: if the finished list holds 60 bytes, byte 3 is set to 56; the
				// (byte) cast keeps only the low 8 bits of that count.
				int pkt_len = ByteArrayList.list.size();
				// length byte covers everything after the 4-byte header
				ByteArrayList.list.set(3, (byte)(pkt_len - 4));
				byte[] msg = ByteArrayList.getByteArray();
     			Log.i(_TAG, "info pkt Len ="+pkt_len);
				try {
					InetAddress addr = InetAddress.getByName("127.0.0.1");
					int serverPort = 6037;
					DatagramPacket pkt = new DatagramPacket(msg, pkt_len, addr, serverPort);
					try {
						sock.send(pkt);
						// Only one datagram is read. The whole buffer is returned, not just the
						// received length, so parseReply relies on the length field inside the
						// packet.
						byte[] rx = new byte[1514];
						DatagramPacket rxPkt = new DatagramPacket(rx, rx.length);
						sock.receive(rxPkt);
						rxMsg = rx;
						}catch (InterruptedIOException iioe) {
							Log.i(_TAG, "sock.receive timeout!!!");
							return null;
						}catch (IOException ie) {
							Log.e(_TAG, "IOException, ie = " + ie.toString());
							return null;
						}
					} catch (UnknownHostException uhe) {
						Log.e(_TAG, "UnknownHostException, uhe = " + uhe.toString());
						return null;
				}
			} catch (SocketException se) {
				Log.e(_TAG, "SocketException = " + se.toString());
				return null;
			} finally {
				if (sock != null)
					sock.close();
			}
			return rxMsg;
		}

  		protected void onPostExecute(byte[] rxMsg) {
			// A false isShowing also covers the dialog having been closed some other way, and in
			// that case the reply is dropped.
			if (!cancelled && dialog.isShowing()) {
				dialog.dismiss();
				if (rxMsg == null) {
					MsgDialog md = new MsgDialog(OtherSettingsinformation.this, R.string.error, R.string.get_settings_failed, false, R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							OtherSettingsinformation.this.finish();
						}
					});
					md.Show();
				} else {
					// parseReply returns a negative code for a bad header, which falls to the
					// default message in the switch below.
					int failedReason = parseReply(rxMsg);
					
					if (failedReason != 0) {
						int errId;
						
						switch (failedReason) {
						case 0x01:
							errId = R.string.lvideo_password_error;
							break;
						case 0x07:
							errId = R.string.lvideo_reject;
							break;
						case 0x08:
							errId = R.string.error;
							break;
						case 0x02:
							errId = R.string.lvideo_user_full;
							break;
						case 0x03:
							errId = R.string.lvideo_camera_offline;
							break;
						case 0x0F:
							errId = R.string.lvideo_access_denied;
							break;
						case 0x04:
							errId = R.string.settings_updated_failed;
							break;
						case 0x05:
							errId = R.string.get_settings_failed;
							break;
						default:
							errId = R.string.getsettings_get_Other_settings_failed;
							break;
						}
						Log.e(_TAG, "Faield reason = " + failedReason + ". errId = " + errId);
						MsgDialog md = new MsgDialog(OtherSettingsinformation.this, R.string.error, errId, false, R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								OtherSettingsinformation.this.finish();
							}
						});
						md.Show();
						return; // nothing to show from a failed reply
					}
					
					osd_get = new OtherSettingsData();
					osd_get.Parse(rxMsg);
					osd = osd_get;
					showSettings();
				}
			}
		}

		/**
		 * Returns -1 for wrong magic bytes, -2 for a version byte other than 1, -3 for a message
		 * type other than GSS_MSG_GET_CAM_INFO_REP, 0 on a zero response code, and otherwise the
		 * failed reason. Fields from byte 6 onward are type, length, value triples, and only the
		 * first value byte of each is read.
		 */
		int parseReply(byte[] pkt) {
			int rc = 0;

			if (pkt[0] != (byte)0xAB || pkt[1] != (byte)0xCD) {
				Log.e(_TAG, String.format("magic id incorrect, pkt[0] = 0x%x, pkt[1] = 0x%x", pkt[0], pkt[1]));
				rc = -1;
			} else if (1 != pkt[4]) {
				Log.e(_TAG, String.format("message format version %d incorrect", pkt[4]));
				rc = -2;
			} else if (GSS_MSG_GET_CAM_INFO_REP != pkt[5]) {
				Log.e(_TAG, String.format("message type %d isn't GSS_MSG_GET_CAM_INFO_REP(%d)", pkt[5], GSS_MSG_GET_CAM_INFO_REP));
				rc = -3;
			} else {
				int offset = 6;
				int dataLen;
				// Both default to 1, so a reply without a 0x09 field counts as failed and, without
				// a 0x0A field, reports reason 1.
				byte responseCode = 1;
				byte failedReason = 1;
				byte modelID = 0;
				
				// Bytes 2 and 3 are read together as a big-endian 16-bit value; the loop stops at
				// that offset or when fewer than three bytes remain in the buffer.
				dataLen = ((pkt[2] & 0xFF) << 8) + (pkt[3] & 0xFF);
				while (offset < dataLen && offset + 2 < pkt.length) {
					switch (pkt[offset]) {
					case 0x09: // response code
						responseCode = pkt[offset + 2];
						break;
					case 0x0A: // failed reason if responseCode isn't 0
						failedReason = pkt[offset + 2];
						break;
					case 0x28: // camera model
						modelID = pkt[offset + 2];
						break;
					}
					// Example: bytes 09 01 00 at offset 6 set responseCode to 0 and move offset to
					// 6 + 1 + 2 = 9.
					offset += (pkt[offset+1] & 0xFF) + 2;
				}
				Log.d(_TAG, "Parse done!");
				if (0 == responseCode) {
					Log.i(_TAG, String.format("Play success! modelID = %d", modelID));
					rc = 0;
				} else {
					Log.e(_TAG, String.format("responseCode = %d, failedReason = %d", responseCode, failedReason));
					rc = failedReason;
				}
			}
			return rc;
		}

		final int GSS_MSG_GET_CAM_INFO_REP = 0x5F;
	}
}
