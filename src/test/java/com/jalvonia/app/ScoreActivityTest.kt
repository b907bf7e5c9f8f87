package com.jalvonia.app

import android.content.Intent
import android.view.View
import android.widget.TextView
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
        ShadowMediaPlayer.addMediaInfo(
            DataSource.toDataSource("android.resource://com.jalvonia.app/" + R.raw.hearing),
            ShadowMediaPlayer.MediaInfo(100_000, 0)
        )
        activity = Robolectric.buildActivity(ScoreActivity::class.java).setup().get()
    }

    private fun click(id: Int) = activity.findViewById<View>(id).performClick()
    private fun visible(id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE
    private fun score() = activity.findViewById<TextView>(R.id.scoreText).text.toString()
    private fun idle(millis: Long) = ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS)

    private fun assertResultsShown() {
        assertTrue(visible(R.id.start) && visible(R.id.share) && visible(R.id.rate) && visible(R.id.tempBg))
        assertFalse(visible(R.id.stop) || visible(R.id.part1) || visible(R.id.anim))
    }

    @Test
    fun roundCountsDownToZeroWhileTheSoundLoops() {
        click(R.id.start)
        idle(0)
        assertTrue(activity.mMediaPlayer!!.isPlaying && activity.mMediaPlayer!!.isLooping)
        assertTrue(visible(R.id.stop) && visible(R.id.part1) && visible(R.id.anim))
        assertFalse(visible(R.id.start) || visible(R.id.share) || visible(R.id.tempBg))
        assertEquals("99", score())
        idle(500)
        assertEquals("98", score())
        idle(60_000)
        assertEquals("0", score())
        assertResultsShown()
    }

    @Test
    fun stopKeepsTheScore() {
        click(R.id.start)
        idle(1000)
        click(R.id.stop)
        idle(5000)
        assertEquals("97", score())
        assertResultsShown()
    }

    @Test
    fun shareSendsTheStoreLink() {
        click(R.id.start)
        click(R.id.stop)
        click(R.id.share)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, intent.action)
        assertEquals("text/plain", intent.type)
        assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("details?id=com.jalvonia.app"))
    }

    @Test
    fun rateOpensTheStoreOrStays() {
        click(R.id.rate)
        assertEquals("market://details?id=com.jalvonia.app", shadowOf(activity).nextStartedActivity.dataString)
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        click(R.id.rate)
        assertFalse(activity.isFinishing)
    }
}
