package com.prirenix.Securelink;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.starvedia.GSSc.NativeGSSc;
import com.starvedia.utility.MsgDialog;
import com.starvedia.utility.Utility;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.apache.http.util.EncodingUtils;

public class SdCardPlayVideoActivity extends Activity {
	static final String _TAG = "mCamView-SdCardPlayVideoActivity";

	Button LiveView;
	LinearLayout buttonlayout;
	ProgressDialog dialog;
	String sd_time_epoch;
	/**
	 * Shared by every instance of the activity and incremented in each onCreate, so the newest
	 * instance always holds the highest value.
	 */
	static int sessionID = 0;
	/**
	 * This instance's copy of sessionID; onPostExecute compares the two and ignores a reply that
	 * arrives after a newer instance has started.
	 */
	int current_sessionID = 0;
	CameraData cd;
	int modelID = -1;
	int titleBarHeight = 0;
	int resultCode = -1;
	int src_width = 0;
	int src_height = 0;
	int optical_pic = 0;
	int roop = 0;
	int ondraw_count = 0;
	boolean video_digital_scaled = false;
	boolean previous_zoom_state_in = true;
	boolean skip_zoom_out_once = false;
	String snapshotPath = null;

	GLSurfaceView mGLView = null;
	VideoRenderer mRenderer = null;
	int audio_supported_state = -1;
	Handler mHandler = null;
	Handler mmHandler = null;
	BroadcastReceiver liveReceiver = null;
	String push_open = null;

	int mode = 0;
	float oldDist = 1.0f;
	float e1_x = 0.0f;
	float e1_y = 0.0f;
	float e2_x = 0.0f;
	float e2_y = 0.0f;
	float x_delta = 0.0f;
	float y_delta = 0.0f;
	float x_delta_abs = 0.0f;
	float y_delta_abs = 0.0f;
	int direction = 0;
	int OpticalZoom = 0;
	int speed = 0;
	float oneThirdOf_renderedWidth = 0.0f;
	float oneThirdOf_renderedHeight = 0.0f;

	String path;
	int record_status = 0;
	String push_play_status;
	int check_push;

	CamIDOnlineStatusData osd;

	/**
	 * Sends a recording start or stop request, with the value of record_status and the path in the
	 * field, to the local service. It reads no reply and always returns null.
	 */
	private class support_recording extends AsyncTask<String, Void, byte[]> {
		@Override
		protected byte[] doInBackground(String... args) {
			byte[] rxMsg = null;
			DatagramSocket sock = null;
			// path must be set before execute, as stopRecording does; a null path would fail here,
			// before any packet is built.
			byte[] record_path = EncodingUtils.getAsciiBytes(path);

			String camid = args[0];
			int path_len = record_path.length;
			try {
				int serverPort = 6037;
				InetAddress local;

				byte[] camid_array = EncodingUtils.getAsciiBytes(camid);

				sock = new DatagramSocket();
				sock.setSoTimeout(300);
				// The packet is 28 bytes of framing and fields plus the path bytes. For a 40-byte
				// path: pkt_len is 68, msg[3] is 64, msg[25] is 41, the path fills bytes 26 to 65,
				// byte 66 is 0x00 and byte 67 is 0xFE.
				int pkt_len = 28 + path_len;
				byte[] msg = new byte[pkt_len];
				msg[0] = (byte) 0xAB;
				msg[1] = (byte) 0xCD;

				msg[2] = 0x00;
				msg[3] = (byte) (pkt_len - 4);

				msg[4] = 0x01;
				msg[5] = 57;
				msg[6] = (byte) 1;
				msg[7] = (byte) 1;
				msg[8] = (byte) 0;
				msg[9] = (byte) 2;
				msg[10] = (byte) 0x0A;
				// Bytes 11 to 19 take the first nine ASCII bytes of the camera ID, so a camId
				// shorter than nine characters throws ArrayIndexOutOfBoundsException here.
				msg[11] = camid_array[0];
				msg[12] = camid_array[1];
				msg[13] = camid_array[2];
				msg[14] = camid_array[3];
				msg[15] = camid_array[4];
				msg[16] = camid_array[5];
				msg[17] = camid_array[6];
				msg[18] = camid_array[7];
				msg[19] = camid_array[8];

				msg[20] = 0x00;
				msg[21] = 20;
				msg[22] = 0x01;
				msg[23] = toByteArray(record_status)[3];// 1-->start record
				// 0-->stop record
				msg[24] = 68;
				// The length counts the path plus the 0x00 written after it at 26 + path_len.
				msg[25] = (byte) (record_path.length + 1);
				for (int i = 0; i < record_path.length; i++)
					msg[i + 26] = record_path[i];
				msg[26 + path_len] = (byte) 0x00;
				msg[27 + path_len] = (byte) 0xFE;

				local = InetAddress.getByName("127.0.0.1");

				DatagramPacket p = new DatagramPacket(msg, pkt_len, local,
						serverPort);
				try {
					sock.send(p);
					sock.close();
					sock = null;
				} catch (InterruptedIOException iioe) {
				} catch (IOException ie) {
					Log.e(_TAG, "IOException, ie = " + ie.toString());
				}
			} catch (UnknownHostException uhe) {
				Log.e(_TAG, "UnknownHostException, uhe = " + uhe.toString());
			} catch (SocketException e) {
				Log.e(_TAG, "SocketException = " + e.toString());
			} finally {
				if (null != sock) {
					sock.close();
					sock = null;
				}
			}
			// rxMsg is never assigned, so the task's result is always null.
			return rxMsg;
		}

	}

