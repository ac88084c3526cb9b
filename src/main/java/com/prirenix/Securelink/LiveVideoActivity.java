/*
 * Runs a live camera view. A UDP request to a local service on port 6037 starts the stream, and
 * native code draws it into a GLSurfaceView. A background thread on port 6038 receives replies and
 * status messages and hands them to three Handlers on the UI thread. Every outgoing command is
 * built by hand in one framing: two magic bytes, a length byte, version 1, a message type,
 * type-length-value fields and a closing 0xFE. This framing covers play, stop, push registration,
 * pan/tilt, zoom, recording and two-way audio. Incoming audio on port 6666 plays through an
 * AudioTrack, and microphone audio is encoded and sent from its own thread. Plain fields such as
 * end, pause_video and audio_command_control are shared by the UI, GL and socket threads, and
 * setting end stops every loop.
 */
package com.prirenix.Securelink;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.FloatMath;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.starvedia.GSSc.NativeGSSc;
import com.starvedia.utility.MediaScannerNotifier;
import com.starvedia.utility.MsgDialog;
import com.starvedia.utility.Snapshot;
import com.starvedia.utility.Utility;
import com.starvedia.utility.WrapMotionEvent;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Date;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.apache.http.util.EncodingUtils;

public class LiveVideoActivity extends Activity {
	static final String _TAG = "mCamView-LiveVideoActivity";
	/**
	 * Index into zoomValue, kept between 0 and zoomMaxLevels by the pinch handler; 0 means no
	 * digital zoom.
	 */
	int current_zoom_index = 0;
	/**
	 * Counted up on the GL thread after each frame the native renderer draws, and read every two
	 * seconds by the statistics task to derive fps.
	 */
	int rendered_pics = 0;
	int current_width = 0;
	int current_height = 0;
	/**
	 * Static, so it counts across activity instances; each onCreate takes the next value into
	 * current_sessionID.
	 */
	static int sessionID = 0;
	/**
	 * Compared with sessionID when the play reply arrives, so a reply meant for an older instance
	 * of this activity is ignored.
	 */
	int current_sessionID = 0;
	int fps = 0;
	int kbps = 0;
	int prev_rendered_pics = 0;
	/**
	 * Model reported by the camera; -1 means unknown, which PTZSupportedLevel maps to -1 rather
	 * than to PTZ_NONE.
	 */
	int modelID = -1;
	/**
	 * Stays -1 until the first motor status report; isMotorControllable writes it only while it is
	 * still negative, so the first report wins.
	 */
	int ptz_controllable = -1;
	int ptz_supported_level = PTZ_NONE;
	int titleBarHeight = 0;
	/**
	 * Despite the name, counts ticks of the statistics task (one per two seconds); it paces the
	 * PTZ re-check.
	 */
	int play_time_ms = 0;
	/**
	 * Result handed back to the caller: 1 after a successful play, negative codes chosen by the
	 * failure reason in SetupConnectionTask.
	 */
	int resultCode = -1;
	/**
	 * Source picture size; read from native code once fps is non-zero and returned to the caller
	 * on exit.
	 */
	int src_width = 0, src_height = 0;
	int optical_pic = 0;
	/**
	 * 1 while the camera-side recording is on; stopRecording sends a recording-off command when it
	 * finds 1.
	 */
	int record_status = 0;
	/**
	 * Visible picture area inside the GL surface; x_shift is half the horizontal border, so
	 * touches are tested against [x_shift, x_shift + rendered_width].
	 */
	float rendered_width = 0, rendered_height = 0, x_shift = 0, y_shift = 0;
	/**
	 * A swipe shorter than these on both axes is ignored; each is one fifth of the rendered size.
	 */
	float swipe_x_min_distance = 0, swipe_y_min_distance = 0;
	/**
	 * Set only after a successful play reply; until then onDrawFrame just clears the surface.
	 */
	boolean start_rendering = false;
	/**
	 * Raised by the 6038 listener thread and cleared by the statistics task, which then redraws
	 * the pan/tilt label on the UI thread.
	 */
	boolean update_ptz_info = false;
	boolean resolution_updated = false;
	/**
	 * Single stop flag for the 6038 and 6666 receive loops and the statistics task; once true none
	 * of them reschedule.
	 */
	boolean end = false;
	boolean landscape = false;
	/**
	 * Set when a PTZ-capable model plays; while set, the statistics task polls motor status until
	 * update_ptz_info arrives.
	 */
	boolean checkPtzStatusAgagin = false;
	boolean external_storage_available = false;
	/**
	 * True while the picture is digitally zoomed; touch events are then consumed here instead of
	 * reaching the fling detector.
	 */
	boolean video_digital_scaled = false;
	/**
	 * Together with skip_zoom_out_once, makes the first zoom-out step after zooming in lower the
	 * index without applying a new scale.
	 */
	boolean previous_zoom_state_in = true;
	boolean skip_zoom_out_once = false;
	/**
	 * Set by onPause and by the disconnect status message; a SetupConnectionTask started while it
	 * is true does not show its progress dialog.
	 */
	boolean dialog_close = false;
	/**
	 * Becomes true once enough audio has been buffered to call play(); reset when the stream is
	 * switched off.
	 */
	boolean audioPlayStarted = false;
	/**
	 * True while the stream is on; the power button toggles it and picks the stop or restart path.
	 */
	boolean kill_video_push = true; //push nofication
	/**
	 * While true, onDrawFrame paints black and stopConnection neither ends native playback nor
	 * finishes the activity.
	 */
	boolean pause_video = false;
	/**
	 * Set by the 6666 audio thread when it starts and never cleared here, so a restarted play does
	 * not open a second listener on that port.
	 */
	boolean still_open_6666 = false;
	String snapshotPath = null;
	GLSurfaceView mGLView = null;
	VideoRenderer mRenderer = null;
	Bundle bundle;
	Intent intent;
	String title;
	int volume;
	TextView video_fps = null;
	TextView audioStatus = null;
	String[] Admin_data = new String[2];
	/**
	 * -1 means no audio for this camera, 0 means audio expected but not yet playing, 1 means the
	 * AudioTrack is playing.
	 */
	int audio_supported_state = -1;
	/**
	 * Last state the statistics task showed; a change triggers a label update even if no audio has
	 * arrived.
	 */
	int lastAudioSupportedState = -1;
	/**
	 * Audio byte count added by the 6666 thread and reset by the statistics task each time it
	 * computes kbps.
	 */
	int f_size = 0;
	/**
	 * Minimum AudioTrack buffer size; the playback thread waits until this many bytes have been
	 * written before calling play().
	 */
	int minBufferSize = 0;
	AudioTrack audioPlayer = null;

	/**** push notification  ****/
	boolean push;  
	/**
	 * Push trigger value sent by RegisterPushTask; it starts as cd.push_event and is forced to 0
	 * while the stream is off.
	 */
	int check_push ;
	/**
	 * The "push_status" extra, read only when a push message was received; "open" only changes
	 * logging and the end flag on exit.
	 */
	String push_play_status ;
	/**** push notification  ****/
	
	
	static final float[] zoomValue = {1.0f, 1.5f, 2.0f, 2.5f, 3.0f, 3.5f, 4.0f, 5.5f, 6.0f};
	/**
	 * Highest valid index into zoomValue (8 for nine entries).
	 */
	static final int zoomMaxLevels = zoomValue.length - 1;
	
	Handler mHandler = null;		// mCView main message queue handler
	Handler mmHandler = null;		// mCView message queue handler for connection progress
	Handler mmmHandler = null;		// mCView message queue to control audio sending
	CameraData cd;
	MsgDialog md;

	Button back_home, kill_video;
	Button disconnect;

	BroadcastReceiver liveReceiver = null;
	
	//***********************  two-way audio ***********************//
	private static final int RECORDER_SAMPLERATE = 8000;
	private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * Written by isMotorControllable from the 0x48 field; for PTZ_ALL models a value of 0 or less
	 * forces "not controllable".
	 */
	int rs485_enabled;
	private AudioRecord recorder = null;
	/**
	 * AudioRecord buffer size, computed by the mic click handlers before recording can start; see
	 * the rounding example there.
	 */
	private int bufferSize = 0;
	private Thread recordingThread = null;
	/**
	 * Loop condition of writeAudioData; stopRecording clears it and then joins the thread.
	 */
	private boolean isRecording = false;
	/******** mic Button Status *************/
	ImageView imic,imic2;
	/**
	 * Two-way audio command: 1 asks to start, 0 to stop. While it is 1 the playback thread stops
	 * writing incoming audio to the speaker.
	 */
	int audio_command_control = -1;
	int button_status = 1;// 0 is stop ; 1 is start
	/******* recording button status *************/
	ImageView irecord , irecord2, home2 ;
	RelativeLayout landspacebutton, tab_host;
	LinearLayout portaitbutton , buttonlayout ;
	String path ;
	int  recorder_status = -1;
	int stop_button_status = 0;
	
    //***********************  end of live video recording ***********************

	/* Add the camera database part */
	static final String DATABASE_FILE_NAME = "mCamView.db";
	/**
	 * Opened in onCreate with the schema below and used only by updateCamera2DB.
	 */
	private MySQLiteOpenHelper dbHelper = null;
	
	/**
	 * Column order of the camList table; updateCamera2DB builds its value array in exactly this
	 * order, index for index.
	 */
	public static final String[] camEntryFieldsInDB = {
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
		"f_stop_button_status"
	};
	
	/**
	 * Schema version passed to MySQLiteOpenHelper together with the tables, names and types below.
	 */
	private final int version = 3;
	private final String[] tables = new String[] {
			"camList"
		};
	
	public static String[][] v1_fieldNames = {
		{
			"f_camId",
			"f_camName",
			"f_password",
			"f_streamingType",
			"f_updateIcon",
			"f_saveAdmin",
			"f_savaAccount",
			"f_savaPassword",
			"f_registrationId",
			"f_push_trigger"
		}
	};
	
	public static String[][] v2_fieldNames = {
		{
			"f_camId",
			"f_camName",
			"f_password",
			"f_streamingType",
			"f_updateIcon",
			"f_saveAdmin",
			"f_savaAccount",
			"f_savaPassword",
			"f_push_trigger"
		}
	};
	
	public static String[][] v3_fieldNames = {
		{
			"f_camId",
			"f_camName",
			"f_password",
			"f_streamingType",
			"f_updateIcon"
		}
	};
	
	/**
	 * One column-name array per entry in tables, parallel to fieldTypes.
	 */
	private final String[][] fieldNames = {
		camEntryFieldsInDB	
	};
	
/**
 * Column types in the same order as camEntryFieldsInDB; f_camId is the primary key, so renaming a
 * camera to an existing id fails in updateCamera2DB.
 */
private final String[][] fieldTypes = {
		{
			"text PRIMARY KEY",		//f_camId
			"text",					//f_camName
			"text",					//f_password
			"integer default 0",	//f_streamingType
			"integer default 1",	//f_updateIcon
			"integer default 0",	//f_saveAdmin
			"text",					//f_savaAccount
			"text",					//f_savaPassword		
			"text",					//f_registrationId
			"integer",				//f_push_trigger
			"integer",				//f_support_sdCard
			"integer",			//f_support_speaker	
			"integer default 0"		//f_stop_button_status	
		}
	};	
	  /**
	   * Sends the camera id, the registration id, the push trigger and the device id to the local
	   * service, then waits up to 20 s for one reply. The reply goes to parseReply; a missing or
	   * failed reply ends the activity through a dialog.
	   */
	  private class RegisterPushTask extends AsyncTask<String, Void, byte[]> {

