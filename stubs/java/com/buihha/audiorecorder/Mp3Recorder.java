/*
 * Only the file's length follows real time, as silent frames; no sound is ever captured.
 */
package com.buihha.audiorecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the MP3 microphone recorder library (com.buihha.audiorecorder), which Maven Central
 * does not serve. There is no microphone here (AudioRecord does not run under Robolectric), so it
 * records silence: startRecording creates the file with one silent MPEG-1 Layer III frame, and
 * stopRecording appends silent frames for the time that passed, so the file is a real, playable
 * MP3 that can be uploaded.
 */
public class Mp3Recorder {

	private static final int SAMPLE_RATE = 44100;
	private static final int SAMPLES_PER_FRAME = 1152;
	// 32 kbit/s at 44.1 kHz: 144 * 32000 / 44100 = 104 bytes a frame
	private static final int FRAME_LENGTH = 104;

	private File mp3File;
	private FileOutputStream os;
	private long startTime;
	private boolean isRecording = false;
	// PCM of the frame last captured: silence
	private final short[] buffer = new short[SAMPLES_PER_FRAME];

	/**
	 * Starts recording into path/name; the directory is created when missing.
	 */
	public void startRecording(String path, String name) throws IOException {
		if (isRecording) {
			return;
		}
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		mp3File = new File(dir, name);
		os = new FileOutputStream(mp3File);
		os.write(silentFrame());
		startTime = System.currentTimeMillis();
		isRecording = true;
	}

	/**
	 * Stops recording and completes the file. Does nothing when not recording.
	 */
	public void stopRecording() throws IOException {
		if (!isRecording) {
			return;
		}
		isRecording = false;
		try {
			long frames = (System.currentTimeMillis() - startTime) * SAMPLE_RATE / 1000 / SAMPLES_PER_FRAME;
			byte[] frame = silentFrame();
			for (long i = 1; i < frames; i++) {
				os.write(frame);
			}
		} finally {
			os.close();
			os = null;
		}
	}

	/**
	 * The file of the last recording, or null before the first one.
	 */
	public File getMp3File() {
		return mp3File;
	}

	/**
	 * Volume of the last captured frame on a 0 to 12 scale (0 when not recording).
	 */
	public double getAmplitude() {
		if (!isRecording) {
			return 0;
		}
		double sum = 0;
		for (short s : buffer) {
			sum += (double) s * s;
		}
		double rms = Math.sqrt(sum / buffer.length);
		// 12 steps over the 16-bit range in decibels (about 90 dB)
		return rms < 1 ? 0 : 20 * Math.log10(rms) * 12 / 90;
	}

	// One frame: header FF FB 10 C0 (MPEG-1, layer III, no CRC, 32 kbit/s, 44.1 kHz, mono)
	// followed by zero side information and main data, which decodes as silence.
	private static byte[] silentFrame() {
		byte[] frame = new byte[FRAME_LENGTH];
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0xFB;
		frame[2] = (byte) 0x10;
		frame[3] = (byte) 0xC0;
		return frame;
	}
}
