/*
 * When the received intent's "state" extra is 1, sets the music stream to its maximum volume
 * without showing any volume UI; any other value, including a missing extra (read as 0), leaves
 * the volume unchanged.
 */
package com.synelia.indoor.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

public class HeadsetPlugReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// 只在耳机插入(state为1)时调节; 拔出时不动音量
		if (intent.getIntExtra("state", 0) == 1) {
			// 获取系统音量, STREAM_MUSIC为音乐播放的声道
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
		}
	}
}
