/*
 * Runs a timed session that counts a score down on screen while a looping sound plays, and also
 * links to the other screens and to sharing and rating. The start button resets ageCount and swaps
 * the idle views for the running ones. It then resumes or creates the player and starts a
 * CountDownTimer whose ticks lower and show ageCount. Reaching zero, or pressing stop, cancels the
 * timer, pauses the sound and swaps the views back. The timer and player are fields so that the
 * stop handler, the tick handler and onDestroy all reach the same instances.
 */
package com.jalvonia.app

import android.content.ActivityNotFoundException
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.airbnb.lottie.LottieAnimationView

class ScoreActivity : AppCompatActivity() {

    /**
     * Held in a field so the stop button, the zero branch and onDestroy can cancel the run started
     * by the latest start press.
     */
    var timer: CountDownTimer ?=null
    /**
     * Created on the first start press and afterwards only paused between runs, so later presses
     * resume the same looping sound; it is released in onDestroy.
     */
    var mMediaPlayer: MediaPlayer?=null
    /**
     * Value shown in scoreText; reset to 100 on each start press and lowered by one per tick.
     */
    var ageCount = 100

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_score)

        // Shows part1, part2, stop and the animation and hides start, tempBg, share and rate, the
        // reverse of what the stop button and the zero branch apply.
        findViewById<ImageButton>(R.id.start).setOnClickListener {
            ageCount = 100

            findViewById<TextView>(R.id.part1).visibility = View.VISIBLE
            findViewById<TextView>(R.id.part2).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.stop).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.start).visibility = View.INVISIBLE
            findViewById<LottieAnimationView>(R.id.anim).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.tempBg).visibility = View.INVISIBLE
            findViewById<ImageButton>(R.id.share).visibility = View.INVISIBLE
            findViewById<ImageButton>(R.id.rate).visibility = View.INVISIBLE


            // The player is built only once; a later press finds it paused and simply resumes it.
            if (mMediaPlayer == null) {
                mMediaPlayer = MediaPlayer.create(this, R.raw.hearing)
                mMediaPlayer!!.isLooping = true
                mMediaPlayer!!.start()
            } else mMediaPlayer!!.start()

            // Counts the displayed score down from 100 on every tick
            timer = object : CountDownTimer(
                57_000, 500
            ) {
                // With 500 ms ticks, 100 ticks take about 50 s, inside the 57 s span, so on a full
                // run the ageCount == 0 branch ends the timer before onFinish would be reached.
                override fun onTick(millisUntilFinished: Long) {
                    ageCount--

                    findViewById<TextView>(R.id.scoreText).text = ageCount.toString()

                    // At zero the timer is cancelled so no further tick drives ageCount below
                    // zero, and the views return to the same state the stop button leaves.
                    if (ageCount == 0) {
                        timer?.cancel()
                        mMediaPlayer?.pause()
                        findViewById<ImageButton>(R.id.stop).visibility = View.INVISIBLE
                        findViewById<ImageButton>(R.id.start).visibility = View.VISIBLE

                        findViewById<ImageButton>(R.id.share).visibility = View.VISIBLE
                        findViewById<ImageButton>(R.id.rate).visibility = View.VISIBLE

                        findViewById<TextView>(R.id.part1).visibility = View.INVISIBLE
                        findViewById<TextView>(R.id.part2).visibility = View.INVISIBLE
                        findViewById<LottieAnimationView>(R.id.anim).visibility = View.INVISIBLE
                        findViewById<ImageView>(R.id.tempBg).visibility = View.VISIBLE
                    }
                }

                override fun onFinish() {
                    timer?.cancel()
                }
            }
            timer?.start()
        }

        // Ends a run early: the score keeps its last shown value, and the player is paused rather
        // than released so start can resume it.
        findViewById<ImageButton>(R.id.stop).setOnClickListener {
            timer?.cancel()
            mMediaPlayer?.pause()
            findViewById<ImageButton>(R.id.stop).visibility = View.INVISIBLE
            findViewById<ImageButton>(R.id.start).visibility = View.VISIBLE

            findViewById<ImageButton>(R.id.share).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.rate).visibility = View.VISIBLE

            findViewById<TextView>(R.id.part1).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.part2).visibility = View.INVISIBLE
            findViewById<LottieAnimationView>(R.id.anim).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.tempBg).visibility = View.VISIBLE
        }

        // Each navigation icon opens its screen with no transition animation and finishes this
        // one, so these screens replace one another instead of stacking.
        findViewById<ImageView>(R.id.toBooster).setOnClickListener {
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)

            overridePendingTransition(0, 0)
            finish()
        }

        findViewById<ImageView>(R.id.toTest).setOnClickListener {
            val intent = Intent(this, TestActivity::class.java)
            startActivity(intent)

            overridePendingTransition(0, 0)
            finish()
        }

        findViewById<ImageView>(R.id.toSettings).setOnClickListener {
            val intent = Intent(this, SettingsActivity::class.java)
            startActivity(intent)

            overridePendingTransition(0, 0)
            finish()
        }

        // Sends plain text with a store link built from this app's package name to whichever app
        // handles ACTION_SEND for text/plain.
        findViewById<ImageButton>(R.id.share).setOnClickListener {
            val appPackageName = packageName
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.putExtra(
                Intent.EXTRA_TEXT,
                "Check out the App at: https://play.google.com/store/apps/details?id=$appPackageName"
            )
            sendIntent.type = "text/plain"
            startActivity(sendIntent)
        }

        findViewById<ImageButton>(R.id.rate).setOnClickListener {
            val uri: Uri = Uri.parse("market://details?id=$packageName")
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)

            // Without a store app the market scheme has no handler; the exception is caught and
            // the tap does nothing.
            try {
                startActivity(goToMarket)
            } catch (e: ActivityNotFoundException) {
            }
        }
    }

    /**
     * Stops the countdown and the looping sound, and frees the player, so nothing goes on after
     * the screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
        mMediaPlayer?.stop()
        mMediaPlayer?.release()
    }

    /**
     * Finishing after super and passing zero transitions make the exit match the no-animation
     * navigation used elsewhere.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        overridePendingTransition(0, 0)
    }
}
