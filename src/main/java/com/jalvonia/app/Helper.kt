package com.jalvonia.app

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.sin

object Helper {
    const val SAMPLE_RATE = 44_100

    /**
     * Builds a static stereo track of [samples] frames holding a sine wave of [frequency] Hz. Both
     * channels carry the tone, so the caller picks the ear with setStereoVolume. The 16-bit samples
     * are written as little-endian bytes.
     */
    fun generateTone(frequency: Double, samples: Int): AudioTrack {
        val data = ByteBuffer.allocate(samples * 4).order(ByteOrder.LITTLE_ENDIAN)
        for (i in 0 until samples) {
            val sample = (sin(2 * PI * frequency * i / SAMPLE_RATE) * Short.MAX_VALUE).toInt().toShort()
            data.putShort(sample).putShort(sample)
        }

        val track = AudioTrack(
            AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO,
            AudioFormat.ENCODING_PCM_16BIT, samples * 4, AudioTrack.MODE_STATIC
        )
        track.write(data.array(), 0, samples * 4)
        return track
    }
}
