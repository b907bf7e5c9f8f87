/*
 * Tests the hearing test on TestActivity by recording every buffer written to an AudioTrack and
 * measuring the tone in it. One test answers the whole frequency table, checking the ear switch,
 * the per-ear progress bars, the frequency label and the final results, and that each track is
 * released; the other checks that testAgain restarts the screen from the same intent.
 */
package com.jalvonia.app

import android.media.AudioTrack
import android.widget.ProgressBar
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAudioTrack
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
class TestActivityTest {

    /** The frequency of the left channel of 16-bit stereo [data], from its zero crossings. */
    private fun frequency(data: ByteArray): Double {
        // The data alternates left and right 16-bit samples, so even indices of the short buffer
        // are the left channel.
        val samples = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        val left = (0 until samples.limit() step 2).map { samples[it] >= 0 }
        // A full sine cycle changes sign twice, so changes / 2 is the cycle count over left.size /
        // SAMPLE_RATE seconds: 0.1 s (4,410 frames) of a 50 Hz tone gives about 10 changes, 10 / 2
        // * 44,100 / 4,410 = 50.
        return left.zipWithNext().count { (a, b) -> a != b } / 2.0 * Helper.SAMPLE_RATE / left.size
    }

    private fun bar(activity: TestActivity, id: Int) = activity.findViewById<ProgressBar>(id).progress

    @Test
    fun answersFollowTheTableAndEndWithTheResults() {
        val written = mutableListOf<ByteArray>()
        // Collects every buffer written to any AudioTrack, so the last entry is the most recent
        // tone.
        ShadowAudioTrack.addAudioDataListener { _, data, _ -> written += data }
        val screen = Robolectric.buildActivity(TestActivity::class.java).setup()
        val activity = screen.get()
        // Kept so the test can check this track is released once it is answered and replaced.
        val first = activity.track!!
        assertTrue(activity.shown(R.id.leftSemn) && activity.shown(R.id.leftAnim))
        assertFalse(activity.shown(R.id.rightSemn) || activity.shown(R.id.rightAnim))
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, activity.track!!.playState)
        // The 1 Hz tolerance absorbs the whole-number crossing count and a partial cycle at the
        // buffer's end.
        assertEquals(50.0, frequency(written.last()), 1.0)

        // A heard answer on the left raises the left bar by 10, releases that track and moves the
        // same 50 Hz tone to the right ear.
        activity.click(R.id.hearButton)
        assertEquals(AudioTrack.STATE_UNINITIALIZED, first.state)
        assertEquals(10, bar(activity, R.id.leftBar))
        assertTrue(activity.shown(R.id.rightSemn) && activity.shown(R.id.rightAnim))
        assertFalse(activity.shown(R.id.leftSemn))

        // A missed answer leaves the right bar at 0; finishing both ears moves to the next
        // frequency, 120 Hz, on the left again.
        activity.click(R.id.dontButton)
        assertEquals(0, bar(activity, R.id.rightBar))
        assertEquals("120 Hz", activity.text(R.id.hertz))
        assertTrue(activity.shown(R.id.leftSemn))
        assertEquals(120.0, frequency(written.last()), 1.0)

        // After these the last table entry, 16000 Hz, is showing and results are still hidden; the
        // next answer ends the test.
        repeat(18) { activity.click(R.id.hearButton) }
        assertFalse(activity.shown(R.id.results))
        assertEquals("16000 Hz", activity.text(R.id.hertz))
        activity.click(R.id.hearButton)
        assertTrue(activity.shown(R.id.results))
        assertEquals("100 %", activity.text(R.id.leftResult))
        // The one missed answer, given on the right ear, is the only difference between the ears,
        // and the right result is the lower one.
        assertEquals("90 %", activity.text(R.id.rightResult))
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, activity.track!!.playState)
        // Destroying the screen must release the last track, not only stop it.
        screen.destroy()
        assertEquals(AudioTrack.STATE_UNINITIALIZED, activity.track!!.state)
    }

    @Test
    fun testAgainRestartsWithTheSameIntent() {
        val activity = Robolectric.buildActivity(TestActivity::class.java).setup().get()
        activity.click(R.id.hearButton)
        activity.click(R.id.testAgain)
        assertTrue(activity.isFinishing)
        // The restarted screen starts over at 50 Hz with an empty left bar, so no progress
        // survives the restart.
        val again = open(activity, TestActivity::class.java)
        assertEquals("50 Hz", again.text(R.id.hertz))
        assertEquals(0, bar(again, R.id.leftBar))
    }
}
