/*
 * Each time the screen resumes, sends one UDP request to port 6037 on the loopback address and
 * lists the camera ids in the reply. Tapping an id opens OtherSettingsnetwork for a new CameraData
 * whose id and name are both that id, marked with Local_search_status. showList builds the
 * list-with-empty-message layout that LocalPlayBack also uses.
 */
package com.prirenix.Securelink;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.starvedia.utility.Utility;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;

/**
 * Lists the cameras on the local network. Tapping one opens its network settings.
 */
public class LocalSearch extends Activity {
	static final String _TAG = "mCamView-LocalSearch";
	public static Activity Local;
	/** While true, CameraList reads its rows without listing them. */
	public static boolean local_open = false;
	ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Local = this;
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		ListView list = showList(this, adapter, R.string.no_camera_found);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CameraData cd = new CameraData();
				cd.camId = cd.name = adapter.getItem(position);
				Bundle b = new Bundle();
				b.putSerializable("CameraData", cd);
				// OtherSettingsnetwork forwards this marker to the Wi-Fi screen it opens.
				b.putSerializable("Local_search_status", getString(R.string.skip));
				startActivity(new Intent(LocalSearch.this, OtherSettingsnetwork.class)
						.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION).putExtras(b));
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Release the parent activity's resources, as the Information tab does
		((MCamView) getParent()).FreeResource();
		super.onBackPressed();
	}

	/** Shows a list of lines, with a message while it is empty. */
	static ListView showList(Activity activity, ArrayAdapter<String> adapter, int emptyText) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView empty = new TextView(activity);
		empty.setText(emptyText);
		ListView list = new ListView(activity);
		layout.addView(empty);
		layout.addView(list);
		// The empty view is shown in place of the list while the adapter has no lines, so a failed
		// search shows emptyText.
		list.setEmptyView(empty);
		list.setAdapter(adapter);
		activity.setContentView(layout);
		return list;
	}

	@Override
	protected void onResume() {
		super.onResume();
		new AsyncTask<Void, Void, ArrayList<String>>() {
			@Override
			protected ArrayList<String> doInBackground(Void... args) {
				ArrayList<String> ids = new ArrayList<String>();
				// Request type 0x62 with no tags; byte 3 is 6, the 10 bytes less the first four,
				// the same rule send uses. A matching reply has type 0x63.
				byte[] msg = { (byte) 0xAB, (byte) 0xCD, 0, 6, 1, 0x62, 1, 1, 1, (byte) 0xFE };
				try (DatagramSocket sock = new DatagramSocket()) {
					sock.setSoTimeout(5000);
					sock.send(new DatagramPacket(msg, msg.length, InetAddress.getByName("127.0.0.1"), 6037));
					byte[] rx = new byte[1514];
					sock.receive(new DatagramPacket(rx, rx.length));
					// Bytes 2 and 3 give the big-endian length. Tags are walked from byte 6 as
					// type, length and value, each step skipping 2 + length bytes. For example, a
					// tag 2 with length 5 adds a four-byte id, because the string takes one byte
					// less than the length, and moves i on by 7.
					if (Utility.toUnsigned(rx[5]) == 0x63)
						for (int i = 6; i < (Utility.toUnsigned(rx[2]) << 8) + Utility.toUnsigned(rx[3]); i += 2 + Utility.toUnsigned(rx[i + 1]))
							if (rx[i] == 2)
								ids.add(new String(rx, i + 2, Utility.toUnsigned(rx[i + 1]) - 1));
				} catch (IOException e) {
					// Only the socket calls before parsing can throw, so a timeout after 5 seconds
					// or any other error leaves the list empty.
					Log.e(_TAG, e.toString());
				}
				return ids;
			}

			@Override
			protected void onPostExecute(ArrayList<String> ids) {
				adapter.clear();
				adapter.addAll(ids);
			}
		}.execute();
	}
}
