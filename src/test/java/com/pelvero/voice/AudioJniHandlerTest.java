/*
 * Tests the voice bridge: recording from a shadowed microphone fed with a synthetic voice signal,
 * encoding the raw PCM into a compressed file beside it, playing that file back through a shadowed
 * AudioTrack, and the native status callbacks for success, refusal and cancel. Native
 * notifications are captured by the NativeAudio shadow and arrive through events queued on the
 * Cocos2dx GL view, which awaitNative runs by hand. Recording and playback progress
 * asynchronously, so the helpers poll with short parks instead of relying on a fixed order.
 */
package com.pelvero.voice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.pelvero.GYActivity;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.pelvero", shadows = AudioJniHandlerTest.NativeAudio.class)
public class AudioJniHandlerTest {

	@Implements(AudioJniHandler.class)
	public static class NativeAudio {
		/**
		 * A copy-on-write list lets callbacks be added from worker threads while the test thread
		 * reads and removes entries.
		 */
		static final List<String> calls = new CopyOnWriteArrayList<>();

		@Implementation
		protected static void nativeRecordStatusNotify(boolean ok, String text) {
			calls.add("record " + ok + " " + text);
		}

		@Implementation
		protected static void nativePlayStatusNotify(boolean ok, String text) {
			calls.add("play " + ok + " " + text);
		}
	}

	// 0.75 s of a voice-like sound (two partials, four syllables), then part of a 20 ms frame.
	static final short[] VOICE = new short[12077];
	static {
		for (int i = 0; i < VOICE.length; i++) {
			// Samples are at 16 kHz: a 220 Hz and 660 Hz tone pair under a slow |sin| envelope;
			// dividing by 1.5 keeps the peak at or below 9000, well inside the short range.
			double t = i / 16000.0;
			VOICE[i] = (short) (9000 * Math.abs(Math.sin(2 * Math.PI * 2 * t))
					* (Math.sin(2 * Math.PI * 220 * t) + 0.5 * Math.sin(2 * Math.PI * 660 * t + 1)) / 1.5);
		}
	}

	private final AtomicInteger fed = new AtomicInteger();
	private GYActivity game;
	private File pcm;

