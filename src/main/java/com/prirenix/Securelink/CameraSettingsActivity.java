/*
 * Base for the camera settings screens. onCreate finds the admin account in the extras, then in
 * the saved CameraData fields, then in the login dialog, and then calls the subclass's onAdmin. A
 * subclass builds a request with newRequest, adds tags to the shared ByteArrayList.list and calls
 * send. send finishes the packet, trades one UDP datagram with port 6037 on the loopback address
 * off the main thread, and passes a reply whose status tag says success to the handler. Any other
 * reply shows an error that reopens the login dialog for reason 26 and otherwise closes through
 * finishWithCamera, which always returns RESULT_OK with cd.
 */
package com.prirenix.Securelink;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.starvedia.utility.ByteArrayList;
import com.starvedia.utility.MsgDialog;
import com.starvedia.utility.TLV;
import com.starvedia.utility.Utility;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Map;

/**
 * A settings screen that needs the camera's admin account: the one it was given, else the saved
 * one, else the one typed in the login dialog. It returns RESULT_OK with its CameraData.
 */
public abstract class CameraSettingsActivity extends Activity {
	static final String _TAG = "mCamView-CameraSettings";
	static final int AUTHENTICATION_DIALOG = 0;
	/**
	 * A reply's type is the request type plus one, so a get (0x5E) is answered by 0x5F and a set
	 * (0x60) by 0x61; send passes that expected type to parseReply.
	 */
	static final int GSS_MSG_GET_CAM_INFO = 0x5E, GSS_MSG_SET_CAM_INFO = 0x60;

	CameraData cd;
	Bundle bundle;
	/**
	 * Account at index 0 and password at index 1, filled in onCreate or by the login dialog and
	 * copied into every request and every child screen.
	 */
	String[] Admin_data = new String[2];

	/** Called once the admin account is known. */
	abstract void onAdmin();

