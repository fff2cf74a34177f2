package com.pelvero.voice;

import java.io.ByteArrayOutputStream;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusEncoder;
import io.github.jaredmdobson.concentus.OpusException;
import io.github.jaredmdobson.concentus.OpusSignal;

/**
 * The voice codec: 16 kHz 16-bit little-endian PCM to a sequence of Opus packets and back, each
 * packet after a two-byte little-endian length.
 */
public class VoiceProcessor {

	static final int SAMPLE_RATE = 16000;
	static final int BITRATE = 16000;
	static final int MAX_PACKET = 1275;

	/**
	 * At 16 kHz every positive whole ms divides evenly (20 ms is 320 samples), so this mainly
	 * rejects zero and negatives. Opus itself accepts only certain frame lengths, such as 10, 20,
	 * 40 or 60 ms.
	 */
	private static int frameSize(int frameMs) {
		int frameSize = SAMPLE_RATE * frameMs / 1000;
		if (frameMs <= 0 || frameSize * 1000 != SAMPLE_RATE * frameMs) {
			throw new IllegalArgumentException("bad frame length " + frameMs + " ms");
		}
		return frameSize;
	}

	/**
	 * A trailing odd byte is ignored; the last partial frame is padded with silence.
	 */
	public static byte[] encode(int frameMs, byte[] pcm) throws OpusException {
		int frameSize = frameSize(frameMs);
		// The encoder is mono. decode may be asked for more channels.
		OpusEncoder encoder = new OpusEncoder(SAMPLE_RATE, 1, OpusApplication.OPUS_APPLICATION_VOIP);
		encoder.setBitrate(BITRATE);
		encoder.setSignalType(OpusSignal.OPUS_SIGNAL_VOICE);

		int samples = pcm.length / 2;
		short[] frame = new short[frameSize];
		byte[] packet = new byte[MAX_PACKET];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int start = 0; start < samples; start += frameSize) {
			for (int i = 0; i < frameSize; i++) {
				int s = start + i;
				// The low byte is masked and the high byte keeps its sign, so bytes 0x00, 0xFF
				// give -256. Positions past the end are silence.
				frame[i] = s < samples ? (short) ((pcm[2 * s] & 0xff) | (pcm[2 * s + 1] << 8)) : 0;
			}
			// 1275 is the largest packet Opus defines, so every length fits the two-byte prefix.
			int len = encoder.encode(frame, 0, frameSize, packet, 0, MAX_PACKET);
			// Low byte first, so 300 is written as 0x2C, 0x01.
			out.write(len & 0xff);
			out.write(len >> 8);
			out.write(packet, 0, len);
		}
		return out.toByteArray();
	}

	/**
	 * One trailing byte that can't hold a length is ignored; anything else that is no packet
	 * sequence throws.
	 */
	public static byte[] decode(int frameMs, int channels, byte[] data) throws OpusException {
		int frameSize = frameSize(frameMs);
		OpusDecoder decoder = new OpusDecoder(SAMPLE_RATE, channels);

		// Holds one frame for every channel. frameMs has to match the encoder's.
		short[] pcm = new short[frameSize * channels];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int pos = 0;
		// A lone trailing byte fails this test and is dropped.
		while (data.length - pos >= 2) {
			int len = (data[pos] & 0xff) | ((data[pos + 1] & 0xff) << 8);
			pos += 2;
			// The offset in the message is that of the length prefix, not the packet.
			if (len == 0 || len > MAX_PACKET || len > data.length - pos) {
				throw new IllegalArgumentException("not a voice packet at " + (pos - 2));
			}
			// decoded counts samples per channel. The output interleaves channels as 16-bit
			// little-endian.
			int decoded = decoder.decode(data, pos, len, pcm, 0, frameSize, false);
			pos += len;
			for (int i = 0; i < decoded * channels; i++) {
				out.write(pcm[i] & 0xff);
				out.write((pcm[i] >> 8) & 0xff);
			}
		}
		return out.toByteArray();
	}
}
