// Stand-in for the client daemon, its cameras and its renderer (a native library in the real product).
package com.starvedia.GSSc;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the client daemon (a native library in the real product), the cameras behind it
 * and its video renderer. entryPoint() serves UDP requests on 127.0.0.1:6037 until endThread().
 * The cameras come from cameras.txt beside this file and are kept in memory; set messages change
 * them. A stream is a generated picture of the played stream's size, with 16-bit PCM audio sent
 * to port 6666 for the streams and models that carry audio.
 */
public class NativeGSSc {
	static final int DAEMON_PORT = 6037, PLAYER_PORT = 6038, LIST_PORT = 6039, AUDIO_PORT = 6666;
	static final int FRAME_MS = 100, SD_RECORDING_MS = 5000, STATUS_LOOKUP_MS = 300;
	/** Models without an SD card, as the camera menu treats them. */
	static final int[] NO_SD_MODELS = {13, 14, 101, 102};
	/** Models whose mobile stream carries audio, as the live video screen treats them. */
	static final int[] AUDIO_MODELS = {101, 102, 26, 25, 24, 23, 132, 131, 142, 141, 111};
	/** Tags kept in a camera's data: its key and the value's size (0 for a string). */
	static final Object[][] TAGS = {
		{0x2b, "pantilt", 1}, {0xC0, "led", 1}, {0x86, "motion", 4}, {0xC1, "zone", 0}, {0xC2, "dst", 0},
		{0xC3, "ssid", 0}, {0xC4, "security", 1}, {155, "registered", 1}, {156, "ip", 0}, {157, "net", 0},
		{158, "mac", 0}, {159, "wifimac", 0}, {0x90, "temp", 4}, {0xA8, "sound", 4}, {0xA9, "di", 4},
		{0xAA, "pir", 4}, {0xAB, "high", 4}, {0xAC, "low", 4}, {0xAD, "unit", 4}, {0xAE, "tempalarm", 4},
		{0xB0, "name", 0}, {0xC5, "res", 0}, {0xC6, "fps", 1}};

	static Map<String, Map<String, String>> cameras;
	static volatile boolean running = false;

	// the session being played, and the picture it left
	static volatile Session session;
	static int width = 0, height = 0, frame = 0, renderedFrame = 0;