	@Before
	public void setUp() {
		NativeAudio.calls.clear();
		game = Robolectric.buildActivity(GYActivity.class).setup().get();
		pcm = new File(game.getCacheDir(), "voice.pcm");
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				// Feeds the next unread slice of VOICE as little-endian 16-bit PCM, at most size/2
				// samples per read; once everything is fed it parks for 1 ms and returns 0, so the
				// recorder keeps polling without spinning.
				int from = fed.get();
				int n = Math.min(size / 2, VOICE.length - from);
				if (n <= 0) {
					LockSupport.parkNanos(1000000);
					return 0;
				}
				for (int i = 0; i < n; i++) {
					data[offset + 2 * i] = (byte) VOICE[from + i];
					data[offset + 2 * i + 1] = (byte) (VOICE[from + i] >> 8);
				}
				// fed counts the samples delivered so far, which awaitFed waits on.
				fed.addAndGet(n);
				return 2 * n;
			}
		});
	}

	@Test
	public void recordedVoiceIsEncodedAndPlaysBack() throws Exception {
		grant(Manifest.permission.RECORD_AUDIO);
		AudioJniHandler.startRecord(pcm.getPath());
		awaitFed(VOICE.length);
		AudioJniHandler.stopRecord();
		assertEquals("record true " + pcm.getPath(), awaitNative());
		// The raw file holds exactly the fed samples at two bytes each, 24154 bytes.
		assertEquals(VOICE.length * 2, pcm.length());
		// The encoded file is the raw path with "gy" appended and must be smaller than an eighth
		// of the raw size.
		File gy = new File(pcm.getPath() + "gy");
		assertTrue(gy.length() > 0 && gy.length() < pcm.length() / 8);

		ByteArrayOutputStream played = new ByteArrayOutputStream();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));
		AudioJniHandler.startPlay(gy.getPath());
		assertEquals("play true ", awaitNative());
		byte[] out = played.toByteArray();
		// Playback comes in whole 320-sample frames of 640 bytes: (12077 + 319) / 320 = 38 frames,
		// so 24320 bytes.
		assertEquals((VOICE.length + 319) / 320 * 640, out.length);

		// The decoder's output lags the input by the codec's look-ahead.
		double best = 0;
		// Tries every lag below 480 samples (30 ms) and keeps the best signal-to-noise ratio;
		// stopping 480 samples early keeps i + lag inside the output.
		for (int lag = 0; lag < 480; lag++) {
			double signal = 0, noise = 0;
			for (int i = 0; i < VOICE.length - 480; i++) {
				// Rebuilds each little-endian sample: the low byte is masked to unsigned while the
				// high byte keeps its sign.
				int got = (short) ((out[2 * (i + lag)] & 0xff) | (out[2 * (i + lag) + 1] << 8));
				signal += (double) VOICE[i] * VOICE[i];
				noise += (double) (got - VOICE[i]) * (got - VOICE[i]);
			}
			best = Math.max(best, signal / noise);
		}
		assertTrue("round trip SNR " + best, best > 5);
	}

	@Test
	public void aShortLastChunkLeavesTheChunksOfTheNextPlaybackAsTheyWere() throws Exception {
		File gy = new File(game.getCacheDir(), "voice.gy");
		// An odd byte count leaves a short last chunk, the case whose effect on the next playback
		// is checked.
		Files.write(gy.toPath(), VoiceProcessor.encode(20, new byte[VOICE.length * 2 + 1]));
		List<Integer> writes = new CopyOnWriteArrayList<>();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> writes.add(data.length));
		AudioJniHandler.startPlay(gy.getPath());
		assertEquals("play true ", awaitNative());
		List<Integer> first = new ArrayList<>(writes);
		writes.clear();
		AudioJniHandler.startPlay(gy.getPath());
		assertEquals("play true ", awaitNative());
		// The second playback must write the same chunk sizes, so nothing left over from the short
		// chunk carries into it.
		assertEquals(first, writes);
	}

	@Test
	public void secondStartIsRefusedAndCancelReported() {
		grant(Manifest.permission.RECORD_AUDIO);
		AudioJniHandler.startRecord(pcm.getPath());
		// A second start while recording is refused at once, with the text "Recording".
		AudioJniHandler.startRecord(pcm.getPath());
		assertEquals("record false Recording", awaitNative());
		// Waits for at least one sample so there is an active recording to cancel.
		awaitFed(1);
		assertTrue(AudioJniHandler.cancelRecord());
		assertEquals("record false Cancel", awaitNative());
		// Cancelling leaves no encoded file behind.
		assertFalse(new File(pcm.getPath() + "gy").exists());
	}

	@Test
	public void missingPermissionIsAskedForAndNothingRecorded() {
		// Grants only the base permissions, without RECORD_AUDIO.
		grant();
		AudioJniHandler.startRecord(pcm.getPath());
		idle(0);
		assertEquals("游戏需要录音权限进行语音,请到设置->应用管理中授予录音权限", ShadowToast.getTextOfLatestToast());
		ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
		// The microphone permission is requested with request code 3.
		assertEquals(3, asked.requestCode);
		assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, asked.requestedPermissions);
		// Waiting 100 ms gives a recording started despite the refusal time to create the file or
		// notify native code.
		idle(100);
		assertFalse(pcm.exists());
		assertTrue(NativeAudio.calls.isEmpty());
	}

	@Test
	public void microphoneAloneIsEnoughToRecord() {
		grant(Manifest.permission.RECORD_AUDIO);
		// Phone state and storage are denied so the test shows that the microphone permission
		// alone is required.
		shadowOf(game.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		AudioJniHandler.startRecord(pcm.getPath());
		awaitFed(1);
		AudioJniHandler.stopRecord();
		assertEquals("record true " + pcm.getPath(), awaitNative());
	}

	@Test
	public void codecPadsTheLastFrameAndRefusesOtherData() throws Exception {
		byte[] raw = new byte[VOICE.length * 2 + 1];
		for (int i = 0; i < VOICE.length; i++) {
			raw[2 * i] = (byte) VOICE[i];
			raw[2 * i + 1] = (byte) (VOICE[i] >> 8);
		}
		byte[] coded = VoiceProcessor.encode(20, raw);
		// Decoding tolerates one trailing byte and yields whole 640-byte frames, while the raw PCM
		// and a packet stream cut 5 bytes short are rejected with IllegalArgumentException.
		assertEquals((VOICE.length + 319) / 320 * 640, VoiceProcessor.decode(20, 1, Arrays.copyOf(coded, coded.length + 1)).length);
		for (byte[] other : new byte[][] {raw, Arrays.copyOf(coded, coded.length - 5)}) {
			try {
				VoiceProcessor.decode(20, 1, other);
				fail("decoded data that is no packet sequence");
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	/**
	 * Every test gets the same base permissions, plus whatever extra ones it names.
	 */
	private void grant(String... extra) {
		shadowOf(game.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
		shadowOf(game.getApplication()).grantPermissions(extra);
	}

	/**
	 * Runs pending main-looper work, then parks the test thread so background threads can make
	 * progress.
	 */
	private void idle(long sleepMs) {
		shadowOf(Looper.getMainLooper()).idle();
		LockSupport.parkNanos(sleepMs * 1000000);
	}

	private void awaitFed(int samples) {
		// Gives up after 500 rounds of about 10 ms, roughly five seconds, and leaves it to the
		// following assertion to report the failure.
		for (int i = 0; i < 500 && fed.get() < samples; i++) {
			idle(10);
		}
	}

	/**
	 * Repeatedly drains the main looper and the GL view's event queue, where native notifications
	 * are posted, and returns the oldest recorded call; it fails after 1000 rounds of about 10 ms
	 * each.
	 */
	private String awaitNative() {
		for (int i = 0; i < 1000; i++) {
			idle(0);
			Runnable event;
			while ((event = Cocos2dxActivity.getGLView().pollEvent()) != null) {
				event.run();
			}
			if (!NativeAudio.calls.isEmpty()) {
				return NativeAudio.calls.remove(0);
			}
			LockSupport.parkNanos(10000000);
		}
		fail("nothing reached the native side");
		return null;
	}
}
