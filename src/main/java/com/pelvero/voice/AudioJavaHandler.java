/*
 * Records 16 kHz mono 16-bit PCM from the microphone into a file, and plays a file back after
 * passing its bytes through VoiceProcessor.decode, each on its own worker thread. init must run
 * first because it builds the shared AudioRecord and AudioTrack. startRecord and startPlay store
 * the path and launch a thread that loops while a volatile flag stays true, then reports through
 * the notifier. stopRecord and stopPlay only clear that flag, so the thread ends after its current
 * read or write. While a thread slot is set, another start of the same kind is refused with a
 * failure notification.
 */
package com.pelvero.voice;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import com.pelvero.LogUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioJavaHandler {

	//采样率
	final int SAMPLE_RATE = 16000;

	//=========================================================
	volatile boolean _continuousRecord = false;
	/**
	 * Read by the recording thread only after its loop ends, to choose between the file path and
	 * "Cancel" as the reported result.
	 */
	volatile boolean _cancelRecord = false;
	/**
	 * Non-null while a recording thread runs; the thread itself clears it in its finally block.
	 */
	Thread _recordThread = null;

	// 缓冲区字节大小
	int _minRecordBufSize;
	/**
	 * Assigned just before the thread starts and read only by that thread.
	 */
	String _recordFilePath;
	AudioRecord _audioRecord = null;

	//=============================================================
	volatile boolean _continuousPlaying = false;
	Thread _playThread = null;

	/**
	 * Number of bytes handed to each AudioTrack.write call during playback.
	 */
	int _bestPlaySize;
	String _playFilePath;
	AudioTrack _audioTrack = null;


	/**
	 * Called on the worker threads, never on the caller's thread, once per finished recording or
	 * playback.
	 */
	AudioResultNotifier _notifier;


	/**
	 * Must run before startRecord or startPlay. Calling it again replaces both audio objects.
	 */
	public void init(AudioResultNotifier notifier) {

		_notifier = notifier;

		//单声道
		final int channelConfig = AudioFormat.CHANNEL_IN_MONO;

		//==============录音===================
		//最小缓存区
		_minRecordBufSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
				channelConfig, AudioFormat.ENCODING_PCM_16BIT);
		// 创建AudioRecord对象
		_audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
				SAMPLE_RATE, channelConfig, AudioFormat.ENCODING_PCM_16BIT, _minRecordBufSize);


		//=============播放===================
		final int channelPlayConfig = AudioFormat.CHANNEL_OUT_MONO;

		// Example for _bestPlaySize: minPlayBufSize 1400 gives 2800/800 = 3, so (3+1)*800 = 3200
		// bytes. An exact multiple also gains a step: 1600 gives 3200/800 = 4, so the result is
		// 4000.
		int minPlayBufSize = AudioTrack.getMinBufferSize(SAMPLE_RATE,
				channelPlayConfig, AudioFormat.ENCODING_PCM_16BIT);
		//每次写入的大小：最小缓冲区的两倍，按800字节向上取整
		_bestPlaySize = ((minPlayBufSize*2/800)+1)*800;

		// In MODE_STREAM the track buffer is only minPlayBufSize, so a larger write blocks until
		// the track has drained enough room.
		_audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
				SAMPLE_RATE,
				channelPlayConfig,
				AudioFormat.ENCODING_PCM_16BIT,
				minPlayBufSize,
				AudioTrack.MODE_STREAM);

		//设置当前音量大小
		_audioTrack.setStereoVolume(1.0f, 1.0f);
	}



	/**
	 * Neither early exit notifies. A null track only logs. An uninitialized track is rebuilt and
	 * the call returns without playing, so the caller must start again.
	 */
	public void startPlay(final String filePath) {

		if(_audioTrack == null){
			LogUtil.showLog("播放还未初始化");
			return;
		}

		if (_audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
			LogUtil.showLog("播放还未初始化");
			int minPlayBufSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			_audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
					SAMPLE_RATE,
					AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT,
					minPlayBufSize,
					AudioTrack.MODE_STREAM);

			//设置当前音量大小
			_audioTrack.setStereoVolume(1.0f, 1.0f);
			return;
		}

		// A playback is still running; the refusal is reported as a failure with the text
		// "Playing".
		if(_playThread != null) {
			_notifier.playStatusNotfiy(false, "Playing");
			return;
		}

		_playThread = new Thread(new Runnable() {
			public void run() {

				String errorStr = "";
				boolean bResult = true;
				//已开始播放，结束时需要停止
				boolean bPlaying = false;
				try {
					byte[] buffer;
					// available() is taken as the file length, and the array gets one byte beyond
					// it.
					try (FileInputStream fis = new FileInputStream(_playFilePath)) {
						int size = fis.available();

						if (size == 0) {
							throw new Exception(String.format("File:%s size is 0", _playFilePath));
						}

						buffer = new byte[size + 1];
						//读入流
						fis.read(buffer);
					}

					// From here on, the decoded bytes rather than the raw file contents are what
					// reach the track.
					buffer = VoiceProcessor.decode(20, 1, buffer);

					// A short file is written in one chunk; the shared size stays for later playbacks.
					int playSize = _bestPlaySize > buffer.length?buffer.length: _bestPlaySize;
					_continuousPlaying = true;
					//开始播放
					_audioTrack.play();
					bPlaying = true;

					LogUtil.showLog("开始播放");
					//由于AudioTrack播放的是流，所以，我们需要一边播放一边读取
					int outerBound = 0;
					// Trace with 5000 decoded bytes and a 3200-byte chunk. The first pass writes
					// bytes 0 to 3200. On the second pass 3200+3200 reaches the end, so the flag
					// clears, playSize becomes 1800, the tail is written and the loop exits with
					// outerBound at 5000.
					while(_continuousPlaying){
						if(playSize + outerBound >= buffer.length){
							_continuousPlaying = false;
							//到了尾部
							playSize = buffer.length - outerBound;
						}

						//然后将数据写入到AudioTrack中
						int writed = _audioTrack.write(buffer, outerBound, playSize);
						// Any negative write result is an error and ends playback.
						if(writed < 0){
							// Caught below like any other failure, so the track is still stopped
							// and the notifier still runs.
							throw new Exception("播放错误 " + writed);
						}

						outerBound += playSize;
					}

					// After a natural end outerBound equals buffer.length, so this test is false.
					// "Stop" is reported only when at least one full chunk remained, for example
					// 10000 bytes stopped at 3200, since 6400 < 10000.
					if(playSize + outerBound < buffer.length){
						//外部停止的
						errorStr = "Stop";
						bResult = false;
					}

				} catch (Exception e) {
					// An empty file, a read failure, a decode failure and a write error all end
					// here with bResult false.
					e.printStackTrace();
					errorStr = "Exception: " + e.getMessage();
					bResult = false;
				} finally {
					// The slot is cleared after the track stopped and before the callback runs, so
					// the notifier may start a new playback from inside the callback.
					if(bPlaying){
						_audioTrack.stop();
					}
					_playThread = null;
					_notifier.playStatusNotfiy(bResult, errorStr);
				}

			}
		});
		// Set before start(); Thread.start makes the value visible to the new thread.
		_playFilePath = filePath;
		_playThread.start();
	}

	/**
	 * Playback ends only after the write in progress returns, and the result is then reported
	 * through the notifier.
	 */
	public void stopPlay() {
		_continuousPlaying = false;
		LogUtil.showLog("手动停止播放");
	}


	/**
	 * As in startPlay, neither early exit notifies: a missing or uninitialized recorder is rebuilt
	 * and the caller has to call again.
	 */
	public void startRecord(final String filePath) {

		// 判断AudioRecord未初始化
		if (_audioRecord == null) {
			LogUtil.showLog("录音还未初始化");
			_audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
					SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
					_minRecordBufSize);
			return;
		}

		//判断有可能未成功初始化
		if (_audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
			LogUtil.showLog("录音还未初始化");
			_audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
					SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
					_minRecordBufSize);
			return;
		}

		// A recording is still running; the refusal is reported as a failure with the text
		// "Recording".
		if (_recordThread != null){
			_notifier.recordStatusNotify(false, "Recording");
			return;
		}

		_recordThread = new Thread(new Runnable() {
			public void run() {

				// One minimum-size buffer is reused for every read.
				byte[] audiodata = new byte[_minRecordBufSize];

				// On success the notifier receives the recorded file's path as its message, and
				// NativeNotifier uses that path to open the file.
				String errorStr = _recordFilePath;
				boolean bResult = true;
				// 创建录音文件，注意需要在配置文件中，添加读写的权限
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(_recordFilePath);//建立一个可存取字节的文件
					_continuousRecord = true;
					int readsize = 0;

					LogUtil.showLog("开始录音");
					// 开始录音
					_audioRecord.startRecording();

					while (_continuousRecord) {
						// 从MIC保存数据到缓冲区
						readsize = _audioRecord.read(audiodata, 0, _minRecordBufSize);
						// A zero-byte read writes nothing and the loop simply reads again.
						if (readsize > 0) {
							fos.write(audiodata, 0, readsize);
						} else if (readsize < 0) {
							throw new IOException("录音错误 " + readsize);
						}
					}


					if (_cancelRecord) {
						//取消录音
						errorStr = "Cancel";
						bResult = false;
					}

				} catch (FileNotFoundException e) {
					e.printStackTrace();
					errorStr = "FileNotFoundException: " + e.getMessage();
					bResult = false;
				} catch (IOException e) {
					e.printStackTrace();
					errorStr = "IOException: " + e.getMessage();
					bResult = false;
				} finally {

					// Kept in its own try so that a stop failure, including when recording never
					// started, cannot skip clearing the slot, closing the file or notifying.
					try {
						_audioRecord.stop();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Cleared before the callback, so a new recording can be started from within
					// it.
					_recordThread = null;

					if (null != fos) {
						try {
							fos.close();// 关闭写入流
						} catch (IOException e) {
							e.printStackTrace();
							// A close failure overrides an otherwise successful result.
							errorStr = "IOException: " + e.getMessage();
							bResult = false;
						}
					}
					_notifier.recordStatusNotify(bResult, errorStr);
				}


			}
		});
		_recordFilePath = filePath;
		_recordThread.start();// 启动线程
	}


	/**
	 * The cancel flag must be set before the loop flag is cleared, because the thread reads it
	 * right after the loop exits.
	 */
	public void stopRecord(boolean bCancel) {
		_cancelRecord = bCancel;
		_continuousRecord = false;
		LogUtil.showLog("手动停止录音");
	}
}