	public static synchronized Map<String, Map<String, String>> cameras() {
		if (cameras == null) {
			cameras = new LinkedHashMap<String, Map<String, String>>();
			try (BufferedReader in = new BufferedReader(new InputStreamReader(
					NativeGSSc.class.getResourceAsStream("cameras.txt"), StandardCharsets.UTF_8))) {
				for (String line; (line = in.readLine()) != null;) {
					if (line.trim().isEmpty() || line.startsWith("#"))
						continue;
					Map<String, String> cam = new HashMap<String, String>();
					for (String pair : line.trim().split("\\s+")) {
						int eq = pair.indexOf('=');
						cam.put(pair.substring(0, eq), pair.substring(eq + 1));
					}
					cameras.put(cam.get("id"), cam);
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return cameras;
	}

	/** Serves requests on 6037 until endThread(). */
	public static void entryPoint() {
		DatagramSocket sock;
		try {
			sock = new DatagramSocket(DAEMON_PORT, InetAddress.getByName("127.0.0.1"));
		} catch (IOException e) {
			System.err.println("NativeGSSc: " + e);
			return;
		}
		running = true;
		try {
			sock.setSoTimeout(200);
			byte[] buf = new byte[2048];
			while (running) {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				try {
					sock.receive(p);
				} catch (SocketTimeoutException e) {
					continue;
				}
				byte[] pkt = new byte[p.getLength()];
				System.arraycopy(buf, 0, pkt, 0, pkt.length);
				try {
					handle(sock, p.getPort(), pkt);
				} catch (RuntimeException e) {
					System.err.println("NativeGSSc: bad request: " + e);
				}
			}
		} catch (IOException e) {
			System.err.println("NativeGSSc: " + e);
		} finally {
			sock.close();
			running = false;
			native_end();
		}
	}

	public static void endThread() {
		running = false;
	}

	/** Request TLVs by tag; values are raw bytes. A repeated tag (2 in 0x13) keeps a list. */
	static Map<Integer, byte[]> tlvs(byte[] pkt, Map<Integer, java.util.List<byte[]>> repeated) {
		Map<Integer, byte[]> m = new LinkedHashMap<Integer, byte[]>();
		for (int i = 6; i + 1 < pkt.length && (pkt[i] & 0xFF) != 0xFE;) {
			int tag = pkt[i] & 0xFF, len = pkt[i + 1] & 0xFF;
			if (i + 2 + len > pkt.length)
				break;
			byte[] v = new byte[len];
			System.arraycopy(pkt, i + 2, v, 0, len);
			m.put(tag, v);
			if (repeated != null)
				repeated.computeIfAbsent(tag, k -> new java.util.ArrayList<byte[]>()).add(v);
			i += 2 + len;
		}
		return m;
	}

	static String str(byte[] v) {
		if (v == null)
			return null;
		int n = 0;
		while (n < v.length && v[n] != 0)
			n++;
		return new String(v, 0, n, StandardCharsets.US_ASCII);
	}

	static int num(byte[] v) {
		int n = 0;
		for (byte b : v)
			n = (n << 8) | (b & 0xFF);
		return v.length == 1 ? (byte) n : n;
	}

	/** A reply: type, then TLVs; bytes 2-3 hold the offset of the closing 0xFE. */
	static class Reply {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();

		Reply(int type) {
			out.write(0xAB); out.write(0xCD); out.write(0); out.write(0); out.write(1); out.write(type);
		}

		Reply add(int tag, byte[] v) {
			out.write(tag); out.write(v.length); out.write(v, 0, v.length);
			return this;
		}

		Reply add(int tag, int size, int value) {
			byte[] v = new byte[size];
			for (int i = size - 1; i >= 0; i--, value >>= 8)
				v[i] = (byte) value;
			return add(tag, v);
		}

		Reply add(int tag, String s) {
			byte[] b = s.getBytes(StandardCharsets.US_ASCII);
			byte[] v = new byte[b.length + 1];
			System.arraycopy(b, 0, v, 0, b.length);
			return add(tag, v);
		}

		Reply result(int reason) {
			return add(9, 1, reason == 0 ? 0 : 1).add(10, 1, reason);
		}

		byte[] bytes() {
			byte[] b = out.toByteArray();
			byte[] r = new byte[b.length + 1];
			System.arraycopy(b, 0, r, 0, b.length);
			r[2] = (byte) (b.length >> 8);
			r[3] = (byte) b.length;
			r[b.length] = (byte) 0xFE;
			return r;
		}
	}

	static void send(DatagramSocket sock, int port, Reply r) throws IOException {
		byte[] b = r.bytes();
		sock.send(new DatagramPacket(b, b.length, InetAddress.getByName("127.0.0.1"), port));
	}

	static boolean in(int[] list, int v) {
		for (int x : list)
			if (x == v)
				return true;
		return false;
	}

	static int intOf(Map<String, String> cam, String key) {
		String v = cam.get(key);
		return v == null || v.isEmpty() ? 0 : Integer.parseInt(v);
	}

	/** The TAGS row of a tag, or null when the camera keeps no such value. */
	static Object[] row(int tag) {
		for (Object[] k : TAGS)
			if ((Integer) k[0] == tag)
				return k;
		return null;
	}

	/** A row's key in the camera's data; resolution and frame rate are kept per stream (tag 0xd1). */
	static String key(Object[] k, Map<Integer, byte[]> t) {
		String key = (String) k[1];
		return key.equals("res") || key.equals("fps") ? key + (t.containsKey(0xd1) ? num(t.get(0xd1)) : 0) : key;
	}

	/** 0 when the request may act on the camera, else the failed reason. */
	static int check(Map<String, String> cam, Map<Integer, byte[]> t) {
		if (cam == null || intOf(cam, "online") != 1)
			return 3;
		if (t.containsKey(3) && !cam.get("password").equals(str(t.get(3))))
			return 1;
		if ((t.containsKey(14) || t.containsKey(15))
				&& !(cam.get("admin").equals(str(t.get(14))) && cam.get("adminpw").equals(str(t.get(15)))))
			return 26;
		return 0;
	}

	static synchronized void handle(DatagramSocket sock, int port, byte[] pkt) throws IOException {
		if ((pkt[0] & 0xFF) != 0xAB || (pkt[1] & 0xFF) != 0xCD || pkt[4] != 1)
			return;
		int type = pkt[5] & 0xFF;
		if (type == 0x90) { // mic audio: 800 u-law bytes follow an empty 0xB2
			if (session != null && "1".equals(session.cam.get("talk")))
				session.cam.put("mic_packets", String.valueOf(intOf(session.cam, "mic_packets") + 1));
			return;
		}
		Map<Integer, java.util.List<byte[]>> all = new HashMap<Integer, java.util.List<byte[]>>();
		Map<Integer, byte[]> t = tlvs(pkt, all);
		String id = str(t.get(2));
		Map<String, String> cam = id == null ? null : cameras().get(id);
		int reason = check(cam, t);
		switch (type) {
		case 0x13: // online status of each asked id, to the list's listener, once the cameras answer
			if (all.containsKey(2))
				new Thread(() -> {
					try {
						Thread.sleep(STATUS_LOOKUP_MS);
						for (byte[] v : all.get(2)) {
							Map<String, String> c = cameras().get(str(v));
							String status = c == null
									? str(v) + "-0-0-0-0-0000000"
									: String.format("%s-%d-%s-%d-%d-%s", str(v), intOf(c, "online"), c.get("model"),
											intOf(c, "version"), intOf(c, "usage"), c.get("bits"));
							send(sock, LIST_PORT, new Reply(0x14).add(16, status));
						}
					} catch (IOException | InterruptedException e) {
						if (running)
							System.err.println("NativeGSSc: status: " + e);
					}
				}).start();
			break;
		case 0x25: // refresh network interfaces
			break;
		case 0x03: // play live
		case 80: { // SD card playback
			boolean sd = type == 80;
			int stream = t.containsKey(0xd1) ? num(t.get(0xd1)) : 0;
			if (reason == 0 && sd) {
				long start = Long.parseLong(str(t.get(105)));
				if (in(NO_SD_MODELS, intOf(cam, "model")) || start * 1000 > System.currentTimeMillis())
					reason = 5;
			}
			if (reason == 0 && !sd) {
				send(sock, PLAYER_PORT, new Reply(0xe0));
				send(sock, PLAYER_PORT, new Reply(0xe1));
			}
			Reply r = new Reply(type + 1).result(reason);
			if (reason == 0) {
				r.add(0x28, 1, intOf(cam, "model"));
				startSession(cam, sd ? 0 : stream, sd);
			}
			send(sock, port, r);
			break;
		}
		case 0x09: // stop live
		case 82: // stop SD card playback
			native_end();
			break;
		case 0x20: // pan/tilt
			if (session != null)
				session.cam.put("last_pantilt", num(t.get(0x29)) + "," + num(t.get(0x2a)));
			break;
		case 0x21: // optical zoom
			if (session != null)
				session.cam.put("last_zoom", String.valueOf(num(t.get(0x52))));
			break;
		case 0x39: // record start or stop
			if (cam != null && session != null)
				session.record(num(t.get(20)) == 1 ? new File(str(t.get(0x44))) : null, str(t.get(0xB0)));
			break;
		case 0x56: // PTZ status
			if (session != null)
				send(sock, PLAYER_PORT, new Reply(0x57).add(0x28, 1, intOf(session.cam, "model"))
						.add(0x2b, 1, intOf(session.cam, "pantilt") + 1));
			break;
		case 0x8E: // two-way audio on or off
			if (session != null) {
				session.cam.put("talk", String.valueOf(num(t.get(0xb1))));
				send(sock, PLAYER_PORT, new Reply(0x8F).add(0xb1, 1, num(t.get(0xb1))));
			}
			break;
		case 0x88: // register push token
		case 0x89: // unregister push token
			if (reason == 0) {
				cam.put("token", type == 0x88 ? str(t.get(0xA5)) : "");
				cam.put("trigger", type == 0x88 ? String.valueOf(num(t.get(0xA6)) & 0xFFFF) : "0");
			}
			send(sock, port, new Reply(type).result(reason));
			break;
		case 0x8A: // get alarm settings
		case 0x5E: { // get camera info
			Reply r = new Reply(type + 1).result(reason);
			if (reason == 0) {
				r.add(0x28, 1, intOf(cam, "model"));
				if (t.containsKey(0xd1))
					r.add(0xd1, 1, num(t.get(0xd1)));
				for (int tag : t.keySet()) {
					Object[] k = row(tag);
					if (k == null)
						continue;
					String v = cam.get(key(k, t));
					int size = type == 0x8A && tag != 0xB0 ? 4 : (Integer) k[2];
					if (size == 0)
						r.add(tag, v);
					else
						r.add(tag, size, Integer.parseInt(v));
				}
			}
			send(sock, port, r);
			break;
		}
		case 0x8C: // set alarm settings
		case 0x60: // set camera info
			if (reason == 0) {
				for (Map.Entry<Integer, byte[]> e : t.entrySet()) {
					Object[] k = row(e.getKey());
					if (k != null)
						cam.put(key(k, t), (Integer) k[2] == 0 ? str(e.getValue()) : String.valueOf(num(e.getValue())));
				}
			}
			send(sock, port, new Reply(type + 1).result(reason));
			break;
		case 0x62: { // local search
			Reply r = new Reply(0x63).add(9, 1, 0);
			for (Map<String, String> c : cameras().values())
				if (intOf(c, "local") == 1)
					r.add(2, c.get("id"));
			send(sock, port, r);
			break;
		}
		default:
			break;
		}
	}

	static synchronized void startSession(Map<String, String> cam, int stream, boolean sd) {
		native_end();
		String[] size = cam.get("res" + stream).split("x");
		width = Integer.parseInt(size[0]);
		height = Integer.parseInt(size[1]);
		frame = renderedFrame = 0;
		session = new Session(cam, stream == 0 || in(AUDIO_MODELS, intOf(cam, "model")), sd);
		session.start();
	}

	/** A stream being played: frames, PCM audio to 6666, a recording, and for SD its end. */
	static class Session extends Thread {
		final Map<String, String> cam;
		final boolean audio, sd;
		volatile boolean stopped = false;
		OutputStream recording = null;

		Session(Map<String, String> cam, boolean audio, boolean sd) {
			this.cam = cam;
			this.audio = audio;
			this.sd = sd;
			setDaemon(true);
		}

		synchronized void record(File folder, String camName) {
			try {
				if (recording != null) {
					recording.close();
					recording = null;
				}
				if (folder != null) {
					String stamp = new SimpleDateFormat("yyyy-MM-dd_HHmmss", Locale.US).format(new Date());
					recording = new FileOutputStream(new File(folder, camName + "_" + stamp + ".rec"));
				}
			} catch (IOException e) {
				System.err.println("NativeGSSc: recording: " + e);
			}
		}

		@Override
		public void run() {
			long started = System.currentTimeMillis();
			byte[] pcm = new byte[1600]; // 100 ms of 8 kHz 16-bit mono
			try (DatagramSocket out = new DatagramSocket()) {
				InetAddress local = InetAddress.getByName("127.0.0.1");
				while (!stopped) {
					if (intOf(cam, "online") != 1) { // the camera dropped off: tell the player
						byte[] gone = new Reply(0xf2).bytes();
						out.send(new DatagramPacket(gone, gone.length, local, PLAYER_PORT));
						break;
					}
					synchronized (NativeGSSc.class) {
						frame++;
					}
					for (int i = 0; i < pcm.length / 2; i++) {
						short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * (frame * 800 + i) / 8000.0));
						pcm[2 * i] = (byte) s;
						pcm[2 * i + 1] = (byte) (s >> 8);
					}
					if (audio)
						out.send(new DatagramPacket(pcm, pcm.length, local, AUDIO_PORT));
					synchronized (this) {
						if (recording != null)
							recording.write(pcm);
					}
					if (sd && System.currentTimeMillis() - started > SD_RECORDING_MS) {
						byte[] end = new Reply(84).bytes();
						out.send(new DatagramPacket(end, end.length, local, PLAYER_PORT));
						break;
					}
					Thread.sleep(FRAME_MS);
				}
			} catch (IOException e) {
				System.err.println("NativeGSSc: session: " + e);
			} catch (InterruptedException e) {
				// ended by native_end
			} finally {
				record(null, null);
			}
		}
	}

	/** Ends the session being played; its last picture stays for saveRGB565ToDisk. */
	public static synchronized void native_end() {
		if (session != null) {
			session.stopped = true;
			session.interrupt();
			session = null;
		}
	}

	public static synchronized int native_get_width() {
		return width;
	}

	public static synchronized int native_get_height() {
		return height;
	}

	public static float native_get_x_shift() {
		return 0;
	}

	public static float native_get_y_shift() {
		return 0;
	}

	public static void native_gl_create() {
	}

	/** The picture is generated whole; moving and scaling it are left to a real renderer. */
	public static void native_gl_reInit() {
	}

	public static void native_gl_resize(int w, int h) {
	}

	/** 1 when a frame came since the last call, else 0. */
	public static synchronized int native_gl_render() {
		if (session == null || frame == renderedFrame)
			return 0;
		renderedFrame = frame;
		return 1;
	}

	public static void native_gl_move(float x, float y) {
	}

	public static void native_gl_scale(float s) {
	}

	/** Writes the current picture as RGB565 (little-endian) and returns its size, 0 if none. */
	public static synchronized int saveRGB565ToDisk(String path) {
		if (width == 0 || height == 0)
			return 0;
		byte[] pic = new byte[width * height * 2];
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++) {
				// a bar that moves with the frame count over a blue background
				int px = ((x + frame * 8) % width) < width / 8 ? 0xFFE0 : 0x001F | ((y * 63 / height) << 5);
				pic[2 * (y * width + x)] = (byte) px;
				pic[2 * (y * width + x) + 1] = (byte) (px >> 8);
			}
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(pic);
		} catch (IOException e) {
			return -1;
		}
		return pic.length;
	}
}