	int rendered_pics = 0;
	int current_width = 0;
	int current_height = 0;
	float rendered_width = 0.0f;
	float rendered_height = 0.0f;
	float x_shift = 0.0f;
	float y_shift = 0.0f;
	float swipe_x_min_distance = 0.0f;
	float swipe_y_min_distance = 0.0f;
	boolean start_rendering = false;
	/**
	 * Read in the loops of both listener threads; setting it makes each exit within one socket
	 * timeout, 100 ms for the control listener and 300 ms for audio.
	 */
	boolean end = false;
	View.OnTouchListener gestureListener;

	/**
	 * Runs the start of playback: onPreExecute shows the progress dialog, doInBackground sends the
	 * request and blocks for the reply, and onPostExecute parses it on the UI thread and chooses
	 * between error, audio and rendering.
	 */
	private class SetupConnectionTask extends
			AsyncTask<CameraData, String, byte[]> {
		/**
		 * Set by the dialog's Cancel button or Back key so that onPostExecute discards a reply
		 * that arrives later.
		 */
		boolean cancelled = false;

		protected void onPreExecute() {
			dialog.setMessage(getString(R.string.lvideo_locating));
			dialog.setButton(getText(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							cancelled = true;
							stopConnection();
							end = true;
							SdCardPlayVideoActivity.this.finish();
						}
					});
			// Back on the dialog finishes the activity without calling stopConnection; onDestroy
			// sends the stop request later only if end is still false, which it is not here.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener()

			{
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if ((KeyEvent.KEYCODE_BACK == keyCode)
							&& (event.getRepeatCount() == 0)) {
						Log.d("xxxx", "recvd keycode_back, ignore it!");

						cancelled = true;
						dialog.dismiss();
						end = true;
						SdCardPlayVideoActivity.this.finish();
						return true;
					} else {
						return false;
					}
				}
			});
			dialog.show();
		}

		/**
		 * Returns the raw reply buffer, or null when the socket cannot be bound, the send fails or
		 * no reply arrives within 50 seconds.
		 */
		protected byte[] doInBackground(CameraData... args) {
			byte[] rxMsg = null;
			DatagramSocket sock = null;
			CameraData cd = args[0];
			try {
				// Binding 6038 here makes the reply come back to this socket. The socket is closed
				// before returning, which frees the port for the listener thread that
				// onPostExecute binds to the same number.
				sock = new DatagramSocket(6038);
				try {
					InetAddress local;
					int serverPort = 6037;

					local = InetAddress.getByName("127.0.0.1");

					// The service may take a long time to find the camera, so the receive waits up
					// to 50 seconds.
					sock.setSoTimeout(50000);
					byte[] camid_array = EncodingUtils.getAsciiBytes(cd.camId);
					byte[] passwd_array = EncodingUtils
							.getAsciiBytes(cd.password);
					byte[] sd_file_array = EncodingUtils
							.getAsciiBytes(sd_time_epoch);
					int passwd_len = cd.password.length();
					int passwd_plus_sd_file_len = passwd_len
							+ sd_file_array.length;
					// Worked case for an 8-character password and a 10-character time string:
					// passwd_plus_sd_file_len is 18 and pkt_len is 46, so msg[3] is 42 and msg[22]
					// is 9. The password fills bytes 23 to 30 with 0x00 at 31. msg[32] is 105 and
					// msg[33] is 11, the time string fills 34 to 43, byte 44 is 0x00 and byte 45
					// is 0xFE.
					int pkt_len = 28 + passwd_plus_sd_file_len;
					byte[] msg = new byte[pkt_len];
					msg[0] = (byte) 0xAB;
					msg[1] = (byte) 0xCD;
					msg[2] = 0x00;
					msg[3] = (byte) (pkt_len - 4); // length
					msg[4] = 0x01;
					msg[5] = 80;

					msg[6] = (byte) 1;
					msg[7] = (byte) 1;
					msg[8] = (byte) 0;
					msg[9] = (byte) 2;
					msg[10] = (byte) 0x0a;

					msg[11] = camid_array[0];
					msg[12] = camid_array[1];
					msg[13] = camid_array[2];
					msg[14] = camid_array[3];
					msg[15] = camid_array[4];
					msg[16] = camid_array[5];
					msg[17] = camid_array[6];
					msg[18] = camid_array[7];
					msg[19] = camid_array[8];

					msg[20] = 0x00;
					msg[21] = 3;
					// Each length counts its value plus the 0x00 that follows it.
					msg[22] = (byte) (1 + passwd_len);

					for (int pos = 0; pos < passwd_len; pos++)
						msg[23 + pos] = passwd_array[pos];

					msg[23 + passwd_len] = 0x00;
					msg[24 + passwd_len] = 105;
					msg[25 + passwd_len] = (byte) (1 + sd_file_array.length);
					for (int pos = 0; pos < sd_file_array.length; pos++) {
						msg[26 + passwd_len + pos] = sd_file_array[pos];
						Log.i(_TAG,
								String.format(
										"file name = %c",
										msg[26 + passwd_len
												+ pos]));
					}

					msg[26 + passwd_plus_sd_file_len] = 0x00;
					msg[27 + passwd_plus_sd_file_len] = (byte) 0xFE;

					DatagramPacket p = new DatagramPacket(msg, pkt_len, local,
							serverPort);
					sock.send(p);

					try {
						byte[] rmsg = new byte[1514];
						DatagramPacket pr = new DatagramPacket(rmsg,
								rmsg.length);
						sock.receive(pr);
						// getData returns the whole 1514-byte buffer, not just the bytes received;
						// parsePlaybackReply bounds its walk by the length in bytes 2 and 3
						// instead.
						rxMsg = pr.getData();

						sock.close();
						sock = null;
						Log.i(_TAG, "Recv play reply!");
						return rxMsg;
					} catch (InterruptedIOException iioe) {
						Log.i(_TAG, "sock.receive timeout!!!");
						sock.close();
					} catch (IOException ie) {
						Log.e(_TAG, "IOException, ie = " + ie.toString());
					}
				} catch (UnknownHostException uhe) {
					Log.e(_TAG, "UnknownHostException, uhe = " + uhe.toString());
				} catch (IOException ie) {
					Log.e(_TAG, "IOException, ie = " + ie.toString());
				}
			} catch (SocketException e) {
				Log.e(_TAG, "SocketException = " + e.toString());
			} finally {
				if (null != sock) {
					sock.close();
					sock = null;
				}
			}
			return null;
		}

		/**
		 * Returns -1 for wrong magic bytes, -2 for a version other than 1 and -3 for a message
		 * type other than 81. Otherwise it returns 0 when field 9 carries 0, or else the
		 * failedReason from field 10. That is 1 when the reply has no field 10.
		 */
		int parsePlaybackReply(byte[] pkt) {
			int failedReason = -2;
			if (((byte) 0xAB != pkt[0])
					|| ((byte) 0xCD != pkt[1])) {
				Log.e(_TAG,
						String.format(
								"magic id incorrect, pkt[0] = 0x%x, pkt[1] = 0x%x",
								pkt[0], pkt[1]));
				failedReason = -1;
				return failedReason;
			}

			if (1 != pkt[4]) {
				Log.e(_TAG,
						String.format("message format version %d incorrect",
								pkt[4]));
				failedReason = -2;
				return failedReason;
			} else {
				int msg_type = Utility.toUnsigned(pkt[5]);
				Log.e(_TAG, String.format("playback start rep = %d", msg_type));
				if (81 != pkt[5]) {
					Log.e(_TAG, String
							.format("message type %d isn't GSS_MSG_PLAYBACK_START_REP(%d)",
									pkt[5], 81));
					failedReason = -3;
					return failedReason;
				}
			}

			// Defaults used when a field is missing: a reply without field 9 counts as a failure
			// with reason 1.
			failedReason = 1;
			byte responseCode = 1;
			// Bytes 2-3 hold the offset where the fields end, read unsigned, so the fields run
			// from byte 6 up to that offset.
			int dataLen = ((pkt[2] & 0xFF) << 8) + (pkt[3] & 0xFF);
			int i = 6;
			// Each field is a type byte, a length byte and that many value bytes, so the cursor
			// moves by length + 2. Example: bytes 9, 1, 0 at offset 6 set responseCode to 0 and
			// move i to 9.
			while (i < dataLen) {
				switch (pkt[i]) {
				case 1:
					i += pkt[i + 1] + 2;
					break;
				case 9:
					responseCode = pkt[i + 2];
					i += pkt[i + 1] + 2;
					break;
				case 10:
					failedReason = pkt[i + 2];
					i += pkt[i + 1] + 2;
					break;
				default:
					Log.e(_TAG, String.format("unknown variable 0x%x", pkt[i]));
					i += pkt[i + 1] + 2;
					break;
				}
			}
			Log.d(_TAG, "Parse done!");
			if (responseCode == 0) {
				Log.i(_TAG, String.format("Play success!"));
				return 0;
			} else {
				Log.e(_TAG, String.format(
						"responseCode = %d, failedReason = %d", responseCode,
						failedReason));
				return failedReason;
			}
		}

		/**
		 * Runs on the UI thread with the bytes from doInBackground. A stale or cancelled task only
		 * sets end. A null reply shows a connection-failed dialog. Otherwise the listener is
		 * started before the reply is parsed, whatever the result.
		 */
		protected void onPostExecute(byte[] rxMsg) {

			// A newer instance or a user cancel makes this result irrelevant; end also stops any
			// listener this instance had already started.
			if (current_sessionID != sessionID || cancelled == true) {
				end = true;
				dialog.setMessage(getString(R.string.lvideo_loadingVideo));
			} else if (null == rxMsg) {
				MsgDialog md = new MsgDialog(SdCardPlayVideoActivity.this,
						R.string.error, R.string.lvideo_connection_failed,
						false, R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								end = true;
								SdCardPlayVideoActivity.this.finish();
							}
						});
				md.Show();
			} else {
				// Listens on 6038 for the rest of the session. The 100 ms receive timeout lets the
				// loop re-check end between packets.
				new Thread() {
					public void run() {
						DatagramSocket socket = null;
						try {
							Log.i(_TAG, "Thread listen on " + 6038 + " start!");
							socket = new DatagramSocket(6038);
							byte[] buf = new byte[1514];
							DatagramPacket packet = new DatagramPacket(buf,
									buf.length);
							int timeout = 100;
							int msg_type = 0;

							socket.setSoTimeout(timeout);
							Message msg;
							while (!end) {
								try {
									socket.receive(packet);

									// Byte 5 is the message type; types 84 and 81 go to mHandler,
									// and anything else is only logged.
									msg_type = Utility.toUnsigned(buf[5]);
									Log.d(_TAG, String.format(
											"msg_type = 0x%x", msg_type));
									switch (msg_type) {
									case 84:
										msg = mHandler.obtainMessage();
										msg.what = msg_type;
										msg.sendToTarget();
										break;
									case 81:
										Log.i(_TAG,
												"catch GSS_MSG_PLAYBACK_START_REP");
										// Type 81 is acted on only while the progress dialog is
										// still up. Once the dialog is gone, a later 81 ends this
										// listener thread by returning.
										if (dialog.isShowing()){
											dialog.dismiss();
	
											msg = mHandler.obtainMessage();
											msg.what = msg_type;
											msg.sendToTarget();
										}else{
											return;
										}
										break;
									}
								} catch (InterruptedIOException iioe) {
								}
							}
						} catch (Exception e) {
							Log.e(_TAG, "S: Error: " + e);
						} finally {
							if (null != socket) {
								socket.close();
							}
							Log.i(_TAG, "Thread listen on " + 6038 + " ended!");
						}
					}
				}.start();
				
				// The listener is already running, so a failed parse still leaves it active until
				// end is set by the error dialog's button.
				int failedReason = parsePlaybackReply(rxMsg);

				if (0 == failedReason) {
					// Get model id
					if (cd.model_id == 0) {
						// A model_id of 0 is filled in from the camera list that is loaded,
						// MCamView's or the push list. The loop does not break, so the last
						// matching entry wins.
						if (MCamView.camDataArray != null) {
							for (int i = 0; i < MCamView.camDataArray.size(); i++) {
								if (cd.camId.equals(MCamView.camDataArray
										.get(i).camId)) {
									cd.model_id = MCamView.camDataArray.get(i).model_id;
								}
							}
						} else {
							for (int i = 0; i < MessageReceivedActivity.push_camDataArray
									.size(); i++) {
								if (cd.camId
										.equals(MessageReceivedActivity.push_camDataArray
												.get(i).camId)) {
									cd.model_id = MessageReceivedActivity.push_camDataArray
											.get(i).model_id;
								}
							}
						}
					}

					Log.i(_TAG, "mmmmm === " + cd.model_id);
					Log.i(_TAG, "Streaming type === " + cd.streamingType);

					// streamingType 1 starts audio with audio_supported_state 0, which the audio
					// thread raises to 1 once playback begins. The listed models start it at 1 and
					// force streamingType to 0; any other camera gets no audio, shown by -1.
					if (1 == cd.streamingType) {
						audio_supported_state = 0;
						startAudioPlayback();
					} else if (cd.model_id == 101
							|| cd.model_id == 102
							|| cd.model_id == 26
							|| cd.model_id == 26
							|| cd.model_id == 25
							|| cd.model_id == 24
							|| cd.model_id == 23
							|| cd.model_id == 132
							|| cd.model_id == 131
							|| cd.model_id == 142
							|| cd.model_id == 141
							|| cd.model_id == 111) {
						audio_supported_state = 1;
						cd.streamingType = 0;
						startAudioPlayback();
					} else {
						audio_supported_state = -1;
					}
					// Lets VideoRenderer.onDrawFrame begin asking the native layer for frames.
					start_rendering = true;
					resultCode = 1;
				} else {
					int errId = R.string.sd_retrieveFailed;
					resultCode = -1;
					Log.e(_TAG, "Faield reason = " + failedReason + ". errId = "
							+ errId);
					MsgDialog md = new MsgDialog(SdCardPlayVideoActivity.this,
							R.string.error, errId, false,R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									end = true;
									SdCardPlayVideoActivity.this.finish();
								}
							});
					// A -3 reply, the wrong message type, shows no alert. Other failures show one
					// only while the progress dialog is still open, and dismiss the dialog first.
					if (-3 != failedReason) { // don't need to display GSS
												// response alert
						if (dialog.isShowing()) {
							dialog.dismiss();
							md.Show();
						}
					}
				}
			}
		}
	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		float e1_x = 0.0f;
		float e1_y = 0.0f;
		float e2_x = 0.0f;
		float e2_y = 0.0f;
		float x_delta = 0.0f;
		float y_delta = 0.0f;
		float x_delta_abs = 0.0f;
		float y_delta_abs = 0.0f;
		int direction = 0;
		int speed = 0;
		float oneThirdOf_renderedWidth = 0.0f;
		float oneThirdOf_renderedHeight = 0.0f;
	}

	/**
	 * Runs on the GLSurfaceView render thread and passes each surface event to NativeGSSc. It also
	 * keeps the size and offset fields, which describe the area actually covered by video,
	 * current.
	 */
	class VideoRenderer implements GLSurfaceView.Renderer {

		static final String _TAG = "mCamView-VideoRenderer";
		boolean render_first_image = true;

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			Log.i(_TAG, "glFlush");
			// Native GL state is created and reset each time the surface is created, and the count
			// of rendered frames restarts at 0.
			NativeGSSc.native_gl_create();
			NativeGSSc.native_gl_reInit();
			gl.glFlush();
			rendered_pics = 0;
		}

		/**
		 * Derives the area covered by video from the surface size minus the shifts reported by the
		 * native layer.
		 */
		private void updateLiveVideoVariables(int w, int h) {
			// Get current width & height, and re-calculate variables for
			// fetching x,y coordinates
			current_width = w;
			current_height = h;

			// Get x,y shift from jni layer
			float tmp_x_shift =  NativeGSSc.native_get_x_shift();
			// x_shift is half of the total horizontal shift, while y_shift is kept whole. For w =
			// 1280 and a native x shift of 160: x_shift is 80, rendered_width is 1120 and the
			// minimum horizontal swipe is 224.
			x_shift = tmp_x_shift / 2;
			y_shift =  NativeGSSc.native_get_y_shift();

			// Calculate new valid region of live video
			rendered_width = w - tmp_x_shift;
			rendered_height = h - y_shift;

			// Set user swipe distance
			swipe_x_min_distance = rendered_width / 5.0f;
			// A swipe must cover at least a fifth of the rendered video in that direction.
			swipe_y_min_distance = rendered_height / 5.0f;

			Log.i(_TAG, String.format(
					"shift x = %f, y = %f, rendered w = %f, h = %f", x_shift,
					y_shift, rendered_width, rendered_height));
		}

		public void onSurfaceChanged(GL10 gl, int w, int h) {
			NativeGSSc.native_gl_resize(w, h);
			updateLiveVideoVariables(w, h);
		}

		/**
		 * native_gl_render is called only after start_rendering is set. The progress dialog is
		 * dismissed the first time it reports a drawn frame while the dialog is showing.
		 */
		public void onDrawFrame(GL10 gl) {
			if (start_rendering && NativeGSSc.native_gl_render() > 0
					&& dialog.isShowing()) {
				dialog.dismiss();
				rendered_pics++;
				// After the first image the shifts are re-read from the native layer, reusing the
				// last surface size.
				if (render_first_image) {
					Log.i(_TAG, "gl  first");
					render_first_image = false;
					updateLiveVideoVariables(current_width, current_height);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Order matters: the recording stop goes out before the session stop, and end then lets
		// both listener threads exit.
		stopRecording();
		stopConnection();

		end = true;
		super.onBackPressed();
		Log.i(_TAG, "onBackPressed");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(_TAG, "onCreate");

		titleBarHeight = CameraList.statusBarHeight;
		// Pre-increment gives this instance a new ID and updates the shared counter in one step.
		current_sessionID = ++sessionID;
		MCamView.skip_check_network = true;
		super.onCreate(savedInstanceState);
		Display display = getWindowManager().getDefaultDisplay();
		current_width = display.getWidth();
		current_height = display.getHeight();
		setContentView(R.layout.sd_card_video);
		mRenderer = new VideoRenderer();
		mGLView = (GLSurfaceView) findViewById(R.id.myCustomSurface);
		mGLView.setRenderer(mRenderer);
		// The intent must carry extras with a CameraData under "CameraData"; without them this
		// line throws.
		cd = (CameraData) getIntent().getExtras().getSerializable("CameraData");

		// *****start from push notification
		push_open = (String) getIntent().getExtras().getSerializable("push_status");

		Log.i(_TAG, "====== model id =" + cd.model_id);
		Log.i(_TAG, "====== function_version =" + cd.function_version);
		Log.i(_TAG, "====== support_speaker =" + cd.support_speaker);

		// The playback time string that SetupConnectionTask sends in the playback request.
		sd_time_epoch = getIntent().getExtras().getString("get_time_to_play");
		Log.i(_TAG, "get_time_to_play" + sd_time_epoch);

		String title = String.format("%s / %s", cd.name, cd.camId);
		setTitle(title);

		// In landscape the button row is hidden so the video gets the screen;
		// onConfigurationChanged keeps this in step on rotation.
		if (android.content.res.Configuration.ORIENTATION_LANDSCAPE == getResources()
				.getConfiguration().orientation) {
			buttonlayout = (LinearLayout) findViewById(R.id.buttonlayout);
			buttonlayout.setVisibility(View.GONE);
		}
		TextView camname = (TextView) findViewById(R.id.camname);
		camname.setText(cd.name);

		dialog = new ProgressDialog(this);

		final Button disconnect = (Button) findViewById(R.id.disconnect);
		disconnect.setText(R.string.schedule_schedule_back);
		// Ends the session fully: the native layer, the local service and the activity.
		disconnect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stopRecording();
				end = true;
				NativeGSSc.native_end();
				stopConnection();
				disconnect.setPressed(true);
				SdCardPlayVideoActivity.this.finish();
			}
		});

		// *****start from push notification
		LiveView = (Button) findViewById(R.id.LiveView);
		if (push_open != null)
			LiveView.setVisibility(View.VISIBLE);
		// With push_open set and the button pressed, stopConnection opens LiveVideoActivity for
		// the same camera after sending the stop request.
		LiveView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stopRecording();
				end = true;
				stopConnection();
				LiveView.setPressed(true);
			}
		});

		// Runs on the UI thread for messages forwarded by the 6038 listener thread.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {

				// Same model lookup and audio choice as the success branch of onPostExecute, taken
				// when a type 81 message arrives while the progress dialog is still showing.
				case 81:
					// Get model id
					if (cd.model_id == 0) {
						if (MCamView.camDataArray != null) {
							for (int i = 0; i < MCamView.camDataArray.size(); i++) {
								if (cd.camId.equals(MCamView.camDataArray
										.get(i).camId)) {
									cd.model_id = MCamView.camDataArray.get(i).model_id;
								}
							}
						} else {
							for (int i = 0; i < MessageReceivedActivity.push_camDataArray
									.size(); i++) {
								if (cd.camId
										.equals(MessageReceivedActivity.push_camDataArray
												.get(i).camId)) {
									cd.model_id = MessageReceivedActivity.push_camDataArray
											.get(i).model_id;
								}
							}
						}
					}

					start_rendering = true;

					Log.i(_TAG, "mmmmm === " + cd.model_id);
					Log.i(_TAG, "Streaming type === " + cd.streamingType);
					if (1 == cd.streamingType) {
						audio_supported_state = 0;
						startAudioPlayback();
					} else if (cd.model_id == 101
							|| cd.model_id == 102
							|| cd.model_id == 26
							|| cd.model_id == 26
							|| cd.model_id == 25
							|| cd.model_id == 24
							|| cd.model_id == 23
							|| cd.model_id == 132
							|| cd.model_id == 131
							|| cd.model_id == 142
							|| cd.model_id == 141
							|| cd.model_id == 111) {
						audio_supported_state = 1;
						cd.streamingType = 0;
						startAudioPlayback();
					} else {
						audio_supported_state = -1;
					}

					resultCode = 1;
					break;

				// Type 84 stops the listener loops at once; the stop request is sent only when the
				// user confirms the dialog.
				case 84:
					end = true;
					final MsgDialog md = new MsgDialog(
							SdCardPlayVideoActivity.this, -1,
							R.string.lvideo_disconnected, false,R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {
									stopConnection();
									SdCardPlayVideoActivity.this.finish();
								}
							});
					md.Show();
				}
				super.handleMessage(msg);
			}
		};
		// Starts the session only after mHandler exists, because the listener thread that
		// onPostExecute starts posts to it.
		new SetupConnectionTask().execute(cd);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.i(_TAG, "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
		if (android.content.res.Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) {
			buttonlayout = (LinearLayout) findViewById(R.id.buttonlayout);
			buttonlayout.setVisibility(View.GONE);
		} else {
			findViewById(R.id.buttonlayout).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sends a stop only when recording is active (record_status 1); record_status is cleared
	 * before the task runs, so the stop is sent at most once.
	 */
	private void stopRecording() {
		// stop recording
		if (record_status == 1) {
			record_status = 0;

			// The task reads this field in the background, so it is set before execute.
			path = getFileStreamPath(cd.camId).toString();

			support_recording stop_rec = new support_recording();
			stop_rec.execute(cd.camId); // cd.camId arrives as args[0]
		}
	}

	/**
	 * Sends the fixed 25-byte stop request for cd.camId to the local service without waiting for a
	 * reply. The LiveVideoActivity launch happens only after a successful send.
	 */
	private void stopConnection() {

		Log.i(_TAG, "stopConnection");
		DatagramSocket sock = null;
		try {
			sock = new DatagramSocket();

			InetAddress local;
			int serverPort = 6037;

			// 25 bytes in total, so the length byte, msg[3], is 25 - 4 = 21.
			byte pkt_len = 25;
			byte[] camid_array = EncodingUtils.getAsciiBytes(cd.camId);
			byte[] msg = new byte[pkt_len];
			msg[0] = (byte) 0xAB;
			msg[1] = (byte) 0xCD;
			msg[2] = 0x00;
			msg[3] = 21;
			msg[4] = 0x01;
			msg[5] = 82;

			msg[6] = (byte) 1;
			msg[7] = (byte) 1;
			msg[8] = (byte) 0;
			msg[9] = (byte) 2;
			msg[10] = (byte) 0x0A;

			msg[11] = camid_array[0];
			msg[12] = camid_array[1];
			msg[13] = camid_array[2];
			msg[14] = camid_array[3];
			msg[15] = camid_array[4];
			msg[16] = camid_array[5];
			msg[17] = camid_array[6];
			msg[18] = camid_array[7];
			msg[19] = camid_array[8];

			msg[20] = 0x00;
			msg[21] = 3;
			msg[22] = 1;
			msg[23] = 0;
			msg[24] = (byte) 0xFE;

			local = InetAddress.getByName("127.0.0.1");

			DatagramPacket p = new DatagramPacket(msg, pkt_len, local,
					serverPort);
			try {
				sock.send(p);
				sock.close();
				sock = null;
				if(LiveView.isPressed()&&(push_open != null)){
					LiveView.setPressed(false);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("CameraData", cd);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.setClass(this, LiveVideoActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}
				Log.i(_TAG, "Stop request sent!");
			} catch (IOException ie) {
				Log.e(_TAG, "IOException, ie = " + ie.toString());
			}
		} catch (UnknownHostException uhe) {
			Log.e(_TAG, "UnknownHostException, uhe = " + uhe.toString());
		} catch (SocketException e) {
			Log.e(_TAG, "SocketException = " + e.toString());
		} finally {
			if (sock != null) {
				sock.close();
			}
		}

	}
	
	@Override
	protected void onDestroy() {
		Log.i(_TAG, "onDestroy");
		// Left without Back or a button: end the listeners and the playback session here.
		if (!end) {
			end = true;
			stopConnection();
		}
		super.onDestroy();
	}

	AudioTrack audioPlayer = null;
	int minBufferSize = 0;
	boolean audioPlayStarted = false;

	/**
	 * Builds an AudioTrack and starts the thread that feeds it from UDP port 6666. The track is
	 * released when end stops the thread or when an error occurs.
	 */
	private void startAudioPlayback() {
		// Mono 16-bit PCM; some models stream at 8 kHz, the rest at 32 kHz

		Log.i(_TAG, "model_id = " + cd.model_id);

		// These models use 8 kHz; every other camera gets 32 kHz. In both cases the track buffer
		// is four times the minimum size.
		if (cd.model_id == 23
				|| cd.model_id == 24
				|| cd.model_id == 25
				|| cd.model_id == 26
				|| cd.model_id == 131
				|| cd.model_id == 132
				|| cd.model_id == 141
				|| cd.model_id == 142
				|| cd.model_id == 111) {
			minBufferSize = AudioTrack.getMinBufferSize(8000,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			audioPlayer = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 4,
					AudioTrack.MODE_STREAM);
		} else {
			minBufferSize = AudioTrack.getMinBufferSize(32000,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT);

			audioPlayer = new AudioTrack(AudioManager.STREAM_MUSIC, 32000,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 4,
					AudioTrack.MODE_STREAM);
		}

		// Each datagram is written to the track as received. The 300 ms timeout lets the loop see
		// end even when no audio arrives.
		new Thread() {
			public void run() {
				DatagramSocket socket = null;
				try {
					Log.i(_TAG, "Thread listen on " + 6666
							+ " start!");
					socket = new DatagramSocket(6666);
					byte[] buf = new byte[2400];
					DatagramPacket packet = new DatagramPacket(buf, buf.length);
					int recvdBytes;
					int timeout = 300;

					socket.setSoTimeout(timeout);
					int overallBytes = 0;
					while (!end) {
						try {
							socket.receive(packet);
							recvdBytes = packet.getLength();
							if (recvdBytes > 0) {
								audioPlayer.write(buf, 0, recvdBytes);

								// The cached audio data must be larger than
								// minimal audio
								// writing buffer before starting playback.
								if (!audioPlayStarted) {
									// Playback starts once the total buffered bytes reach
									// minBufferSize. With a minimum of 1280 bytes and 640-byte
									// packets, play starts after the second packet.
									overallBytes += recvdBytes;
									if (overallBytes >= minBufferSize) {
										audioPlayStarted = true;
										audioPlayer.play();
										audio_supported_state = 1;
									}
								}
							}
						} catch (java.io.InterruptedIOException iioe) {
						}
					}
					// Normal exit releases the track and nulls the field, so the finally block
					// releases it only when an exception skipped this.
					audioPlayer.flush();
					audioPlayer.stop();
					audioPlayer.release();
					audioPlayer = null;

				} catch (Exception e) {
					Log.e(_TAG, "S audio: Error: " + e);
				} finally {
					if (null != audioPlayer) {
						audioPlayer.flush();
						audioPlayer.stop();
						audioPlayer.release();
						audioPlayer = null;
					}
					if (null != socket) {
						socket.close();
					}
					Log.i(_TAG, "Thread listen on " + 6666
							+ " ended!");
				}
			}
		}.start();
	}

	@Override
	protected void onPause() {
		Log.i(_TAG, "onPause");
		mGLView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		MCamView.skip_check_network = true;
		Log.i(_TAG, "onResume");

		mGLView.onResume();
		super.onResume();

	}

	/**
	 * Returns -1 without sending when camid is null or not exactly nine characters. Otherwise it
	 * returns 0, even if the send itself failed, and no reply is read.
	 */
	public static int sendCheckOneCamIDsOnlineStatusRequst(String camid) {
		DatagramSocket sock = null;
		if ((null == camid) || (9 != camid.length())) {
			Log.e(_TAG,
					"sendCheckOneCamIDsOnlineStatusRequst - camid is either null or len isn't 9");
			return -1;
		}
		try {
			InetAddress local;
			int serverPort = 6037;

			byte pkt_len = 22;
			byte[] msg = new byte[pkt_len];
			msg[0] = (byte) 0xAB;
			msg[1] = (byte) 0xCD;
			msg[2] = 0x00;
			msg[3] = 18;
			msg[4] = 0x01;
			msg[5] = 19;

			msg[6] = (byte) 1;
			msg[7] = (byte) 1;
			msg[8] = (byte) 1;
			msg[9] = (byte) 2;
			msg[10] = (byte) 0x0A;

			// Exactly nine bytes of the ID go into bytes 11 to 19; the 22-byte packet gives a
			// length byte, msg[3], of 18.
			System.arraycopy(camid.getBytes(), 0, msg, 11, 9);
			msg[20] = 0x00;
			msg[21] = (byte) 0xFE;

			local = InetAddress.getByName("127.0.0.1");

			DatagramPacket p = new DatagramPacket(msg, pkt_len, local,
					serverPort);
			sock = new DatagramSocket();
			try {
				sock.send(p);
				sock.close();
				sock = null;
				Log.i(_TAG, String.format(
						"Get CamID %s online status request sent!", camid));
			} catch (IOException ie) {
				Log.e(_TAG, "IOException, ie = " + ie.toString());
			}
		} catch (UnknownHostException uhe) {
			Log.e(_TAG, "UnknownHostException, uhe = " + uhe.toString());
		} catch (SocketException e) {
			Log.e(_TAG, "SocketException = " + e.toString());
		} finally {
			if (null != sock) {
				sock.close();
				sock = null;
			}
		}
		return 0;
	}

	/**
	 * Splits n into four big-endian bytes, so index 3 holds the lowest byte. Example: 0x01020304
	 * gives {1, 2, 3, 4}, and record_status 1 gives 1 at index 3.
	 */
	public byte[] toByteArray(int n) {
		byte[] ba = new byte[4];
		for (int i = 3; i > -1; i--) {
			ba[i] = (byte) (n & 0xff);
			n = n >> 8;
		}
		return ba;
	}

	long userInteractionTime = 0;

	@Override
	public void onUserInteraction() {
		// Home calls this just before onUserLeaveHint, so a leave within 100 ms is the user's.
		userInteractionTime = System.currentTimeMillis();
	}

	@Override
	protected void onUserLeaveHint() {
		// finish the previous activity, make sure it leaves the previous
		// activity.
		if (System.currentTimeMillis() - userInteractionTime < 100) {
			// Finishes the two earlier screens held in static fields, then ends the whole process,
			// which also stops the listener threads and the native session.
			SdCardPlayBack.sdCard.finish();
			MCamView.MCam.finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

}
