/*
 * Tests the score round on ScoreActivity with Robolectric's looper and media player shadows. The
 * start button begins a countdown shown in scoreText while a sound loops; the test advances the
 * paused main looper by set times to see the score fall, then checks that reaching zero or
 * pressing stop leaves the results layout with the player stopped. Share and rate are checked
 * through the intents they start.
 */
package com.jalvonia.app

import android.content.Intent
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ScoreActivityTest {
    private lateinit var activity: ScoreActivity

    @Before
    fun setUp() {
        // Longer than a round: Robolectric's player spins on a looping sound shorter than the time idled.
        ShadowMediaPlayer.addMediaInfo(
            DataSource.toDataSource("android.resource://com.jalvonia.app/" + R.raw.hearing),
            ShadowMediaPlayer.MediaInfo(100_000, 0)
        )
        // Built after the media info is registered, so the sound resource already has a known
        // duration whenever the activity prepares its player.
        activity = Robolectric.buildActivity(ScoreActivity::class.java).setup().get()
    }

    /**
     * Advances the main looper's clock, running every task posted to be due within that time.
     */
    private fun idle(millis: Long) = ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS)

    /**
     * The end-of-round state reached both by the countdown running out and by stop.
     */
    private fun assertResultsShown() {
        assertTrue(activity.shown(R.id.start) && activity.shown(R.id.share) && activity.shown(R.id.rate))
        assertTrue(activity.shown(R.id.tempBg) && !activity.mMediaPlayer!!.isPlaying)
        assertFalse(activity.shown(R.id.stop) || activity.shown(R.id.part1) || activity.shown(R.id.anim))
    }

    @Test
    fun roundCountsDownToZeroWhileTheSoundLoops() {
        activity.click(R.id.start)
        // Zero time still runs the tasks posted for now, such as starting the player.
        idle(0)
        assertTrue(activity.mMediaPlayer!!.isPlaying && activity.mMediaPlayer!!.isLooping)
        assertTrue(activity.shown(R.id.stop) && activity.shown(R.id.part1) && activity.shown(R.id.anim))
        assertFalse(activity.shown(R.id.start) || activity.shown(R.id.share) || activity.shown(R.id.tempBg))
        assertEquals("99", activity.text(R.id.scoreText))
        // One point is gone after 500 ms; if each 500 ms takes one, the 99 left need 49.5 s, so
        // the next 60 s of idling is enough to reach 0.
        idle(500)
        assertEquals("98", activity.text(R.id.scoreText))
        idle(60_000)
        assertEquals("0", activity.text(R.id.scoreText))
        assertResultsShown()
    }

    @Test
    fun stopKeepsTheScore() {
        activity.click(R.id.start)
        idle(1000)
        // After 1000 ms the score has lost two points, 99 to 97; the further 5 s of idling proves
        // stop halts the countdown.
        activity.click(R.id.stop)
        idle(5000)
        assertEquals("97", activity.text(R.id.scoreText))
        assertResultsShown()
    }

    @Test
    fun shareSendsTheStoreLink() {
        activity.click(R.id.share)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, intent.action)
        assertEquals("text/plain", intent.type)
        assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("details?id=com.jalvonia.app"))
    }

    @Test
    fun rateOpensTheStoreOrStays() {
        activity.click(R.id.rate)
        assertEquals("market://details?id=com.jalvonia.app", shadowOf(activity).nextStartedActivity.dataString)
        // From here Robolectric throws ActivityNotFoundException for intents no installed activity
        // handles, so the second click exercises the path where the store cannot be opened and the
        // screen must stay open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        activity.click(R.id.rate)
        assertFalse(activity.isFinishing)
    }
}
