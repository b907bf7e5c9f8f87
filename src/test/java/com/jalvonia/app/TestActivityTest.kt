package com.jalvonia.app

import android.media.AudioTrack
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioTrack
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
class TestActivityTest {
    private val written = mutableListOf<ByteArray>()

    /** The frequency of the left channel of 16-bit stereo [data], from its zero crossings. */
    private fun frequency(data: ByteArray): Double {
        val samples = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        val left = (0 until samples.limit() step 2).map { samples[it] >= 0 }
        val crossings = left.zipWithNext().count { (a, b) -> a != b }
        return crossings / 2.0 * Helper.SAMPLE_RATE / left.size
    }

    private fun visible(activity: TestActivity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun answersMoveThroughTheTableAndEndWithTheResults() {
        ShadowAudioTrack.addAudioDataListener { _, data, _ -> written += data }
        val activity = Robolectric.buildActivity(TestActivity::class.java).setup().get()
        assertTrue(visible(activity, R.id.leftSemn) && visible(activity, R.id.leftAnim))
        assertFalse(visible(activity, R.id.rightSemn) || visible(activity, R.id.rightAnim))
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, activity.track!!.playState)
        assertEquals(50.0, frequency(written.last()), 1.0)

        val hear = activity.findViewById<View>(R.id.hearButton)
        hear.performClick()
        assertEquals(10, activity.findViewById<ProgressBar>(R.id.leftBar).progress)
        assertTrue(visible(activity, R.id.rightSemn) && visible(activity, R.id.rightAnim))
        assertFalse(visible(activity, R.id.leftSemn))

        activity.findViewById<View>(R.id.dontButton).performClick()
        assertEquals(0, activity.findViewById<ProgressBar>(R.id.rightBar).progress)
        assertEquals("120 Hz", activity.findViewById<TextView>(R.id.hertz).text)
        assertTrue(visible(activity, R.id.leftSemn))
        assertEquals(120.0, frequency(written.last()), 1.0)

        repeat(18) { hear.performClick() }
        assertFalse(visible(activity, R.id.results))
        assertEquals("16000 Hz", activity.findViewById<TextView>(R.id.hertz).text)
        hear.performClick()
        assertTrue(visible(activity, R.id.results))
        assertEquals("100 %", activity.findViewById<TextView>(R.id.leftResult).text)
        assertEquals("90 %", activity.findViewById<TextView>(R.id.rightResult).text)
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, activity.track!!.playState)
    }

    @Test
    fun testAgainRestartsWithTheSameIntent() {
        val activity = Robolectric.buildActivity(TestActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.hearButton).performClick()
        activity.findViewById<View>(R.id.testAgain).performClick()
        assertTrue(activity.isFinishing)
        val again = open(activity, TestActivity::class.java)
        assertEquals("50 Hz", again.findViewById<TextView>(R.id.hertz).text)
        assertEquals(0, again.findViewById<ProgressBar>(R.id.leftBar).progress)
    }
}