		/**
		 * Returns the raw reply buffer, or null on timeout, socket or I/O failure. The finally
		 * block closes the socket on every path, including after the early close on success.
		 */
		@Override
		protected byte[] doInBackground(String...  args) {
			DatagramSocket sock = null;
	        try {
	        	String deviced_ID = MCamView.deviceId;
	            sock = new DatagramSocket();
	            sock.setSoTimeout(20000);				// 20s
	            // cd.camId must have at least nine ASCII characters; only the first nine are
	            // copied into the packet.
	            byte[] camid_array = EncodingUtils.getAsciiBytes(cd.camId);
				byte[] push_register_id_array = EncodingUtils.getAsciiBytes(cd.registerId);
				int push_register_id_len = push_register_id_array.length;
				byte[] push_deviced_id_array = EncodingUtils.getAsciiBytes(deviced_ID);
				int push_deviced_id_len = push_deviced_id_array.length;
				
	            int total_len = push_register_id_len + push_deviced_id_len;
	            // Length check with a 10-byte registration id and a 5-byte device id: 6 header
	            // bytes + 12 (camId field) + 13 (0xa5 field) + 4 (0xa6 field) + 8 (0xd2 field) + 1
	            // (end byte) = 44 = 29 + 15.
	            int pkt_len = 29 + total_len;
	            byte[] msg = new byte[pkt_len];
	            // Header: two magic bytes, then a 16-bit length of everything after the first four
	            // bytes, with the high byte fixed at 0; then version 1 and the message type.
	            msg[0] = (byte)0xab; msg[1] = (byte)0xcd; msg[2] = (byte)0x00; msg[3] = (byte)(pkt_len-4);
	            // First field: type 0x02 with length 0x0a, that is nine camId bytes plus the zero
	            // at index 17.
	            msg[4] = (byte)0x01; msg[5] = (byte)0x88; msg[6] = (byte)0x02; msg[7] = (byte)0x0a; msg[8] = camid_array[0];
	            msg[9] = camid_array[1]; msg[10] = camid_array[2]; msg[11] = camid_array[3]; msg[12] = camid_array[4]; msg[13] = camid_array[5];
	            msg[14] = camid_array[6]; msg[15] = camid_array[7]; msg[16] = camid_array[8];
	            msg[17] = (byte)0x00; 
	            msg[18] = (byte)0xa5; 
	            // Field lengths count the string plus its trailing zero byte.
	            msg[19] = (byte)(push_register_id_len + 1); //register_id_len + 1 
	            for (int i = 0; i < push_register_id_array.length; i++)
					msg[20+i] = push_register_id_array[i];
				msg[20+push_register_id_array.length] = (byte)0x00;
	            msg[21+push_register_id_len] = (byte)0xa6;
	            msg[22+push_register_id_len] = (byte)0x02;
	            Log.i(_TAG, "check_push = " + check_push);
	            // toByteArray is big-endian, so elements 2 and 3 are the low 16 bits of
	            // check_push; for example 1 gives {0,0,0,1} and the field carries 0x00 0x01.
	            byte[] push_trigger_value = toByteArray(check_push);
	            msg[23+push_register_id_len] = push_trigger_value[2];
	            msg[24+push_register_id_len] = push_trigger_value[3];
	            msg[25+push_register_id_len] = (byte)0xd2;
	            msg[26+push_register_id_len] = (byte)(push_deviced_id_len + 1); //deviced_id_len + 1
	            for (int i = 0; i < push_deviced_id_array.length; i++)
					msg[27+push_register_id_len+i] = push_deviced_id_array[i];
	            msg[27+total_len] = (byte)0x00;
	            // Every packet built in this class ends with 0xFE.
	            msg[28+total_len] = (byte)0xFE;
	       
	            try {
	            	InetAddress local = InetAddress.getByName("127.0.0.1");
	            	int serverPort = 6037;
	            	DatagramPacket p = new DatagramPacket(msg, pkt_len, local, serverPort);
	            	try {
	            		sock.send(p);
	            		// receive the reply
	            		byte[] h = new byte[1514];
	            		DatagramPacket rxPkt = new DatagramPacket(h, h.length);
	            		// Blocks up to the 20 s socket timeout; the buffer holds 1514 bytes, and a
	            		// longer datagram is truncated.
	            		sock.receive(rxPkt);
	            		sock.close();
	            		return h;
	            	} catch (InterruptedIOException ie) {
	            		Log.i(_TAG, "sock.receive timeout!!!");
	            		// A timeout returns null, which onPostExecute reports as a failed settings
	            		// update.
	            		return null;
	            	} catch (IOException ie) {
	            		Log.e(_TAG, "IOException, ie = " + ie.toString());
	            	}
	            } catch (UnknownHostException uhe) {
	            	Log.e(_TAG, "UnknownHostException, uhe = " + uhe.toString());
	            }
	        } catch (SocketException se) {
	        	Log.e(_TAG, "SocketException = " + se.toString());
	        } finally {
	        	if (sock != null)
	        		sock.close();
	        } 	        
			return null;
		}
		