	/** Called with a successful reply's tags. */
	interface ReplyHandler {
		void onReply(Map<Integer, byte[]> tags);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MCamView.skip_check_network = true;
		bundle = getIntent().getExtras();
		cd = (CameraData) bundle.getSerializable("CameraData");
		// An account passed in by openChild wins over the saved one, so child screens don't ask
		// again. Only a null account opens the dialog; an empty saved string goes straight to
		// onAdmin.
		Admin_data[0] = bundle.containsKey("admin_account") ? bundle.getString("admin_account") : cd.save_account;
		Admin_data[1] = bundle.containsKey("admin_pw") ? bundle.getString("admin_pw") : cd.save_password;
		if (Admin_data[0] == null)
			showDialog(AUTHENTICATION_DIALOG);
		else
			onAdmin();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id != AUTHENTICATION_DIALOG)
			return null;
		// The platform creates this dialog once per id and reuses it for later showDialog calls.
		final View textEntryView = LayoutInflater.from(this).inflate(R.layout.authentication_dialog, null);
		final EditText admin_account = (EditText) textEntryView.findViewById(R.id.username_edit);
		final EditText admin_pw = (EditText) textEntryView.findViewById(R.id.password_edit);
		return new AlertDialog.Builder(this).setTitle(R.string.authentication).setView(textEntryView)
				.setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Admin_data[0] = admin_account.getText().toString();
						Admin_data[1] = admin_pw.getText().toString();
						// An empty account shows an error whose OK reopens the login dialog, so
						// onAdmin never runs from here without an account.
						if (Admin_data[0].equals("")) {
							new MsgDialog(CameraSettingsActivity.this, R.string.error, R.string.authnotnull, false,
									R.string.ok, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											showDialog(AUTHENTICATION_DIALOG);
										}
									}).Show();
						} else
							onAdmin();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Cancelling still ends with RESULT_OK and the unchanged camera data.
						finishWithCamera();
					}
				}).create();
	}

	/** Returns RESULT_OK with the camera's data and closes. */
	void finishWithCamera() {
		Bundle b = new Bundle();
		b.putSerializable("CameraData", cd);
		setResult(RESULT_OK, new Intent().putExtras(b));
		finish();
	}

	@Override
	public void onBackPressed() {
		finishWithCamera();
	}

	/** Opens a child screen with the camera and the admin account. */
	void openChild(Class<?> screen, int requestCode, Bundle extras) {
		// Bundle(extras) copies the caller's extras, so extras must not be null; the camera and
		// account keys then overwrite any entries of the same name.
		Bundle b = new Bundle(extras);
		b.putSerializable("CameraData", cd);
		b.putString("admin_account", Admin_data[0]);
		b.putString("admin_pw", Admin_data[1]);
		Intent intent = new Intent(this, screen).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION).putExtras(b);
		startActivityForResult(intent, requestCode);
	}

	/** Starts a request of the given type; ByteArrayList.list gets its header and the account. */
	static void newRequest(int type, String camId, String[] admin) {
		// Replaces the shared list, so a request must be built and sent before the next
		// newRequest. Byte 3 is a placeholder for the length that send fills in; tags 2, 14 and 15
		// carry the camera id and the account.
		ByteArrayList.list = new java.util.ArrayList<Byte>();
		for (int b : new int[] { 0xAB, 0xCD, 0, 0, 1, type, 1, 1, 1 })
			ByteArrayList.list.add((byte) b);
		ByteArrayList.add(2, camId);
		ByteArrayList.add(14, admin[0]);
		ByteArrayList.add(15, admin[1]);
	}

	/** Sends the request built in ByteArrayList and hands a successful reply to the handler. */
	void send(final ReplyHandler handler) {
		// The 0xFE end byte must be appended before the length is taken. Byte 3 becomes the size
		// less the first four bytes: the 9 header bytes plus the end byte alone give 10 - 4 = 6.
		// Only byte 3 is written, so only the low 8 bits of the length are kept and byte 2 stays
		// 0.
		ByteArrayList.list.add((byte) 0xFE);
		ByteArrayList.list.set(3, (byte) (ByteArrayList.list.size() - 4));
		final byte[] msg = ByteArrayList.getByteArray();
		new AsyncTask<Void, Void, byte[]>() {
			final ProgressDialog dialog = new ProgressDialog(CameraSettingsActivity.this);

			@Override
			protected void onPreExecute() {
				dialog.setMessage(getString(R.string.get_settings));
				dialog.setCancelable(false);
				dialog.show();
			}

			@Override
			protected byte[] doInBackground(Void... args) {
				try (DatagramSocket sock = new DatagramSocket()) {
					// A reply that doesn't arrive within 10 seconds throws SocketTimeoutException,
					// an IOException, so the task returns null.
					sock.setSoTimeout(10000);
					sock.send(new DatagramPacket(msg, msg.length, InetAddress.getByName("127.0.0.1"), 6037));
					byte[] rx = new byte[1514];
					sock.receive(new DatagramPacket(rx, rx.length));
					return rx;
				} catch (IOException e) {
					Log.e(_TAG, e.toString());
					return null;
				}
			}

			@Override
			protected void onPostExecute(byte[] rxMsg) {
				dialog.dismiss();
				// No reply at all counts as reason 5. msg[5] + 1 is the expected reply type; for
				// example, 0x5E gives 0x5F.
				int failedReason = rxMsg == null ? 5 : parseReply(rxMsg, msg[5] + 1);
				if (failedReason == 0) {
					// With saving on, the account that just worked is stored in cd, which
					// finishWithCamera returns to the caller.
					if (1 == cd.save_admin) {
						cd.save_account = Admin_data[0];
						cd.save_password = Admin_data[1];
					}
					handler.onReply(TLV.parse(rxMsg));
					return;
				}
				// Reason 26 lets the user retype the account. Every other failure, including
				// parseReply's -1 to -3, closes the screen after OK.
				final boolean login = failedReason == 26;
				new MsgDialog(CameraSettingsActivity.this, R.string.error, errorMessage(failedReason), false, R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface d, int id) {
								if (login)
									showDialog(AUTHENTICATION_DIALOG);
								else
									finishWithCamera();
							}
						}).Show();
			}
		}.execute();
	}

	/**
	 * Returns 0 on success, -1, -2 or -3 for a bad magic, version or type, else the failed reason.
	 */
	static int parseReply(byte[] pkt, int type) {
		// Checks the magic in bytes 0 and 1, the version in byte 4 and the type in byte 5. After
		// that, tag 9 equal to 0 means success; otherwise tag 10 holds the reason, and a reply
		// with neither tag gives 1, the password error.
		if (0xAB != Utility.toUnsigned(pkt[0]) || 0xCD != Utility.toUnsigned(pkt[1]))
			return -1;
		if (1 != pkt[4])
			return -2;
		if ((type & 0xFF) != Utility.toUnsigned(pkt[5]))
			return -3;
		Map<Integer, byte[]> t = TLV.parse(pkt);
		if (t.containsKey(9) && TLV.toInt(t.get(9)) == 0)
			return 0;
		return t.containsKey(10) ? TLV.toInt(t.get(10)) : 1;
	}

	/**
	 * Maps a failed reason to its message; reasons without a case, such as parseReply's negative
	 * codes, get the generic settings failure text.
	 */
	static int errorMessage(int failedReason) {
		switch (failedReason) {
		case 1:
			return R.string.lvideo_password_error;
		case 2:
			return R.string.lvideo_user_full;
		case 3:
			return R.string.lvideo_camera_offline;
		case 4:
			return R.string.settings_updated_failed;
		case 5:
			return R.string.get_settings_failed;
		case 7:
			return R.string.lvideo_reject;
		case 8:
			return R.string.error;
		case 15:
		case 27:
			return R.string.lvideo_access_denied;
		case 26:
			return R.string.usernameerror;
		default:
			return R.string.getsettings_get_Other_settings_failed;
		}
	}

	/** Shows whether a set request worked. */
	void showUpdated() {
		// Called only from reply handlers, so it always follows a successful set.
		new MsgDialog(this, -1, R.string.settings_updated, true, R.string.ok, null).Show();
	}

	@Override
	protected void onUserLeaveHint() {
		// Leaving the app, for example with Home, finishes the main MCamView activity and kills
		// the process instead of leaving this screen in the background.
		MCamView.MCam.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