		/**
		 * Runs on the UI thread. A null reply, or a reply that parseReply does not report as 0,
		 * shows an error dialog whose OK button finishes the activity.
		 */
		@Override
		protected void onPostExecute(byte[] rxMsg) {
			if (null == rxMsg) {
				new MsgDialog(LiveVideoActivity.this,
						R.string.error, R.string.settings_updated_failed,
						false,
						R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								finish();
							}
						}).Show();
			} else {
				int failedReason = parseReply(rxMsg);
				if (failedReason != 0) {
					int errId = R.string.setsettings_set_video_settings_failed;
					// error happened, also show detailed error message
					Log.e(_TAG, "Faield reason = " + failedReason + ". errId = " + errId);
					MsgDialog md = new MsgDialog(LiveVideoActivity.this,
							R.string.error, errId,
							false,
							R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									finish();
								}
							});
					md.Show();		
				}		
			}
		}
		
		/**
		 * Checks the magic bytes, version 1 and reply type 0x88, then walks the type-length-value
		 * fields. The result is 0 only when a 0x09 response-code field holds 0. Negative values
		 * mark framing errors; otherwise the 0x0a failure-reason field is returned, or 1 if none
		 * was present.
		 */
		int parseReply(byte[] pkt) {
			int failedReason = 1;
			
			// toUnsigned is needed because Java bytes are signed, so 0xab would otherwise compare
			// as -85.
			if (0xab != Utility.toUnsigned(pkt[0]) || 0xcd != Utility.toUnsigned(pkt[1])) {
				Log.e(_TAG, String.format("magic id incorrect, pkt[0] = 0x%x, pkt[1] = 0x%x", pkt[0], pkt[1]));
				failedReason = -1;
			} else if (1 != pkt[4]) {
				Log.e(_TAG, String.format("message format version %d incorrect", pkt[4]));
				failedReason = -2;
			} else {
				int rep_op = Utility.toUnsigned(pkt[5]);
				if (0x88 != rep_op) {
					Log.e(_TAG, String.format("message type %d isn\'t GSS_MSG_REGISTER_TOKEN_WITH_CAMID(%d)", pkt[5], 0x88));	
					failedReason = -3;
				} else {
					int responseCode = 1;
					byte modelID = 0;
					// check response code
					int dataLen = (Utility.toUnsigned(pkt[2])<<8) + Utility.toUnsigned(pkt[3]);
					int i = 6;	// start from idx=6
					while (i < dataLen && i + 2 < pkt.length) {
						switch (pkt[i]) {
						case 0x01:	// msg_version
							break;
						case 0x09:	// response code
							responseCode = pkt[i+2];
							break;
						case 0x0a:	// GSS_VARBIND_FAILED_REASON
							failedReason = pkt[i+2];
							break;
						case 0x28:	// model_id
							modelID = pkt[i+2];
							break;
						default:
							Log.e(_TAG, String.format("unknown variable 0x%x", pkt[i]));
							break;
						}
						// Skips the type and length bytes plus the value length, read unsigned so
						// lengths up to 255 move forward.
						i += 2 + Utility.toUnsigned(pkt[i+1]);
					}
					
					Log.d(_TAG, "Parse done!");
					if (0 == responseCode) {
						// success!
						failedReason = 0;
						Log.i(_TAG, String.format("Play success! modelID = %d", modelID));
					} else {
						// error happened
						Log.e(_TAG, String.format("responseCode = %d, failedReason = %d", responseCode, failedReason));
					}
				}			
			}
			return failedReason;
		}
		
	}


	/**
	 * Saves the current frame as an image. Native code first writes an RGB565 dump to cd.path,
	 * which Snapshot then converts and scales to dstPath. Returns 0 on success (callers treat
	 * anything else as failure), -1 if no source size is known and -2 if the native dump wrote
	 * nothing.
	 */
	private int takeSnapshot(String dstPath, int dstWidth, int dstHeight, Bitmap.CompressFormat format, int quality) {
		// The source size is cached after the first successful read, so later snapshots skip the
		// native query.
		if (0 == src_width || 0 == src_height) {
			src_width = NativeGSSc.native_get_width();
			src_height = NativeGSSc.native_get_height();
		}
        if (0 == src_width || 0 == src_height)
        	return -1;
        // A zero target size means keep the source size; the snapshot buttons always pass 0, 0.
        if (0 == dstWidth || 0 == dstHeight) {
        	dstWidth = src_width;
        	dstHeight = src_height;
        }
        
        // The intermediate dump is overwritten on every snapshot and reused as input for the
        // conversion.
        String picPath = cd.path + "/pic.rgb565";
    	int ret;
    	int rgb565_pic_size = NativeGSSc.saveRGB565ToDisk(picPath);
    	if (rgb565_pic_size > 0) {
    		ret = Snapshot.RGB565ToImage(picPath, src_width, src_height, rgb565_pic_size,
    				dstPath, dstWidth, dstHeight, format, quality);
    	} else
    		ret = -2;
    	
    	return ret;
	}

	/**
	 * GLSurfaceView renderer. Its callbacks run on the GL thread and only call the native GL
	 * functions; they share rendered_pics and the size and shift fields with the UI thread.
	 */
	class VideoRenderer implements GLSurfaceView.Renderer {
		static final String _TAG = "mCamView-VideoRenderer";		
		boolean render_first_image = true;
		
		/**
		 * Called again whenever the GL context is recreated, so native GL state is rebuilt and the
		 * frame count restarts at 0.
		 */
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			NativeGSSc.native_gl_create();
			NativeGSSc.native_gl_reInit();
			rendered_pics = 0;
		}

		/**
		 * Recomputes the picture bounds used for touch hit-testing and swipe thresholds. Example:
		 * w = 1080 and a native shift of 120 give x_shift = 60, rendered_width = 960 and a minimum
		 * horizontal swipe of 192.
		 */
		private void updateLiveVideoVariables(int w, int h) {
			current_width = w;
			current_height = h;
			float tmp_x_shift = NativeGSSc.native_get_x_shift();
			// The native value is the total horizontal border; halving it gives the left border of
			// a centred picture.
			x_shift = tmp_x_shift / 2.0f;
			y_shift = NativeGSSc.native_get_y_shift();
			rendered_width = w - tmp_x_shift;
			rendered_height = h - y_shift;
			swipe_x_min_distance = rendered_width / 5.0f;
			swipe_y_min_distance = rendered_height / 5.0f;
			Log.i(_TAG, String.format("shift x = %f, y = %f, rendered w = %f, h = %f", x_shift, y_shift, rendered_width, rendered_height));
		}
		
		/**
		 * Resizes the native viewport first, so the shift values read next match the new surface
		 * size.
		 */
		public void onSurfaceChanged(GL10 gl, int w, int h) {
			NativeGSSc.native_gl_resize(w, h);
			updateLiveVideoVariables(w, h);		
		}

		/**
		 * While the stream is off or paused the surface is cleared to black instead of keeping the
		 * last frame.
		 */
		public void onDrawFrame(GL10 gl) {
			if (start_rendering) {
				if (pause_video){
					gl.glClearColor(0.0f, 0.0f, 0.0f, 0);
					gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT ); 
				}
				else if (NativeGSSc.native_gl_render() > 0) {
					rendered_pics++;
				
					// After the first real frame the bounds are read again at the same surface
					// size, in case the native shift values changed once a picture was available.
					if (render_first_image) {
						render_first_image = false;
						updateLiveVideoVariables(current_width, current_height);
					}
				}
			} else {
				gl.glClearColor(0.0f, 0.0f, 0.0f, 0);
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT ); 
			}
		}
		
	}

	/**
	 * Writes newCD over the row keyed by oldCamId, then copies the new values into the cached
	 * CameraData that MCamView holds for oldCamId. Returns false, after showing an error, if the
	 * update throws or reports a negative result. Returns true even when no cached entry is found.
	 */
	private boolean updateCamera2DB(String oldCamId, CameraData newCD) {
		// Values follow camEntryFieldsInDB index for index; adding a column means changing both
		// arrays together.
		String[] v = new String[] {
			newCD.camId,
			newCD.name,
			newCD.password,
			Integer.toString(newCD.streamingType),
			Integer.toString(newCD.updateIcon),
			Integer.toString(newCD.save_admin),
			newCD.save_account,
			newCD.save_password,
			newCD.registerId,
			Integer.toString(newCD.push_event),
			Integer.toString(newCD.support_sdCard),
			Integer.toString(newCD.support_speaker),
			Integer.toString(newCD.stop_button_status)
		};
		long rowid;
		try  {
			rowid = dbHelper.update(
					tables[0], camEntryFieldsInDB,
					v,
					"f_camId=?",
					new String[] { oldCamId }
			);
		} catch (SQLException sex) {
			// An SQLException is reported as a duplicate camera id, which fits the primary key on
			// f_camId.
			Log.e(_TAG, "Exception, " + sex.toString());
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setMessage(R.string.addcam_camid_already_exists);
			ab.setCancelable(false);
			ab.setPositiveButton(R.string.ok, null);
			AlertDialog alert = ab.create();
			alert.setTitle(R.string.error);
			alert.show();
			return false;
		}
		
		if (0 > rowid) {
			Log.e(_TAG, "addCamera2DB, insert failed");
			Toast.makeText(this, R.string.editcam_update_camera_failed, Toast.LENGTH_SHORT).show();
			return false;
		}
		
		// update successful!
		CameraData cd = null;
		try {
			// The second argument 0 is passed through unchanged; a failed lookup is only logged.
			cd = MCamView.actionOnCameraDataByCamID(oldCamId, 0);
		} catch (Exception e) {
			Log.e(_TAG, e.toString());
		}
		if (cd != null) {
			// copy information
			cd.name = newCD.name;
			cd.camId = newCD.camId;
			cd.password = newCD.password;
			cd.streamingType = newCD.streamingType;
			cd.updateIcon = newCD.updateIcon;
			cd.save_admin	= newCD.save_admin ;
			cd.save_account = newCD.save_account ;
			cd.save_password= newCD.save_password ;
			// The registration id is taken from MCamView, not from newCD; push_event and the
			// support flags are not copied into the cached entry.
			cd.registerId		= MCamView.registrationId;
			cd.stop_button_status = newCD.stop_button_status ;
			Toast.makeText(this, R.string.editcam_update_camera_success, Toast.LENGTH_SHORT).show();
		} else {
			Log.e(_TAG, "updateCamera2DB, findCameraDataByCamID failed! cd = null");
		}
		return true;
	}

	/**
	 * Shuts the session down in the same order as the back buttons: stop two-way audio if the mic
	 * is on, stop any recording, set the result, then send the stop request. The stop request
	 * itself finishes the activity unless the stream is paused.
	 */
	@Override
	 public void onBackPressed() {
		// button_status 0 means the mic is sending, so a stop command (0) goes out before the
		// audio thread is stopped.
		if(button_status == 0){
			audio_command_control = 0 ;
			new support_two_way().execute(cd.camId);
		}
		stopRecording();
		bundle = new Bundle();
		intent = new Intent();
		bundle.putSerializable("CameraData", cd);
		bundle.putSerializable("width", src_width);
		bundle.putSerializable("height", src_height);
		intent.putExtras(bundle);
		// The result must be set before finish; stopConnection may call finish itself.
		setResult(resultCode, intent);
		stopConnection();
		
		if(push_play_status != null  && push_play_status.equals("open"))
		{
			end = true ;
			Log.e(_TAG,"Screen turns ON!");
		}
		 super.onBackPressed();
		 Log.i(_TAG,"onBackPressed");
	 }
	
	  /**
	   * Statistics task, rescheduled every FPS_UPDATE_TIME_MS on mHandler until end is set. It
	   * updates the fps, audio rate, resolution and pan/tilt labels and, while requested, re-polls
	   * the motor status.
	   */
	  private Runnable mUpdateConnectionInfoTask = new Runnable() {
		  public void run() {
			  if (!end) {
				  play_time_ms ++;
				  // fps is frames drawn since the last tick divided by the 2 s period: 50 new
				  // frames give 25 fps. A restart that resets rendered_pics gives a negative
				  // result, clamped below to 0.
				  if (prev_rendered_pics > 0) {
					  fps = (rendered_pics - prev_rendered_pics)/FPS_UPDATE_TIME;
				  } else
					  fps = rendered_pics/FPS_UPDATE_TIME;
				  if (fps < 0) 
					  fps = 0;
				 
				  if ( 1 == audio_supported_state ){
					   // f_size >> 7 divided by the 2 s period; for example 8000 bytes give 62 / 2
					   // = 31, and the counter restarts at zero.
					   kbps = (f_size >> 7) / FPS_UPDATE_TIME;
					   f_size = 0 ;
					   audioStatus.setText(getString(R.string.audio) + " : " + String.format("%d kbps", kbps));
				  }
					
				  // Runs when the state changes, even before audio flows, so "off" appears as soon
				  // as playback is set up.
				  if(lastAudioSupportedState != audio_supported_state){
					  lastAudioSupportedState = audio_supported_state;
					  if(lastAudioSupportedState == 0)
						  audioStatus.setText(getString(R.string.audio) + " : " + getString(R.string.off));
					  else if ( 1 == lastAudioSupportedState )
					  {
						   kbps = (f_size >> 8) ;
						   f_size = 0 ;
						   audioStatus.setText(getString(R.string.audio) + " : " + String.format("%d kbps", kbps));
					  }
				  }
						  
				  // The resolution is read from native code once, on the first tick that sees
				  // frames, and that size is also what the snapshot uses.
				  if (!resolution_updated && fps > 0) {
					  src_width = NativeGSSc.native_get_width();
					  src_height = NativeGSSc.native_get_height();
					  TextView tv = (TextView)findViewById(R.id.resolution_liveVideo);
					  tv.setText(getString(R.string.resolution) + " : " + src_width + " x " + src_height);
					  resolution_updated = true;
				  }
				  
				  // update_ptz_info comes from the 6038 thread; the label is written here because
				  // views may only be touched on the UI thread.
				  if(update_ptz_info){
					  update_ptz_info = false ;
					  checkPtzStatusAgagin = false;
					  TextView tv = (TextView)findViewById(R.id.panTiltSupport_liveVideo);
					  if (PT_ONLY == ptz_supported_level) {
						  if (1 == ptz_controllable) {
							  tv.setText(getString(R.string.pan_tilt) + " : " + getString(R.string.yes));
						  } else {
							  tv.setText(getString(R.string.pan_tilt) + " : " + getString(R.string.no));
						  }
					  } else if (PTZ_ALL == ptz_supported_level) {
						  if (1 == ptz_controllable)						  
							  tv.setText(getString(R.string.pan_tilt_zoom) + " : " + getString(R.string.yes));
						  else
							  tv.setText(getString(R.string.pan_tilt_zoom) + " : " + getString(R.string.no));
					  }
				  }
						  
				  // With a 2 s period, every third tick means the motor status is polled about
				  // every 6 s until a report clears the flag.
				  if (checkPtzStatusAgagin && (0 == (play_time_ms%3))) {
					  Log.i(_TAG, "CheckPtzStatus 3s now!");
					  checkPtzStatus();
				  }
				  prev_rendered_pics = rendered_pics;
				  video_fps.setText(String.format("%s : %d fps", getString(R.string.video), fps));
				  mHandler.postDelayed(mUpdateConnectionInfoTask, FPS_UPDATE_TIME_MS);
			  }
		  }
	  };

	/*** two-way audio: record from the mic at 8kHz and send it *****/
	private void startRecording() {  
		// Opens the microphone at 8 kHz mono 16-bit with the bufferSize prepared by the mic click
		// handler, and starts a thread that streams it to the local service. It is started only
		// from mmmHandler after the service confirms the start command.
		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,RECORDER_SAMPLERATE,  
				RECORDER_CHANNELS,RECORDER_AUDIO_ENCODING, bufferSize);  
		recorder.startRecording();  
		isRecording = true;  
		// send data to server  	
		recordingThread = new Thread(new Runnable() {  
			@Override  
			public void run() {   
				writeAudioData();  
			}  
		},"AudioRecorder Thread");  

		// writeAudioData loops while isRecording is true; stopRecording clears the flag and joins
		// this thread before releasing the recorder.
		recordingThread.start();  
	}  
	
	// send audio data function  ****/
	private void writeAudioData() {  
		// Sends microphone audio in fixed 813-byte packets. Each read takes 1600 bytes (800
		// samples, 100 ms at 8 kHz), which are encoded into 800 bytes and placed from index 11.
		// The header and end byte are written once and reused for every packet.
		byte data[] = new byte[1600];  
		byte u_data[] = new byte[800];
		DatagramSocket send_audio_sock = null;  
		int serverPort = 6037;
		// 11 header and field bytes + 800 audio bytes + the 0xFE end byte = 813.
		int pkt_len = 813 ;
		
		byte[] msg = new byte[pkt_len];
		msg[0] = (byte)0xab; msg[1] = (byte)0xcd; msg[2] = (byte)0x00; msg[3] = (byte)(pkt_len-4);
		msg[4] = (byte)0x01; msg[5] = (byte)0x90; msg[6] = (byte)0x01; msg[7] = (byte)0x01; msg[8] = (byte)0x00;
		msg[9] = (byte)0xB2; msg[10] = (byte)0x00;
		msg[812] = (byte)0xFE;
	    
		try {  
			send_audio_sock = new DatagramSocket();  
		}catch (SocketException se) {
			Log.e(_TAG, "SocketException = " + se.toString());
		}  
		
		if (null == send_audio_sock) {
			Log.e(_TAG, "send_audio_sock error");
			return;
		}
		
		InetAddress local = null ;
		try {
			// If the lookup fails, local stays null and packets are still built with it; send
			// errors are only logged.
			local = InetAddress.getByName("127.0.0.1");
		} catch (UnknownHostException uhe) {
			Log.e(_TAG, "UnknownHostException, uhe = " + uhe.toString());
		}
		
		// Reads block until the recorder delivers data, so the loop sees a cleared isRecording
		// after at most one more read.
		while(isRecording == true){  
			DatagramPacket p;
			// ERROR_INVALID_OPERATION skips the send; other negative results are not filtered.
			int read = recorder.read(data, 0, 1600);
			if (AudioRecord.ERROR_INVALID_OPERATION != read) {
				UlawEncoderInputStream.encode(data, 0, u_data, 0, 1600, 101000);
				// The same msg array is refilled each loop, safe only because send() completes
				// before the next copy.
				System.arraycopy(u_data, 0, msg, 11, 800);
				p = new DatagramPacket(msg, pkt_len, local, serverPort);
				try {
					send_audio_sock.send(p);
				} catch (IOException ie) {
					Log.e(_TAG, "IOException, ie = " + ie.toString());
				}
			}
		}  
		send_audio_sock.close();  
	}  

	/**
	 * Turns off an active camera-side recording, sending a packet with record_status already reset
	 * to 0. Then, if the microphone is open, it stops the sender thread and releases the recorder.
	 * Callable any number of times: with nothing active it does nothing.
	 */
	private void stopRecording() {  
		if(record_status == 1){
		   record_status = 0;
	       path = getFileStreamPath(cd.camId).toString();
	       new support_recording().execute(cd.camId);
		}
		
		
		// The flag must be cleared before join, otherwise join waits for a loop that never ends;
		// stop and release follow only once the thread no longer reads.
		if (null != recorder) {  
			isRecording = false;  
			try {
				recordingThread.join();
			} catch (InterruptedException e) {
				Log.e(_TAG, "InterruptedException, e = " + e.toString());
			}
			recorder.stop();  
			recorder.release();  
			recorder = null;  
			recordingThread = null;  
		}  
	}  
	
	/**
	 * Fire-and-forget two-way audio command carrying audio_command_control as one byte; the
	 * answer, if any, arrives on port 6038 and is handled by isMicControl.
	 */
	private class support_two_way extends AsyncTask<String, Void, byte[]> {
		@Override
		protected byte[] doInBackground(String...  args) {
			DatagramSocket sock = null;
			try {	
				sock = new DatagramSocket();
				sock.setSoTimeout(300);				// 300ms	
				
				// 6 header bytes + version field (3) + 0xb1 field (3) + end byte = 13, so the
				// length byte is 9.
				byte[] msg = new byte[13];
				msg[0] = (byte)0xab; msg[1] = (byte)0xcd; msg[2] = (byte)0x00; msg[3] = (byte)9; // pkt_len
				msg[4] = (byte)0x01; msg[5] = (byte)0x8e; msg[6] = (byte)0x01; msg[7] = (byte)0x01; msg[8] = (byte)0x00;
				// The low byte of audio_command_control: 1 asks the service to start, 0 to stop.
				msg[9] = (byte)0xb1; msg[10] = (byte)0x01; msg[11] = toByteArray(audio_command_control)[3];
				msg[12] = (byte)0xFE;
				
				try {						
					InetAddress local = InetAddress.getByName("127.0.0.1");
					int serverPort = 6037;
					DatagramPacket p = new DatagramPacket(msg, msg.length, local, serverPort);
					try {
						sock.send(p);
					} catch (InterruptedIOException ie) {
						
					} catch (IOException ie) {
						Log.e(_TAG, "IOException, ie = " + ie.toString());
					}
				} catch (UnknownHostException uhe) {
					Log.e(_TAG, "UnknownHostException, uhe = " + uhe.toString());
				}
			} catch (SocketException se) {
				Log.e(_TAG, "SocketException = " + se.toString());
			} finally {
				if (null != sock)
					sock.close();
			}
			return null;
		}
	}
	
	/**
	 * Sends the record_status, camera name and record path (path, set by the caller just before)
	 * for args[0]. It waits for no reply.
	 */
	private class support_recording extends AsyncTask<String, Void, byte[]> {
		@Override
		protected byte[] doInBackground(String...  args) {
			DatagramSocket sock = null;
			byte[] recordPath = EncodingUtils.getAsciiBytes(path);
			byte[] cameraName = EncodingUtils.getAsciiBytes(cd.name);
			String camid = args[0];
			int recordPath_len = recordPath.length ;
			int camera_name_len = cameraName.length ;
			try {	
				byte[] camid_array = EncodingUtils.getAsciiBytes(camid); //0a
				sock = new DatagramSocket();
				sock.setSoTimeout(300);				// 300ms					
				// Example with a 4-byte name and 30-byte path: 6 + 3 + 12 + 3 (record flag) + 7
				// (name field) + 33 (path field) + 1 = 65 = 31 + 4 + 30.
				int pkt_len = 31 + recordPath_len + camera_name_len ; 
				byte[] msg = new byte[pkt_len];
				msg[0] = (byte)0xab; msg[1] = (byte)0xcd; msg[2] = (byte)0x00; msg[3] = (byte)(pkt_len-4); // pkt_len
				msg[4] = (byte)0x01; msg[5] = (byte)0x39; msg[6] = (byte)0x01; msg[7] = (byte)0x01; msg[8] = (byte)0x00;
				msg[9] = (byte)0x02; msg[10] = (byte)0x0a; msg[11] = camid_array[0]; msg[12] = camid_array[1]; msg[13] = camid_array[2]; msg[14] = camid_array[3]; msg[15] = camid_array[4]; msg[16] = camid_array[5]; msg[17] = camid_array[6]; msg[18] = camid_array[7]; msg[19] = camid_array[8] ;
				// Field type 20 carries record_status as one byte; the name field that follows
				// counts its trailing zero.
				msg[20] = (byte)0x00; msg[21] = (byte)20; msg[22] = (byte)0x01; msg[23] = toByteArray(record_status)[3]; msg[24] = (byte)0xB0; msg[25] = (byte)(cameraName.length + 1);
				for (int i = 0; i < cameraName.length; i++)
					msg[26+i] = cameraName[i];
				msg[26+camera_name_len] = (byte)0x00;
				msg[27+camera_name_len] = (byte)0x44; msg[28+camera_name_len] = (byte)(recordPath.length + 1);																						
				for (int i = 0; i < recordPath.length; i++)
					msg[29+camera_name_len+i] = recordPath[i];						
				msg[29+recordPath_len+camera_name_len] = (byte)0x00;
				msg[30+recordPath_len+camera_name_len] = (byte)0xFE;  			    		    
				try {						
					InetAddress local = InetAddress.getByName("127.0.0.1");
					int serverPort = 6037;
					DatagramPacket p = new DatagramPacket(msg, pkt_len, local, serverPort);
					try {
						sock.send(p);
					} catch (InterruptedIOException ie) {
						
					} catch (IOException ie) {
						Log.e(_TAG, "IOException, ie = " + ie.toString());
					}
				} catch (UnknownHostException uhe) {
					Log.e(_TAG, "UnknownHostException, uhe = " + uhe.toString());
				}
			} catch (SocketException se) {
				Log.e(_TAG, "SocketException = " + se.toString());
			} finally {
				if (null != sock)
					sock.close();
			}       
			return null;
		}
	}
	

	/**
	 * Asks the local service to play the camera and shows a progress dialog whose text follows the
	 * 0xe0-0xe2 status messages relayed from the 6038 thread. onPostExecute either starts
	 * rendering and audio or maps the failure reason to an error dialog and result code.
	 */
	private class SetupConnectionTask extends AsyncTask<CameraData, String, byte[]> {
		private final ProgressDialog dialog = new ProgressDialog(LiveVideoActivity.this);
		/**
		 * Set by the dialog's Cancel button or by back; a late reply is then ignored.
		 */
		boolean cancelled = false;
		
		@Override
		protected void onPreExecute() {
			// Created here so the 6038 listener can post handshake progress; 0xf2 marks disconnect
			// and stops every loop through end.
			mmHandler = new Handler() {
		          public void handleMessage(Message msg) {
		        	  switch (msg.what) {
		        	  case 0xe0:
		        		  dialog.setMessage(getString(R.string.lvideo_handshaking));
		        		  break;
		        	  case 0xe1:
		        		  dialog.setMessage(getString(R.string.lvideo_handshaking2));
		        		  break;
					  case 0xe2:
						  dialog.setMessage(getString(R.string.disconnect));
						  break;
		        	  case 0xf2:
		        		  dialog.setMessage(getString(R.string.disconnect));
		        		  dialog_close = true ;
		        		  end = true;
		        		  break;
		        	  }
		        	  super.handleMessage(msg);
		          }
			};
			// After onPause the dialog is not shown, which also makes onPostExecute return early
			// because it checks isShowing.
			if(!dialog_close){
		 		dialog.show();
		 	}
		 	else{
		 		dialog.dismiss();
		 	}
		 	dialog.setMessage(getString(R.string.lvideo_locating));
		 	// Cancel ends the loops and finishes without sending a stop request.
		 	dialog.setButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {  
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	cancelled = true;
	            	end = true ;
	        		finish();
	            }  
		 	});
		 	dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					boolean retval=true;

					// Only the first back event counts; the listener returns true to swallow it,
					// and repeats and other keys fall through.
					if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
						Log.d("xxxx","recvd keycode_back, ignore it!");
						cancelled = true;
						dialog.dismiss();
						end = true ;
						finish();
					}					
					else
						retval = false;

					return retval; 
				}
		 	});
		}
		
		/**
		 * Returns the raw play reply or null after the 50 s timeout or a socket error. The long
		 * timeout covers the service locating and handshaking with the camera while the dialog
		 * shows progress.
		 */
		@Override
		protected byte[] doInBackground(CameraData... args) {
			DatagramSocket sock = null;
			CameraData cd = args[0];
	        try {	
	            sock = new DatagramSocket();
	            sock.setSoTimeout(50000);				// 50s	
	            byte[] camid_array = EncodingUtils.getAsciiBytes(cd.camId); //0a
	            byte[] passwd_array = EncodingUtils.getAsciiBytes(cd.password);
	            // The character count is used as the byte count, which matches only for ASCII
	            // passwords.
	            int passwd_len = cd.password.length();
	            // 6 header + 3 version field + 12 camId field + (3 + passwd_len) password field +
	            // 3 option field + 1 end byte = 28 + passwd_len.
	            int pkt_len = 28 + passwd_len;
	            byte[] msg = new byte[pkt_len];
	            msg[0] = (byte)0xab; msg[1] = (byte)0xcd; msg[2] = (byte)0x00; msg[3] = (byte)(pkt_len-4);
	            msg[4] = (byte)0x01; msg[5] = (byte)0x03; msg[6] = (byte)0x01; msg[7] = (byte)0x01; msg[8] = (byte)0x00;
	            msg[9] = (byte)0x02; msg[10] = (byte)0x0a; msg[11] = camid_array[0]; msg[12] = camid_array[1]; msg[13] = camid_array[2]; msg[14] = camid_array[3]; msg[15] = camid_array[4]; msg[16] = camid_array[5]; msg[17] = camid_array[6]; msg[18] = camid_array[7]; msg[19] = camid_array[8] ;
	            // Password field type 0x03; its length counts the trailing zero written after the
	            // loop.
	            msg[20] = (byte)0x00; msg[21] = (byte)0x03; msg[22] = (byte)(passwd_len + 1);
	            int i, j;
	            for (i = 0, j = 23; i < passwd_len; i++, j++)
	            	msg[j] = passwd_array[i];
	            msg[j+0] = (byte)0x00; msg[j+1] = (byte)0xd1;
	            msg[j+2] = (byte)0x01; 	//size of d1
	            // The 0xd1 option byte is 1 for streamingType 0 and 0 otherwise.
	            if (0 == cd.streamingType)
	            	msg[j+3] = (byte)1;
	            else
	            	msg[j+3] = (byte)0;		// GSS_VARBIND_D1_AV_OPTION
	            msg[j+4] = (byte)0xfe;
	            DatagramPacket rxPkt;
	            try {	            	
	            	InetAddress local = InetAddress.getByName("127.0.0.1");
	            	int serverPort = 6037;
	            	DatagramPacket p = new DatagramPacket(msg, pkt_len, local, serverPort);
	            	try {
	            		sock.send(p);
	            		// receive the reply
	            		byte[] h = new byte[1514];
	            		rxPkt = new DatagramPacket(h, h.length);
	            		// Blocks the background thread until the reply or the timeout; the 6038
	            		// listener keeps relaying progress meanwhile.
	            		sock.receive(rxPkt);
						sock.close();
						Log.i(_TAG, "Recv play reply!");
	            		return h;
	            	} catch (InterruptedIOException ie) {
	            		Log.i(_TAG, "sock.receive timeout!!!");
						sock.close();
						return null;
	            	} catch (IOException ie) {
	            		Log.e(_TAG, "IOException, ie = " + ie.toString());
	            	}
	            } catch (UnknownHostException uhe) {
	            	Log.e(_TAG, "UnknownHostException, uhe = " + uhe.toString());
	            }
	        } catch (SocketException se) {
	        	Log.e(_TAG, "SocketException = " + se.toString());
	        } finally {	        	
	        	if (sock != null)
	        		sock.close();
	        } 
			return null;
		}
		
		@Override
		protected void onPostExecute(byte[] rxMsg) {
			// A reply for an older session, or one that arrives after cancel, is dropped; end
			// stops this instance's loops.
			if (current_sessionID != sessionID || cancelled ) {
			end = true ;
			dialog.setMessage(getString(R.string.lvideo_loadingVideo));
			return;
			}
			if (dialog.isShowing()) {	
				dialog.dismiss();
			} else
				return;
			
			// A null reply creates the connection-failed dialog only once, since md is reused if
			// already set.
			if (null == rxMsg) {
				if (md == null) {
					md = new MsgDialog(LiveVideoActivity.this,
							R.string.error, R.string.lvideo_connection_failed, 
							false,
							R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									end = true ;
	        							finish();
								}
							});
    					md.Show();
				}
			} else {
				// parse return message
				int failedReason = parsePlayReply(rxMsg);
				if (0 == failedReason) {
					// play successfully!
					Log.i(_TAG, "MODELID == " + modelID);
					// A camera without a stored model takes the one from the reply.
					if (cd.model_id <= 0)
						cd.model_id = modelID;
					start_rendering = true;
					Log.i(_TAG, "Streaming type === " + cd.streamingType);
					
					audioStatus = (TextView)findViewById(R.id.audioSupport_liveVideo);
					// Three outcomes: streamingType 1, or one of the listed model ids, or
					// support_speaker == 1 all set state 0 and start playback once. Anything else
					// sets -1, which keeps the "not supported" label.
					if (1 == cd.streamingType) {							
						audio_supported_state = 0;
						if(!still_open_6666)
							startAudioPlayback();
					} else {						
						// Cameras with these model ids play audio even when streamingType says
						// otherwise, and streamingType is rewritten to 0.
						if( cd.model_id == 101 || cd.model_id == 102 || cd.model_id == 26  || cd.model_id == 25  || cd.model_id == 24 || 
							cd.model_id == 23  || cd.model_id == 132 || cd.model_id == 131 || cd.model_id == 142 || cd.model_id == 141 )
						{
							audio_supported_state = 0;
							cd.streamingType = 0 ;
							if(!still_open_6666)
								startAudioPlayback();
						}
						else{
							if (cd.support_speaker == 1){
								audio_supported_state = 0;
								cd.streamingType = 0 ;
								if(!still_open_6666)
									startAudioPlayback();
							}
							else
								audio_supported_state = -1;
						}				 								 
					}
					
					// Reported to the caller as success when the activity finishes.
					resultCode = 1;
					video_fps = (TextView)findViewById(R.id.videoFps_liveVideo);    				        

					//set the PTZ or audio status after 1s.
					mHandler.removeCallbacks(mUpdateConnectionInfoTask);
					// The first statistics tick comes after 1 s; later ones use the 2 s period.
					mHandler.postDelayed(mUpdateConnectionInfoTask, 1000);
				} else {
					int errId;	
					// Example: a reply whose response code is non-zero and that has no 0x0a field
					// leaves failedReason at 1, so it shows the password error with result -2.
					// Reasons 15 and 27 share one message.
					switch (failedReason) {
					case 1:
						errId = R.string.lvideo_password_error;
						resultCode = -2;
						break;
					case 2:
						errId = R.string.lvideo_user_full;
						resultCode = -4;
						break;
					case 3:
						errId = R.string.lvideo_camera_offline;
						resultCode = -3;
						break;
					case 7:
						errId = R.string.lvideo_reject;
						resultCode = -5;
						break;
					case 15:
						errId = R.string.lvideo_access_denied;
						resultCode = -6;
						break;
					case 27:
						errId = R.string.lvideo_access_denied;
						resultCode = -6;
						break;
					default:
						errId = R.string.lvideo_connection_failed;
						resultCode = -1;
						break;
					}
					Log.e(_TAG, "Faield reason = " + failedReason + ". errId = " + errId);
					md = new MsgDialog(LiveVideoActivity.this,
							R.string.error, errId,
							false,
							R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									end = true ;
									setResult(resultCode, new Intent().putExtra("CameraData", cd).putExtra("width", src_width).putExtra("height", src_height));
									 finish();	
								}
							});
					md.Show();
				}		
			}
		}
	}
	
	/**
	 * Sends one optical zoom command with the OpticalZoom byte (the pinch handler uses 1 for in
	 * and 0 for out) and does not wait for an answer.
	 */
	void panTiltZoomCamear(int OpticalZoom) {
		DatagramSocket sock = null;
        try {	
            sock = new DatagramSocket();		
            int pkt_len = 16;
            byte[] msg = new byte[pkt_len];
            msg[0] = (byte)0xab; msg[1] = (byte)0xcd; msg[2] = (byte)0; msg[3] = (byte)(pkt_len-4);
            msg[4] = (byte)0x01; msg[5] = (byte)0x21; msg[6] = (byte)0x01; msg[7] = (byte)0x01; msg[8] = (byte)0x00;
            // Field 0x32 holds a fixed 0x09, field 0x52 the zoom byte; 6 + 3 + 3 + 3 + 1 = 16
            // bytes.
            msg[9] = (byte)0x32; msg[10] = (byte)0x01; msg[11] = (byte)0x09; msg[12] = (byte)0x52; msg[13] = (byte)0x01; msg[14] = (byte)OpticalZoom;
            msg[15] = (byte)0xfe;
            try {
            	InetAddress local = InetAddress.getByName("127.0.0.1");
            	int serverPort = 6037;
            	DatagramPacket p = new DatagramPacket(msg, pkt_len, local, serverPort);
            	try {
            		sock.send(p);
            	} catch (IOException ie) {
					Log.e(_TAG, "IOException, ie = " + ie.toString());
				}
            } catch (UnknownHostException uhe) {
            	Log.e(_TAG, "UnknownHostException, uhe = " + uhe.toString());
            }
        } catch (SocketException se) {
        	Log.e(_TAG, "SocketException = " + se.toString());
        } finally {	        	
        	if (sock != null)
        		sock.close();
        }		
	}
	
	/**
	 * Sends one pan/tilt command: field 0x29 carries direction (6-9 from the gesture code) and
	 * 0x2a the speed 0-2. It does not wait for an answer.
	 */
	void panTiltCamear(int direction, int speed) {
		DatagramSocket sock = null;
        try {	
            sock = new DatagramSocket();		
            int pkt_len = 16;
            byte[] msg = new byte[pkt_len];
            msg[0] = (byte)0xab; msg[1] = (byte)0xcd; msg[2] = (byte)0; msg[3] = (byte)(pkt_len-4);
            msg[4] = (byte)0x01; msg[5] = (byte)0x20; msg[6] = (byte)0x01; msg[7] = (byte)0x01; msg[8] = (byte)0x00;
            msg[9] = (byte)0x29; msg[10] = (byte)0x01; msg[11] = (byte)direction; msg[12] = (byte)0x2a; msg[13] = (byte)0x01; msg[14] = (byte)speed;
            msg[15] = (byte)0xfe;
            try {
            	InetAddress local = InetAddress.getByName("127.0.0.1");
            	int serverPort = 6037;
            	DatagramPacket p = new DatagramPacket(msg, pkt_len, local, serverPort);
            	try {
            		sock.send(p);
            		Log.i(_TAG, String.format("Moving motor request sent! direction = %d, speed = %d", direction, speed));
            	} catch (IOException ie) {
					Log.e(_TAG, "IOException, ie = " + ie.toString());
				}
            } catch (UnknownHostException uhe) {
            	Log.e(_TAG, "UnknownHostException, uhe = " + uhe.toString());
            }
        } catch (SocketException se) {
        	Log.e(_TAG, "SocketException = " + se.toString());
        } finally {	        	
        	if (sock != null)
        		sock.close();
        }		
	}
	
	/**
	 * Levels returned by PTZSupportedLevel; -1 (unknown model) is below all of them.
	 */
	static final int PTZ_NONE = 0;
	static final int PT_ONLY = 1;
	static final int PTZ_ALL = 2;

	/**
	 * Maps modelID to a PTZ level: -1 when the model is still unknown, PT_ONLY or PTZ_ALL for the
	 * listed ids, otherwise PTZ_NONE.
	 */
	int PTZSupportedLevel() {
		int supported_level = -1;
		switch (modelID) {
		case -1:
			supported_level = -1;
			break;
		case 5:
		case 6:
		case 25:
		case 26:
		case 131:
		case 132:
			supported_level = PT_ONLY;
			break;
		case 7:
		case 10:
		case 11:
		case 12:
			supported_level = PTZ_ALL;
			break;
		default:
			supported_level = PTZ_NONE;
			break;
		}
		return supported_level;
	}
	
	/**
	 * Sends a 10-byte status query with only the version field; the answer comes on port 6038 and
	 * is parsed by isMotorControllable.
	 */
	void checkPtzStatus() {
		DatagramSocket sock = null;
        try {	
            sock = new DatagramSocket();		
            int pkt_len = 10;
            byte[] msg = new byte[pkt_len];
            msg[0] = (byte)0xab; msg[1] = (byte)0xcd; msg[2] = (byte)0; msg[3] = (byte)(pkt_len-4);
            msg[4] = (byte)0x01; msg[5] = (byte)0x56; msg[6] = (byte)0x01; msg[7] = (byte)0x01; msg[8] = (byte)0x00;
            msg[9] = (byte)0xfe;
            try {
            	InetAddress local = InetAddress.getByName("127.0.0.1");
            	int serverPort = 6037;
            	DatagramPacket p = new DatagramPacket(msg, pkt_len, local, serverPort);
            	try {
            		sock.send(p);
            		Log.i(_TAG, "checkPtzStatus sent!");
            	} catch (IOException ie) {
					Log.e(_TAG, "IOException, ie = " + ie.toString());
				}
            } catch (UnknownHostException uhe) {
            	Log.e(_TAG, "UnknownHostException, uhe = " + uhe.toString());
            }
        } catch (SocketException se) {
        	Log.e(_TAG, "SocketException = " + se.toString());
        } finally {	        	
        	if (sock != null)
        		sock.close();
        }		
	}
	
	/**
	 * Parses the play reply the same way as RegisterPushTask.parseReply, but expects type 0x4. On
	 * success it also records the model id, and for a PTZ-capable model it starts the periodic
	 * motor status query.
	 */
	int parsePlayReply(byte[] pkt) {
		// Stays 1 when a failed reply carries no 0x0a field, so onPostExecute then shows the
		// password error.
		int failedReason = 1;
		
		if (0xab != Utility.toUnsigned(pkt[0]) || 0xcd != Utility.toUnsigned(pkt[1])) {
			Log.e(_TAG, String.format("magic id incorrect, pkt[0] = 0x%x, pkt[1] = 0x%x", pkt[0], pkt[1]));
			failedReason = -1;
		} else if (1 != pkt[4]) {
			Log.e(_TAG, String.format("message format version %d incorrect", pkt[4]));
			failedReason = -2;
		} else {
			int rep_op = Utility.toUnsigned(pkt[5]);
			if (0x4 != rep_op) {
				Log.e(_TAG, String.format("message type %d isn\'t GSS_MSG_PLAY_REP(%d)", pkt[5], 0x4));	
				failedReason = -3;
			} else {
				int responseCode = 1;
				int model_id = -1;
				// check response code
				int dataLen = (Utility.toUnsigned(pkt[2])<<8) + Utility.toUnsigned(pkt[3]);
				// Index 6 is the first field after the magic, length, version and type bytes.
				int i = 6;	// start from idx=6
				while (i < dataLen && i + 2 < pkt.length) {
					switch (pkt[i]) {
					case 0x01:	// msg_version
						break;
					case 0x09:	// response code
						responseCode = pkt[i+2];
						break;
					case 0x0a:	// GSS_VARBIND_FAILED_REASON
						failedReason = pkt[i+2];
						break;
					case 0x28:	// model_id
						model_id = pkt[i+2];
						break;
					default:
						Log.e(_TAG, String.format("unknown variable 0x%x", pkt[i]));
						break;
					}
					i += 2 + Utility.toUnsigned(pkt[i+1]);
				}
				
				Log.d(_TAG, "Parse done!");
				// Success depends only on a response code field of 0; without that field the reply
				// counts as failed.
				if (0 == responseCode) {
					// success!
					failedReason = 0;
					// A model id of 0 or less leaves modelID unchanged; the value is read as a
					// signed byte, so ids above 127 come out negative here.
					if (model_id > 0) {
						modelID = model_id;
						if (PTZSupportedLevel() > PTZ_NONE)
							checkPtzStatusAgagin = true;
					}
					Log.i(_TAG, String.format("Play success! model_id = %d", modelID));
				} else {
					// error happened
					Log.e(_TAG, String.format("responseCode = %d, failedReason = %d", responseCode, failedReason));
				}
			}			
		}
		return failedReason;
	}

	/**
	 * Parses a motor status packet from the 6038 thread. The first report sets ptz_controllable
	 * and raises update_ptz_info for the statistics task. For type 0x57 the controllable value is
	 * sent offset by one. Returns the parsed controllable value, or 0 for type 0x57.
	 */
	int isMotorControllable(byte[] pkt, int msg_type) {
		int controllable = -1, model_id = -1, moving_speed = 0;
		// Reset on every packet, so a packet without the 0x48 field counts as not enabled.
		rs485_enabled = -1;
		int i;
		int dataLen = (Utility.toUnsigned(pkt[2])<<8) + Utility.toUnsigned(pkt[3]);
		// Same field walk as the reply parsers, written as a for loop.
		for (i = 6; i < dataLen && i + 2 < pkt.length; i += 2 + Utility.toUnsigned(pkt[i+1])) {
			switch (pkt[i]) {
			case 0x01:	// msg_version
				break;
			case 0x28:	// model_id
				model_id = Utility.toUnsigned(pkt[i+2]);
				break;
			case 0x2a:	// moving speed
				moving_speed = pkt[i+2];
				break;
			case 0x2b:	// is motor controllable
				controllable = pkt[i+2];
				break;
			case 0x48:
				rs485_enabled = pkt[i+2];
				break;
			default:
				Log.e(_TAG, String.format("unknown variable 0x%x", pkt[i]));
				break;
			}
		}
		if (0x57 == msg_type) {
			if (ptz_controllable < 0 && controllable > 0) {
				// Example: a value of 2 in a 0x57 packet becomes 1 (controllable) and 1 becomes 0;
				// 0 or less is ignored.
				ptz_controllable = controllable - 1;
				ptz_supported_level = PTZSupportedLevel();
				update_ptz_info = true;
			}
			return 0;
		} else {
			Log.d(_TAG, String.format("isMotorControllable Parse done. controllable = %d, model_id = %d, moving_speed = %d",
							controllable, model_id, moving_speed));
			// Here the model id is read unsigned, unlike in parsePlayReply.
			if (model_id > 0) {
				if (modelID <= 0)
					modelID = model_id;		
				ptz_supported_level = PTZSupportedLevel();
				if (PTZ_ALL == ptz_supported_level) {
					// For PTZ_ALL models, a disabled or missing 0x48 flag forces the report to
					// "not controllable" before it is stored.
					if (rs485_enabled <= 0) controllable = 0;
					update_ptz_info = true;
				}
			}
			if (ptz_controllable < 0 && controllable >= 0) {
				ptz_controllable = controllable;
				update_ptz_info = true;
			}
		}
		return controllable;
	}
	
	/**
	 * Parses a two-way audio answer and forwards each 0xb1 value to mmmHandler, so the mic starts
	 * or stops on the UI thread. Returns the last value seen, or -1 if none.
	 */
	int isMicControl(byte[] pkt, int msg_type) {
		int i, audio_command = -1;
		int dataLen = (Utility.toUnsigned(pkt[2])<<8) + Utility.toUnsigned(pkt[3]);
		for (i = 6; i < dataLen && i + 2 < pkt.length; i += 2 + Utility.toUnsigned(pkt[i+1])) {
			switch (pkt[i]) {
			case (byte)0xb1:
				// audio_command 
				audio_command = pkt[i+2];
				Message msg = mmmHandler.obtainMessage();
				msg.what = audio_command;
				msg.sendToTarget();
				break;
			default:
				Log.e(_TAG, String.format("unknown variable 0x%x", pkt[i]));
				break;
			}	
		}
		return audio_command;
	}

	/**
	 * Splits an int into four bytes, most significant first; for example 258 gives {0, 0, 1, 2}.
	 * The shift is arithmetic, so -1 gives four 0xff bytes.
	 */
	public byte[] toByteArray(int number) {
		int temp = number;
		byte[] ba = new byte[4];
		// big-endian: most significant byte first
		for (int i = 3; i > -1; i--) {
			ba[i] = (byte)(temp & 0xff);
			temp >>= 8;
		}
		return ba;
	}

	ImageView iv, iv2;

	/**
	 * Period of the statistics task; fps and kbps are divided by it.
	 */
	static final int FPS_UPDATE_TIME = 2;						// 2 seconds
	static final int FPS_UPDATE_TIME_MS = (FPS_UPDATE_TIME*1000);	// in ms
	
	/**
	 * Opens the database, starts the 6038 listener, lays out the view for the current orientation
	 * and wires all buttons. It then either starts the play request or, if the stop button was
	 * left on, shows the stream as off without connecting.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		 // The push status extra is read only after a push message has been received.
		 if(MessageReceivedActivity.CamID_message != null)
			 push_play_status = (String)getIntent().getExtras().getSerializable("push_status");
		 
		Log.i(_TAG,"onCreate");
		// The table definition arrays above are handed to the helper here, before any update can
		// use dbHelper.
		dbHelper = new MySQLiteOpenHelper(this,
				DATABASE_FILE_NAME,
				null,
				version,
				tables,
				fieldNames,
				fieldTypes
				);
		
		if(CameraList.view_forward == 1) {
			if (push_play_status != null) {
				int playvideo = CameraList.playvideo;
			}
		}
		else{
			Log.i(_TAG,"in background play");
		}
		
		
		//new Thread to listen the udp 6038 
		new Thread() {
			// Listens on local UDP port 6038 until end is set and dispatches by the type byte at
			// index 5. Motor status goes to isMotorControllable, audio answers to isMicControl,
			// disconnect to mHandler and connection progress to mmHandler.
			public void run() {
				DatagramSocket socket = null;
				Message msg = null;
				try {
					Log.i(_TAG, "Thread listen on 6038 start!");
					socket = new DatagramSocket(6038);
					byte[] buf = new byte[1514];
					DatagramPacket packet = new DatagramPacket(buf, buf.length);
					// The 100 ms timeout lets the loop check end regularly; timeouts are swallowed
					// below, while any other exception ends the thread and closes the socket.
					socket.setSoTimeout(100);			// 100ms for receive timeout	
					
					while(!end) {
						try {
							socket.receive(packet);
							int msg_type = Utility.toUnsigned(buf[5]);
							Log.d(_TAG, String.format("msg_type = 0x%x", msg_type));
								// The parsers run on this thread and only set fields or post
								// messages; all view changes happen in the Handlers.
								switch(msg_type) {
								case 0x1f:
								case 0x3e:
								case 0x57:
									isMotorControllable(buf, msg_type);
									break;
								case 0x8f:
									Log.d(_TAG, String.format("mic______msg_type = 0x%x", msg_type));
									isMicControl(buf, msg_type);
									break;
								// Disconnect goes to mHandler, which shows the disconnected
								// dialog.
								case 0xf2:
									msg = mHandler.obtainMessage();//disconnect
									msg.what = msg_type;
									msg.sendToTarget();
									break;
								// Progress messages go to the Handler that SetupConnectionTask
								// creates in onPreExecute.
								case 0xe0:
								case 0xe1:
								case 0xe2:
								case 0xe4:
									msg = mmHandler.obtainMessage();
									msg.what = msg_type;
									msg.sendToTarget();
									Log.d(_TAG, String.format("ss______msg_type = 0x%x", msg_type));
									break;
								default:
									break;
								}
						} catch (InterruptedIOException ie){

						}
					}
				} catch (Exception e) {
					Log.e(_TAG, "S: Error: " + e);
				} finally {
					if (socket != null)
						socket.close();
					Log.i(_TAG, "Thread listen on 6038 ended!");
				}
			}
		}.start();
		
		titleBarHeight = CameraList.statusBarHeight;
		// Taking a new session number makes any play reply still pending for an earlier instance
		// be ignored.
		current_sessionID = ++sessionID;		
		MCamView.skip_check_network = true;
		super.onCreate(savedInstanceState);
		// Keeps the screen on and lets the activity show over the lock screen and wake the
		// display.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON, WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		//for screen rotate
 		Display display = getWindowManager().getDefaultDisplay();
		// Initial surface size until onSurfaceChanged reports the real one.
		current_width = display.getWidth();
		current_height = display.getHeight();
		setContentView(R.layout.live_video); 

		//for live_video buttons
		landspacebutton = (RelativeLayout)findViewById(R.id.landbuttonlayout);
		tab_host = (RelativeLayout)findViewById(R.id.tab_button); 
		portaitbutton = (LinearLayout)findViewById(R.id.snapshotRecordingLayout);
		mRenderer = new VideoRenderer();
		mGLView = (GLSurfaceView)findViewById(R.id.myCustomSurface);
		// setRenderer starts the GL thread, which calls VideoRenderer from then on.
		mGLView.setRenderer(mRenderer);

		//for touch gestures
		gestureDetector = new GestureDetector(new MyGestureDetector());

		//for push notification
		cd = (CameraData)getIntent().getExtras().getSerializable("CameraData");
		// cd must be present in the extras; every later step reads it.
		Admin_data[0] = cd.save_account ;
		Admin_data[1] = cd.save_password ;
		check_push    = cd.push_event ;
		Log.i(_TAG,"check_push   ===="+check_push) ;
		Log.i(_TAG,"stop_button_status = " + cd.stop_button_status);	
		
		title = String.format("%s / %s", cd.name, cd.camId);
		setTitle(title);
		//for screen rotate
		if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
            // In landscape the portrait row and tab bar are hidden and the overlay buttons shown;
            // onConfigurationChanged repeats this switch on rotation.
            landspacebutton = (RelativeLayout)findViewById(R.id.landbuttonlayout);
			portaitbutton = (LinearLayout)findViewById(R.id.snapshotRecordingLayout);
			buttonlayout = (LinearLayout)findViewById(R.id.buttonlayout);
			tab_host = (RelativeLayout)findViewById(R.id.tab_button);
			
			portaitbutton.setVisibility(View.INVISIBLE);
			landspacebutton.setVisibility(View.VISIBLE);
			buttonlayout.setVisibility(View.GONE);
			tab_host.setVisibility(View.GONE);

        } else {
        	portaitbutton.setVisibility(View.VISIBLE);
			landspacebutton.setVisibility(View.INVISIBLE);
			tab_host.setVisibility(View.VISIBLE);
        }

		TextView camname = (TextView)findViewById(R.id.camname);
		camname.setText(cd.name);

		
		TextView tv = (TextView)findViewById(R.id.videoFps_liveVideo);
		tv.setText(getString(R.string.video) + " : " + 0 + " fps");
		video_fps = tv;
		
		tv = (TextView)findViewById(R.id.audioSupport_liveVideo);
		tv.setText(getString(R.string.audio) + " : " + getString(R.string.lvideo_not_supported));

		tv = (TextView)findViewById(R.id.panTiltSupport_liveVideo);
		tv.setText(getString(R.string.pan_tilt) + " : " + getString(R.string.lvideo_not_supported));
		
		tv = (TextView)findViewById(R.id.resolution_liveVideo);
		tv.setText(getString(R.string.resolution) + " : " );	// + width x height
		
		//for SnapShot
		external_storage_available = Utility.isExternalStorageAvailable();
		// Snapshots go to DCIM/<app name>/<camera name>/ on external storage, created up front;
		// without storage the snapshot buttons only show a toast.
		if (external_storage_available) {
			StringBuilder sb = new StringBuilder();
			// create snapshot directory if not existing
			sb.append(Environment.getExternalStorageDirectory().getPath()).append("/DCIM/").append(MCamView.app_name).append("/").append(cd.name).append("/");
			snapshotPath = sb.toString();
			File f = new File(snapshotPath);
			f.mkdirs();
		}

		disconnect = (Button)findViewById(R.id.disconnect);
		disconnect.setText(R.string.schedule_schedule_back);
		// Ends the session in order: stop two-way audio if on, stop recording, set end, set the
		// result, then send the stop request and finish.
		disconnect.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// stop two-way audio when it is on
				if (button_status == 0){
					audio_command_control = 0 ; 
					new support_two_way().execute(cd.camId);
				}
				disconnect.setPressed(true);
				stopRecording();
				end = true;
				bundle = new Bundle();
				intent = new Intent();
				bundle.putSerializable("CameraData", cd);
				bundle.putSerializable("width", src_width);
				bundle.putSerializable("height", src_height);
				intent.putExtras(bundle);
				setResult(resultCode, intent);
				stopConnection();
				finish();
				
				if(push_play_status != null  && push_play_status.equals("open") )
					Log.e(_TAG,"Screen turns ON!");
			}
		});
		
		back_home = (Button)findViewById(R.id.back_home_button);
		// Same sequence as the disconnect button, except that end is not set here; stopConnection
		// ends native playback and finishes.
		back_home.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (button_status == 0){
					audio_command_control = 0 ; 
					new support_two_way().execute(cd.camId);
				}
				back_home.setPressed(true);
				stopRecording();
				bundle = new Bundle();
				intent = new Intent();
				bundle.putSerializable("CameraData", cd);
				bundle.putSerializable("width", src_width);
				bundle.putSerializable("height", src_height);
				intent.putExtras(bundle);
				setResult(resultCode, intent);
				stopConnection();
				finish();
				
				if(push_play_status != null  && push_play_status.equals("open"))
					Log.e(_TAG,"Screen turns ON!");
			}
		});
		
		home2 = (ImageView)findViewById(R.id.home2);
		// Same sequence as back_home, using the landscape home icon.
		home2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (button_status == 0){
					audio_command_control = 0 ; 
					new support_two_way().execute(cd.camId);
				}
				back_home.setPressed(true);
				stopRecording();
				bundle = new Bundle();
				intent = new Intent();
				bundle.putSerializable("CameraData", cd);
				bundle.putSerializable("width", src_width);
				bundle.putSerializable("height", src_height);
				intent.putExtras(bundle);
				setResult(resultCode, intent);
				stopConnection();
				finish();
				
				if(push_play_status != null  && push_play_status.equals("open"))
					Log.e(_TAG,"Screen turns ON!");
			}
		});
		
		// toggles the video stream off and on
		kill_video = (Button)findViewById(R.id.kill_video_button);
		// Power toggle. Off: marks stop_button_status, blanks rendering, sends stop and
		// re-registers push with trigger 0. On: rebuilds native GL, plays again and restores the
		// trigger.
		kill_video.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(kill_video_push){
					kill_video.setBackgroundDrawable(getResources().getDrawable(R.drawable.power_red)) ;
					cd.stop_button_status = 1 ;
					// pause_video must be true before stopConnection runs, otherwise
					// stopConnection would end native playback and finish the activity.
					pause_video = true ;
					kill_video_push = false ;
					check_push = 0 ;
					
					audioPlayStarted = false ;
					stopConnection();
					new RegisterPushTask().execute(cd.camId);
				}else{
					kill_video.setBackgroundDrawable(getResources().getDrawable(R.drawable.power_green)) ;
					// The native GL state is rebuilt by hand because the surface itself is not
					// recreated when the stream restarts.
					NativeGSSc.native_gl_create();
					NativeGSSc.native_gl_reInit();
					rendered_pics = 0;
					cd.stop_button_status = 0 ;
					pause_video = false ;
					check_push = cd.push_event ;
					new SetupConnectionTask().execute(cd);
					kill_video_push = true ;
					new RegisterPushTask().execute(cd.camId);
				}
			}
		});
		
		// Snapshot button; works only while the stream is on and names the file with the current
		// time via MCamView.sdf.
		iv = (ImageView)findViewById(R.id.snapshot_liveVideo);
		iv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(cd.stop_button_status == 0){
					if (external_storage_available == false) {
						Toast.makeText(LiveVideoActivity.this, getString(R.string.please_insert_an_sd_card), Toast.LENGTH_SHORT).show();
					} else {	
	
						String currentTimeString = MCamView.sdf.format(new Date());
						String snapshotFileName = snapshotPath + currentTimeString + ".png";
	
						Log.i(_TAG, "snapshotFileName = " + snapshotFileName);
						// Any non-zero result means nothing was saved, so no toast and no media
						// scan.
						if (0 != takeSnapshot(snapshotFileName, 0, 0, Bitmap.CompressFormat.PNG, 100))
							return; // nothing was saved
						Toast.makeText(LiveVideoActivity.this, getString(R.string.lvideo_snapshot_saved), Toast.LENGTH_SHORT).show();
						// Tell the media scanner about the new file so that it is
						// immediately available to the user.
						new MediaScannerNotifier(LiveVideoActivity.this, snapshotFileName, null);
					}
				}
			}
		});
		
		irecord = (ImageView)findViewById(R.id.recording_normal);
		// Toggles camera-side recording and sends the new record_status with the app's file path
		// for this camera id; ignored while the stream is off.
		irecord.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(cd.stop_button_status == 0){
					if(record_status == 0){
						irecord.setImageDrawable(getResources().getDrawable(R.drawable.icon_recording_selected));
						irecord2.setImageDrawable(getResources().getDrawable(R.drawable.icon_recording_selected_l));
						record_status = 1;
						Toast.makeText(LiveVideoActivity.this, getString(R.string.schedule_disable_record), Toast.LENGTH_SHORT).show();
					}else{
						irecord.setImageDrawable(getResources().getDrawable(R.drawable.ic_recording));
						irecord2.setImageDrawable(getResources().getDrawable(R.drawable.ic_recording_l));
						record_status = 0;
						Toast.makeText(LiveVideoActivity.this, getString(R.string.schedule_stop_record), Toast.LENGTH_SHORT).show();
					}
					
					path = getFileStreamPath(cd.camId).toString();
					Log.i(_TAG," recording path ==="+path);		
					new support_recording().execute(cd.camId);
				}
			}
		});
		
		irecord2 = (ImageView)findViewById(R.id.recording_normal_vertical);
		irecord2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(cd.stop_button_status == 0){
					if(record_status == 0){
						irecord.setImageDrawable(getResources().getDrawable(R.drawable.icon_recording_selected));
						irecord2.setImageDrawable(getResources().getDrawable(R.drawable.icon_recording_selected_l));
						record_status = 1;
						Toast.makeText(LiveVideoActivity.this, getString(R.string.schedule_disable_record), Toast.LENGTH_SHORT).show();
					}else{
						irecord.setImageDrawable(getResources().getDrawable(R.drawable.ic_recording));
						irecord2.setImageDrawable(getResources().getDrawable(R.drawable.ic_recording_l));
						record_status = 0;
						Toast.makeText(LiveVideoActivity.this, getString(R.string.schedule_stop_record), Toast.LENGTH_SHORT).show();
					}
					
					path = getFileStreamPath(cd.camId).toString();
					Log.i(_TAG," recording path ==="+path);
					new support_recording().execute(cd.camId);
				}
			}
		});
		
		imic = (ImageView)findViewById(R.id.mic);
		// Mic toggle. Start only prepares bufferSize and sends command 1; recording itself begins
		// when the service confirms through mmmHandler. Stop updates the mic icons, writes cd to
		// the database, stops recording and sends command 0.
		imic.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(cd.stop_button_status == 0){
					if(1 == button_status ){
						int buffMod8 ;
						bufferSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE,RECORDER_CHANNELS,RECORDER_AUDIO_ENCODING);
						// Rounds the minimum up to a multiple of 800 and doubles it. Example: 1280
						// gives (1280 - 480 + 800) × 2 = 3200. An exact multiple such as 1600 is
						// kept, and anything up to 800 becomes 1600.
						if(bufferSize > 800){
							buffMod8 = bufferSize % 800 ;
							if( buffMod8 > 0)
								bufferSize = (bufferSize - buffMod8 + 800) * 2 ;
						}
						else
							bufferSize = 1600 ;
						
						Log.i(_TAG,"bufferSize = "+bufferSize);
						// Here button_status is 1, so the start command carries 1, which
						// mmmHandler requires before it starts recording.
						audio_command_control = button_status;
						Toast.makeText(LiveVideoActivity.this, "start audio", Toast.LENGTH_SHORT).show();
						button_status = 0 ;
					}else{
						imic.setImageDrawable(getResources().getDrawable(R.drawable.icon_mic_disable));
						imic2.setImageDrawable(getResources().getDrawable(R.drawable.icon_mic_disable));
						audio_command_control = button_status;
						// cd.path is refreshed only when the database update succeeds.
						if(updateCamera2DB(cd.camId,cd))
							cd.path = getFileStreamPath(cd.camId).toString();
						stopRecording();
						button_status = 1 ;
						Toast.makeText(LiveVideoActivity.this, "stop audio", Toast.LENGTH_SHORT).show();
					}	
					// Sent on both branches; a stop uses the old button_status 0 captured above.
					new support_two_way().execute(cd.camId);
				}
			}
		});


		imic2 = (ImageView)findViewById(R.id.mic2);
		// Same as the portrait mic handler but without the stream-off check.
		imic2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
					int buffMod8 ;
					if(1 == button_status ){
						bufferSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE,RECORDER_CHANNELS,RECORDER_AUDIO_ENCODING);
						if(bufferSize > 800){
							buffMod8 = bufferSize % 800 ;
							if( buffMod8 > 0)
								bufferSize = (bufferSize - buffMod8 + 800) * 2 ;
						}
						else
							bufferSize = 1600 ;
						
						Log.i(_TAG,"bufferSize = "+bufferSize);
						audio_command_control = button_status;
						Toast.makeText(LiveVideoActivity.this, "start audio", Toast.LENGTH_SHORT).show();
						button_status = 0 ;
					}else{
						imic.setImageDrawable(getResources().getDrawable(R.drawable.icon_mic_disable));
						imic2.setImageDrawable(getResources().getDrawable(R.drawable.icon_mic_disable));
						audio_command_control = button_status;
						if(updateCamera2DB(cd.camId,cd))
							cd.path = getFileStreamPath(cd.camId).toString();
						stopRecording();
						button_status = 1 ;
						Toast.makeText(LiveVideoActivity.this, "stop audio", Toast.LENGTH_SHORT).show();
					}	
					new support_two_way().execute(cd.camId);
			}
		});
		
		iv2 = (ImageView)findViewById(R.id.snapshot_liveVideo2);
		iv2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(cd.stop_button_status == 0){
					if (external_storage_available == false) {
						Toast.makeText(LiveVideoActivity.this, getString(R.string.please_insert_an_sd_card), Toast.LENGTH_SHORT).show();
					} else {	
	
						String currentTimeString = MCamView.sdf.format(new Date());
						String snapshotFileName = snapshotPath + currentTimeString + ".png";
	
						Log.i(_TAG, "snapshotFileName = " + snapshotFileName);
						if (0 != takeSnapshot(snapshotFileName, 0, 0, Bitmap.CompressFormat.PNG, 100))
							return; // nothing was saved
						Toast.makeText(LiveVideoActivity.this, getString(R.string.lvideo_snapshot_saved), Toast.LENGTH_SHORT).show();
						// Tell the media scanner about the new file so that it is
						// immediately available to the user.
						new MediaScannerNotifier(LiveVideoActivity.this, snapshotFileName, null);
					}
				}
			}
		});
		

		// Receives two-way audio commands from isMicControl. 0 disables the mic icons and, if
		// recording, stops it and resets both state fields. 1 starts the microphone only if this
		// side asked for it (audio_command_control == 1) and it is not already running.
		mmmHandler = new Handler() {
	          public void handleMessage(Message msg) {
	        	  switch (msg.what) {
	        	  case 0:// stop 
					  imic.setImageDrawable(getResources().getDrawable(R.drawable.icon_mic_disable));
					  imic2.setImageDrawable(getResources().getDrawable(R.drawable.icon_mic_disable));
					  if(isRecording == true){
			        	  stopRecording();
			        	  button_status = 1;
			        	  audio_command_control = 0;
					  }
			        	  
		        	  break;
	        	  case 1:	// start
	        		  if (1 == audio_command_control){
						  imic.setImageDrawable(getResources().getDrawable(R.drawable.icon_mic_enable));
						  imic2.setImageDrawable(getResources().getDrawable(R.drawable.icon_mic_enable));								
						  if(isRecording != true)
							  startRecording();
					}
		        	 	break;
				  default:
	        		  break;
	        	  }

	        	  super.handleMessage(msg);
	          }
		};
		
		
		// shows the disconnected dialog when the connection drops
		mHandler = new Handler() {
	          // Receives the disconnect message from the 6038 thread; the dialog's OK button ends
	          // the loops, stops recording and finishes.
	          public void handleMessage(Message msg) {
	        	  switch (msg.what) {
	        	  case 0xf2:
					  md = new MsgDialog(LiveVideoActivity.this,
							  -1, R.string.lvideo_disconnected,
							  false,
							  R.string.ok, new DialogInterface.OnClickListener() {
								  public void onClick(DialogInterface dialog, int id) {
										end = true;
										stopRecording();
										finish();
									}
							  });
					  md.Show();
					  break;
				  default:
	        		  break;
	        	  }

	        	  super.handleMessage(msg);
	          }
		};
		

		
		// A stream left off in the stored data is not connected; the power button can start it
		// later.
		if(cd.stop_button_status == 0)
			new SetupConnectionTask().execute(cd);
		else{
			kill_video.setBackgroundDrawable(getResources().getDrawable(R.drawable.power_red)) ;
			kill_video_push = false ;
		}
	}
	/**
	 * Creates the AudioTrack and starts the 6666 receive thread. The listed model ids get 8 kHz
	 * and a visible mic; a stored model of 0 takes modelID and then decides the same way; any
	 * other model gets 32 kHz. The track buffer is four times the minimum size.
	 */
	private void startAudioPlayback() {
		Log.i(_TAG, "model_id = " + cd.model_id);
		if ( cd.model_id == 23  || cd.model_id == 24  || cd.model_id == 25  || cd.model_id == 26    || 
		     cd.model_id == 131 || cd.model_id == 132 || cd.model_id == 141 || cd.model_id == 142 )
		{
			imic.setVisibility(View.VISIBLE);
			imic2.setVisibility(View.VISIBLE);
			minBufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
			audioPlayer = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize << 2, AudioTrack.MODE_STREAM);
		}
		else if (cd.model_id == 0 ) {
			// With model 0 and an id outside the 8 kHz list, audioPlayer is not created here.
			cd.model_id = modelID ;
			Log.i(_TAG, "model_id = " + cd.model_id);
			if ( cd.model_id == 23  || cd.model_id == 24  || cd.model_id == 25  || cd.model_id == 26    || 
			     cd.model_id == 131 || cd.model_id == 132 || cd.model_id == 141 || cd.model_id == 142 )
			{
				minBufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
				audioPlayer = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize << 2, AudioTrack.MODE_STREAM);
			}
			
			// From this smaller list the mic buttons are shown; every other model hides them.
			if ( cd.model_id == 23  || cd.model_id == 24  || cd.model_id == 131 || cd.model_id == 132 || 
				 cd.model_id == 141 || cd.model_id == 142 )
			{
				imic.setVisibility(View.VISIBLE);
				imic2.setVisibility(View.VISIBLE);
			}
			else{
				imic.setVisibility(View.GONE);
				imic2.setVisibility(View.GONE);
			}
			
		}else {
			minBufferSize = AudioTrack.getMinBufferSize(32000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
			audioPlayer = new AudioTrack(AudioManager.STREAM_MUSIC, 32000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize << 2, AudioTrack.MODE_STREAM);
		}
	
		// Plays datagrams from port 6666 until end is set. Playback starts after at least
		// minBufferSize bytes have been written. On exit it flushes, stops and releases the track,
		// in the finally block if an exception left it open.
		new Thread() {
			public void run() {
				DatagramSocket socket = null;
				still_open_6666 = true;
				try {
					Log.i(_TAG, "Thread listen on 6666 start!");
					socket = new DatagramSocket(6666);
					byte[] buf = new byte[2400];
					DatagramPacket packet = new DatagramPacket(buf, buf.length);
					// The 300 ms timeout lets the loop check end even when no audio arrives.
					socket.setSoTimeout(300);			// 300ms for receive timeout	
					int recvdBytes;
					int overallBytes = 0;
					int audio_len = 0;
					while(!end) {
						try {
							socket.receive(packet);
							recvdBytes = packet.getLength();
							
							if (recvdBytes > 0) {
								// A 1600-byte datagram adds 800 to f_size and a 2304-byte one adds
								// 288; other sizes reuse the previous value (0 at first).
								if ( recvdBytes == 1600 ){
									audio_len = 800;
								} else if ( recvdBytes == 2304 ){
									audio_len = 288 ;
								}
								f_size += audio_len ;
								// While the mic sends (command 1), incoming audio still counts in
								// f_size but is not played.
								if(audio_command_control != 1 ){
									audioPlayer.write(buf, 0, recvdBytes);
									if (!audioPlayStarted) {
										overallBytes += recvdBytes;
										// Example: with minBufferSize 1024, play() starts on the
										// first 1600-byte packet; audio_supported_state 1 then
										// switches the label to the kbps display.
										if (overallBytes >= minBufferSize){
											audioPlayStarted = true;
											audioPlayer.play();
											audio_supported_state = 1 ;  //  switch audio service 
										}
									}
								}
							}
						} catch (InterruptedIOException ie) {
						}
					}
					audioPlayer.flush();
					audioPlayer.stop();
					audioPlayer.release();
					audioPlayer = null;
				} catch (Exception e) {
					Log.e(_TAG, "S audio: Error: " + e);
				}
				finally {
					if (audioPlayer != null) {
						audioPlayer.flush();
						audioPlayer.stop();
						audioPlayer.release();
						audioPlayer = null;
					}
					if (socket != null)
						socket.close();
					
					Log.i(_TAG, "Thread listen on 6666 ended!");
				}
			}
		}.start();
	}
	/**
	 * Marks the connection dialog as closed and pauses the GL thread, as GLSurfaceView requires
	 * from its activity.
	 */
	@Override  
	protected void onPause() {  
		Log.i(_TAG, "onPause");
	    dialog_close = true ;
	    if(disconnect.isClickable())
	    {
	    	disconnect.setPressed(true);
	    }
		// Without this call the GL thread keeps rendering while the activity is in the background.
		mGLView.onPause();
		super.onPause();  	
	}
	
	/**
	 * Setting end stops the 6038 and 6666 loops and the statistics task within one of their
	 * timeouts.
	 */
	@Override
	protected void onDestroy ()
	{
		end = true;
		Log.i(_TAG, "onDestroy");
		super.onDestroy() ;
	}
	
	/**
	 * Reschedules the statistics task 1 s ahead, removing any pending run first so two schedules
	 * never overlap, then resumes the GL thread.
	 */
	@Override
	protected void onResume() {
		Log.i(_TAG, "onResume");
		// A pause closed the connection dialog; a restart from the power button shows it again.
		dialog_close = false;
		mHandler.removeCallbacks(mUpdateConnectionInfoTask);
		mHandler.postDelayed(mUpdateConnectionInfoTask, 1000);
		
		super.onResume();
		mGLView.onResume();
	}
	
	/**
	 * Finger distance at the last zoom step; pinch steps compare each new spacing against it.
	 */
	float oldDist = 1f;
	float e1_x = 0, e1_y = 0, e2_x = 0, e2_y = 0, x_delta = 0.0f, y_delta = 0.0f, x_delta_abs = 0.0f, y_delta_abs = 0.0f;
	GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;
	int mode = 0;// touch status: 0 is none; 1 is single touch; 2 is pinch zoom
	int direction = 0, OpticalZoom = 0, speed = 0;
	float oneThirdOf_renderedWidth = 0.0f, oneThirdOf_renderedHeight = 0.0f;
	
	 /**
	  * Turns a fling into one pan/tilt command when the camera supports PTZ and has not reported
	  * itself as not controllable. Flings are only seen while the picture is not digitally zoomed,
	  * because onTouchEvent then skips the detector.
	  */
	 class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

	    	float e1_x = 0, e1_y = 0, e2_x = 0, e2_y = 0, x_delta = 0.0f, y_delta = 0.0f, x_delta_abs = 0.0f, y_delta_abs = 0.0f;
	    	int direction = 0, speed = 0;
	    	float oneThirdOf_renderedWidth = 0.0f, oneThirdOf_renderedHeight = 0.0f;
	    	
			protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			}
			
	    	/**
	    	 * Always returns false, so the event is never marked as consumed; exceptions are
	    	 * swallowed.
	    	 */
	    	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	    		Log.i(_TAG,"onFling");
	    		// An unknown level (-1) or an unreported state (-1) does not block the command.
	    		if (ptz_supported_level == PTZ_NONE || ptz_controllable == 0) {
	    			// Not controllable!!!
	    			Log.e(_TAG, "Camera doesn't support PTZ or not controllable");
	    			return false;
	    		}

	    		try {
	    			e1_x = e1.getX();
	    			e1_y = e1.getY();
	    			Log.e(_TAG, "titleBarHeight = " + titleBarHeight);
	    			// The fling must start inside the picture; the vertical test is shifted down
	    			// by the status bar height.
	    			if (e1_y < titleBarHeight) {
	    				Log.e(_TAG, String.format("e1_y %f < titleBarHeight %d, ignore!", e1_y, titleBarHeight));
	    			} else if (e1_y > (rendered_height+titleBarHeight)) {
	    				Log.e(_TAG, String.format("e1_y %f > titleBarHeight %d + rendered_height %f, ignore!", e1_y, titleBarHeight, rendered_height));
	    			} else if (e1_x < x_shift) {
	    				Log.e(_TAG, String.format("e1_x %f < x_shift %f, ignore", e1_x, x_shift));
	    			} else if (e1_x > (rendered_width+x_shift)) {
	    				Log.e(_TAG, String.format("e1_x %f > x_shift %f + rendered_width %f, ignore", e1_x, x_shift, rendered_width));
	    			} else {
		    			e2_x = e2.getX();
		    			e2_y = e2.getY();
		    			Log.e(_TAG, String.format("onFling()-- e1 = (%f, %f); e2 = (%f, %f)", e1_x, e1_y, e2_x, e2_y));
		  
			    		x_delta = e2_x - e1_x;
			    		y_delta = e2_y - e1_y;
			    		x_delta_abs = Math.abs(x_delta); y_delta_abs = Math.abs(y_delta);
			    		
			    		
			    		// Ignored only when both axes stay under one fifth of the picture; one
			    		// long axis is enough.
			    		if ((x_delta_abs < swipe_x_min_distance) &&
			    			(y_delta_abs < swipe_y_min_distance)) {
			    			Log.e(_TAG, "moved distance too small, ignore!");
			    			return false;
			    		}
			    		
			    		direction = 5; speed = 1;	// default value
			    		// The larger axis wins: 8 or 9 for right or left, 6 or 7 for down or up.
			    		if (x_delta_abs >= y_delta_abs) {
								if (0.0f < x_delta)
									direction = 8;
								else
									direction = 9;
									
								oneThirdOf_renderedWidth = rendered_width / 3.0f;
									
									// Speed from thirds of the picture: with rendered_width 960, a
									// 250 px swipe gives 0, 500 gives 1 and 700 gives 2.
									if (x_delta_abs < oneThirdOf_renderedWidth)
										speed = 0;
									else if (x_delta_abs < (oneThirdOf_renderedWidth*2.0f))
										speed = 1;
									else
										speed = 2;
						} else {
							if (0.0f < y_delta)
								direction = 6;
							else
								direction = 7;
								
						oneThirdOf_renderedHeight = rendered_height / 3.0f;
							if (y_delta_abs < oneThirdOf_renderedHeight)
								speed = 0;
							else if (y_delta_abs < (oneThirdOf_renderedHeight*2.0f))
								speed = 1;
							else
								speed = 2;
						}

						panTiltCamear(direction, speed);
	    			}
	    		} catch (Exception e) {
	    			
	    		}
	    		return false;
	    	}
	}
	
	 /**
	  * Distance between two pointers for pinch zoom; with any other pointer count it is the first
	  * pointer's distance from the origin.
	  */
	 private float spacing(WrapMotionEvent event) 
	 {
	        float x = 0 , y = 0 ;
	        try {
		        if( 2 == event.getPointerCount() ){
		             x = event.getX(0) - event.getX(1);
		             y = event.getY(0) - event.getY(1);
		        }else{// double fast down
		        	 x = event.getX(0);
			         y = event.getY(0); 
		        }	      
	         } catch (ClassCastException e){
	        	 Log.e(_TAG,"motion event error!!!");
	         }
			   // Square root of the summed squares; 0 if the cast failed before x and y were set.
			   return FloatMath.sqrt(x * x + y * y);
	 } 
	 
	 /**
	  * Handles a tap in the top-left corner as exit, pinch as zoom (optical when optical_pic is 1,
	  * otherwise digital steps through zoomValue) and drags as panning while zoomed. Unzoomed
	  * events go to the fling detector.
	  */
	 @Override
	 public boolean onTouchEvent(MotionEvent motionEvent) {
		 boolean retVal = false;
		 
		 /* here's a trick to convert MotionEvent to WrapMotionEvent */
		 WrapMotionEvent event = WrapMotionEvent.wrap(motionEvent);

		 switch (event.getAction() & MotionEvent.ACTION_MASK) { 
		 case MotionEvent.ACTION_DOWN: 
			 e1_x = event.getX();
			 e1_y = event.getY();
			 // A touch starting within 190 px of the left and 80 px of the top edge ends the
			 // session like the back button, without stopping recording or two-way audio first.
			 if(e1_x < 190 && e1_y < 80){
				 if (disconnect.isClickable())
					 disconnect.setPressed(true);
				 
				 bundle = new Bundle();
				 intent = new Intent();
				 bundle.putSerializable("CameraData", cd);
				 bundle.putSerializable("width", src_width);
				 bundle.putSerializable("height", src_height);
				 intent.putExtras(bundle);
				 setResult(resultCode, intent);
				 stopConnection();
				 finish();
			 }
			 mode = 1;
			 Log.e(_TAG, String.format("ACTION_DOWN-- e1 = (%f, %f), onFling()", e1_x, e1_y));
			 break; 
		 case MotionEvent.ACTION_UP:
			 // Digital zoom ends only after zooming back to index 0, and only on finger release,
			 // so flings control the motor again from the next gesture.
			 if (video_digital_scaled) {
				if (current_zoom_index <= 0) {
					video_digital_scaled = false;	
				}
			}
			mode = 0;
			Log.e(_TAG, String.format("ACTION_UP-- e1 = (%f, %f); e2 = (%f, %f), onFling()", e1_x, e1_y, e2_x, e2_y));
			break; 
		 case MotionEvent.ACTION_OUTSIDE: {
			 Log.e(_TAG, "out side===");
			 break;
		 }
		 case MotionEvent.ACTION_POINTER_UP: 
			 mode = 0;
			 Log.e(_TAG, String.format("ACTION_POINTER_UP-- e1 = (%f, %f), onFling()", e1_x, e1_y));
			 break; 
		 case MotionEvent.ACTION_POINTER_DOWN: 
			 try {
				 oldDist = spacing(event);
			 }
			catch (ClassCastException e) {
				Log.e(_TAG,"motion event error!!!");
			}

			 // Below 10 px the fingers are treated as one touch and no zoom starts.
			 if (oldDist > 10f) { 
				 mode = 2; 
				 video_digital_scaled = true;
			 }
			 Log.e(_TAG, String.format("ACTION_POINTER_DOWN-- e1 = (%f, %f), onFling()", e1_x, e1_y));
			 break;
		 case MotionEvent.ACTION_MOVE:
			 float newDist = 0 ;
			 try {
				 newDist = spacing(event);
			 }
			 catch (ClassCastException e) {
				 Log.e(_TAG,"motion event error!!!");
			 }
			 // Panning the zoomed picture; the touch must have started inside the picture, just as
			 // for flings.
			 if ( 1 == mode && video_digital_scaled) {
				 Log.e(_TAG, "titleBarHeight = " + titleBarHeight);
				 if (e1_y < titleBarHeight) {
					 Log.e(_TAG, String.format("e1_y %f < titleBarHeight %d, ignore!", e1_y, titleBarHeight));
					 return retVal;
				 } else if (e1_y > (rendered_height+titleBarHeight)) {
					 Log.e(_TAG, String.format("e1_y %f > titleBarHeight %d + rendered_height %f, ignore!", e1_y, titleBarHeight, rendered_height));
					 return retVal;
				 } else if (e1_x < x_shift) {
					 Log.e(_TAG, String.format("e1_x %f < x_shift %f, ignore", e1_x, x_shift));
					 return retVal;
				 } else if (e1_x > (rendered_width+x_shift)) {
					 Log.e(_TAG, String.format("e1_x %f > x_shift %f + rendered_width %f, ignore", e1_x, x_shift, rendered_width));
					 return retVal;
				 }
		    			
					e2_x = event.getX();
					e2_y = event.getY();
					
					x_delta = e2_x - e1_x;	
					y_delta = e2_y - e1_y;
					x_delta_abs = Math.abs(x_delta);
					y_delta_abs = Math.abs(y_delta);
				    		
					if ((x_delta_abs < swipe_x_min_distance) &&
						(y_delta_abs < swipe_y_min_distance)) {
						Log.e(_TAG, "moved distance too small, ignore!");
						return retVal;
					}
					
						direction = 5; speed = 1;	// default values
						if (x_delta_abs >= y_delta_abs) {
							// Movement is divided by the zoom factor: a 100 px drag at index 2
							// (2.0×) moves the picture by 50.
							float movement = x_delta_abs / zoomValue[current_zoom_index];
								if (0.0f < x_delta) {
									direction = 8;
									NativeGSSc.native_gl_move(-movement, 0);
								} else {
									direction = 9;
									NativeGSSc.native_gl_move(movement, 0);
								}
							} else {
								float movement = y_delta_abs / zoomValue[current_zoom_index];
								if (0.0f < y_delta) {
									direction = 6;
									NativeGSSc.native_gl_move(0, -movement);
								} else {
									direction = 7;
									NativeGSSc.native_gl_move(0, movement);
								}
							}
							
							// The start point follows the finger, so each move applies only the
							// distance since the last applied step.
							e1_x = e2_x; e1_y = e2_y;		
					 } else if (2 == mode) {
						 if ( newDist >= oldDist ) {			
							
							 // zoom in
							 if( 1 == optical_pic ){
								 OpticalZoom = 1;
					             panTiltZoomCamear(OpticalZoom);
					             Log.i(_TAG, "zoom in");
							 }
							 else{
								 // Each step needs 30 px of spread beyond the last step, so one
								 // wide pinch moves the index one level at a time, capped at
								 // zoomMaxLevels.
								 if(30.0f < newDist - oldDist) {
									 current_zoom_index++;
									 previous_zoom_state_in = true;
									 skip_zoom_out_once = false ;
									 if (current_zoom_index > zoomMaxLevels)
										 current_zoom_index = zoomMaxLevels;
									   video_digital_scaled = true;
									   oldDist = newDist;
								 }
							}
									
						} else if ( 1 == optical_pic ) {
								OpticalZoom = 0;
					            panTiltZoomCamear(OpticalZoom);
					            Log.i(_TAG, "zoom out");
						} else if ( 30.0f < oldDist - newDist) {
									current_zoom_index--;
									skip_zoom_out_once = false ;
									// The first zoom-out step after zooming in sets the skip flag,
									// so the scale below keeps its old value for that step.
									if (previous_zoom_state_in)
										skip_zoom_out_once = true ;
									previous_zoom_state_in = false;
									if (current_zoom_index < 0)
										current_zoom_index = 0;
									   oldDist = newDist;				
						 }
						 // Applied on every pinch move, not only on steps, so the native scale
						 // follows the current index.
						 if ( !skip_zoom_out_once ){
						    NativeGSSc.native_gl_scale(zoomValue[current_zoom_index]);
						 }
						 
					 }else{
						    e2_x = event.getX();
							e2_y = event.getY();					 
					 }
					 Log.e(_TAG, String.format("ACTION_MOVE-- e1 = (%f, %f); e2 = (%f, %f), onFling()", e1_x, e1_y, e2_x, e2_y));
					 break; 
		 }
 
		 // While zoomed the event counts as consumed and the gesture detector never sees it.
		 if (!video_digital_scaled) {
			 if (gestureDetector.onTouchEvent(motionEvent))
				 retVal = true;
		 } else {
			 retVal = true;		
		  }
			 return retVal;
		 }

	 /**
	  * Switches between the portrait and landscape button sets in place; the views are looked up
	  * again by id, so nothing else depends on their old references.
	  */
	 @Override
	 public void onConfigurationChanged (Configuration newConfig) {
	 	Log.i(_TAG, "onConfigurationChanged"); 
	 	super.onConfigurationChanged(newConfig);
	 	if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) {
	 		buttonlayout = (LinearLayout)findViewById(R.id.buttonlayout);
			tab_host = (RelativeLayout)findViewById(R.id.tab_button);
			buttonlayout.setVisibility(View.GONE);
			portaitbutton.setVisibility(View.INVISIBLE);
			landspacebutton.setVisibility(View.VISIBLE);
			tab_host.setVisibility(View.GONE);
		} else {
	 		LinearLayout buttonlayout =(LinearLayout) findViewById(R.id.buttonlayout) ;
			buttonlayout.setVisibility(View.VISIBLE);
			portaitbutton.setVisibility(View.VISIBLE);
			landspacebutton.setVisibility(View.INVISIBLE);
			tab_host.setVisibility(View.VISIBLE);
		}
	}
    
 	/**
 	 * Cancels the statistics task and sends a 25-byte stop request for cd.camId. When the stream
 	 * is not paused it also ends native playback and finishes the activity. With pause_video set
 	 * it only sends the request, which the power toggle relies on.
 	 */
 	private void stopConnection() {
 		DatagramSocket sock = null;
 		Log.i(_TAG, "stopConnection");
 		if (mHandler != null)
 			mHandler.removeCallbacks(mUpdateConnectionInfoTask);
 		
		try {
			sock = new DatagramSocket();
			
			// As in the other requests, the first nine ASCII characters of the camera id fill the
			// 0x02 field.
			byte[] camid_array = EncodingUtils.getAsciiBytes(cd.camId);	
			
			int pkt_len = 25;
			byte[] msg = new byte[pkt_len];
            msg[0] = (byte)0xab; msg[1] = (byte)0xcd; msg[2] = (byte)0x00; msg[3] = (byte)(pkt_len-4);
            msg[4] = (byte)0x01; msg[5] = (byte)0x09; msg[6] = (byte)0x01; msg[7] = (byte)0x01; msg[8] = (byte)0x00; msg[9] = (byte)0x02; 
            msg[10] = (byte)0x0a; msg[11] = camid_array[0]; msg[12] = camid_array[1]; msg[13] = camid_array[2]; msg[14] = camid_array[3]; msg[15] = camid_array[4]; msg[16] = camid_array[5]; msg[17] = camid_array[6]; msg[18] = camid_array[7]; msg[19] = camid_array[8]; msg[20] = (byte)0x00;
            // Field 0x03 with a single zero byte, where the play request carries the password.
            msg[21] = (byte)0x03; msg[22] = (byte)0x01; msg[23] = (byte)0x00;
			msg[24] = (byte)0xFE;
			
			try {						
				InetAddress local = InetAddress.getByName("127.0.0.1");
				int serverPort = 6037;
				DatagramPacket p = new DatagramPacket(msg, pkt_len, local, serverPort);
				try {
					sock.send(p);
					Log.i(_TAG, "Stop request sent!");
					// Native playback is ended only after the request was sent; if send throws,
					// neither native_end nor finish runs here.
					if (!pause_video){
						NativeGSSc.native_end();
						finish();
					}
				} catch (IOException e) {
					Log.e(_TAG, "IOException, ie = " + e.toString());
				}
			} catch (UnknownHostException uhe) {
				Log.e(_TAG, "UnknownHostException, uhe = " + uhe.toString());
			}
		} catch (SocketException se) {
			Log.e(_TAG, "SocketException = " + se.toString());
		} finally {
			if (null != sock)
				sock.close();
		}       
 	}
 	
 	
	/**
	 * Time of the last user interaction in ms; onUserLeaveHint compares against it.
	 */
	long userInteractionTime = 0;

	@Override
	public void onUserInteraction() {
		// Home calls this just before onUserLeaveHint, so a leave within 100 ms is the user's.
		userInteractionTime = System.currentTimeMillis();
	}

 @Override
 protected void onUserLeaveHint() {    
        // Within 100 ms of the last interaction the leave counts as a Home press: the playback
        // helper's database is closed, the main activity finished and the whole process killed, so
        // nothing of the session keeps running.
        if(System.currentTimeMillis() - userInteractionTime < 100){
        	LocalPlayBack.PdbHelper.close();
 			MCamView.MCam.finish();
 			android.os.Process.killProcess(android.os.Process.myPid());
            Log.i("appname", "Home Key Pressed");
       } 
    }
}
