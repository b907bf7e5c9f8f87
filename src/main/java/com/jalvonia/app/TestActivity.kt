/*
 * Runs an alternating left and right hearing test in which a looping tone plays in one ear at a
 * time. Each answer advances allProgress by 5, picks the next frequency, flips the ear and
 * restarts the tone through playTone. Pressing hear also adds 10 to the score of the ear that was
 * playing, while dontButton only advances. When allProgress reaches 105 the tone stops and both
 * percentages are shown. The fields carry this state across clicks, and track is assigned only in
 * playTone and released in onDestroy.
 */
package com.jalvonia.app

import android.content.Intent
import android.media.AudioTrack
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.airbnb.lottie.LottieAnimationView

class TestActivity : AppCompatActivity() {

    /**
     * Percent heard per ear; the ear alternates, so each ear is credited on at most 10 of the 20
     * steps, capping its score at 100.
     */
    var leftProgress = 0
    var rightProgress = 0
    /**
     * Number of answers times 5; starting from 0, the 21st answer makes it 105 and ends the test.
     */
    var allProgress = 0
    /**
     * Frequency in Hz of the tone now playing; the first tone, played from onCreate, is 50 Hz.
     */
    var currentFrequency: Double = 50.0

    /**
     * Ear the current tone plays in; starts on the left and flips after every answer below 105.
     */
    var isLeft = true
    var track: AudioTrack? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)

        playTone()

        findViewById<ImageButton>(R.id.dontButton).setOnClickListener {
            // Steps with no branch, such as 25, keep the previous frequency, so 20, 25 and 30 all
            // play 190 Hz. Because the ear flips each step, a frequency is usually heard by both
            // ears in turn, e.g. 120 Hz on the left at 10 and on the right at 15.
            allProgress += 5

            // Tone frequency in Hz for each test step
            when(allProgress) {
                5 -> currentFrequency = 50.0
                10 -> currentFrequency = 120.0
                15 -> currentFrequency = 120.0
                20 -> currentFrequency = 190.0
                30 -> currentFrequency = 190.0
                35 -> currentFrequency = 220.0
                40 -> currentFrequency = 220.0
                45 -> currentFrequency = 250.0
                50 -> currentFrequency = 250.0
                55 -> currentFrequency = 500.0
                60 -> currentFrequency = 500.0
                65 -> currentFrequency = 2000.0
                70 -> currentFrequency = 2000.0
                75 -> currentFrequency = 4000.0
                80 -> currentFrequency = 4000.0
                85 -> currentFrequency = 8000.0
                90 -> currentFrequency = 8000.0
                95 -> currentFrequency = 16000.0
                100 -> currentFrequency = 16000.0
            }

            // The tone is stopped but the track is kept until onDestroy releases it.
            if (allProgress == 105) {
                track?.stop()
                findViewById<ConstraintLayout>(R.id.results).visibility = View.VISIBLE
                findViewById<TextView>(R.id.leftResult).text = "$leftProgress %"
                findViewById<TextView>(R.id.rightResult).text = "$rightProgress %"
            } else {
                // Flipping before playTone makes the next tone play in the other ear.
                isLeft = !isLeft
                findViewById<TextView>(R.id.hertz).text = "${currentFrequency.toInt()} Hz"

                playTone()
            }
        }

        // Mirrors dontButton, except that it credits an ear before flipping.
        findViewById<ImageButton>(R.id.hearButton).setOnClickListener {
            allProgress += 5

            when(allProgress) {
                5 -> currentFrequency = 50.0
                10 -> currentFrequency = 120.0
                15 -> currentFrequency = 120.0
                20 -> currentFrequency = 190.0
                30 -> currentFrequency = 190.0
                35 -> currentFrequency = 220.0
                40 -> currentFrequency = 220.0
                45 -> currentFrequency = 250.0
                50 -> currentFrequency = 250.0
                55 -> currentFrequency = 500.0
                60 -> currentFrequency = 500.0
                65 -> currentFrequency = 2000.0
                70 -> currentFrequency = 2000.0
                75 -> currentFrequency = 4000.0
                80 -> currentFrequency = 4000.0
                85 -> currentFrequency = 8000.0
                90 -> currentFrequency = 8000.0
                95 -> currentFrequency = 16000.0
                100 -> currentFrequency = 16000.0
            }

            if (allProgress == 105) {
                track?.stop()
                findViewById<ConstraintLayout>(R.id.results).visibility = View.VISIBLE
                findViewById<TextView>(R.id.leftResult).text = "$leftProgress %"
                findViewById<TextView>(R.id.rightResult).text = "$rightProgress %"
            } else {
                // isLeft still names the ear whose tone was just heard, so the 10 points go to
                // that side before the flip below.
                if (isLeft) {
                    leftProgress += 10
                    findViewById<ProgressBar>(R.id.leftBar).progress = leftProgress
                } else {
                    rightProgress += 10
                    findViewById<ProgressBar>(R.id.rightBar).progress = rightProgress
                }

                isLeft = !isLeft
                findViewById<TextView>(R.id.hertz).text = "${currentFrequency.toInt()} Hz"

                playTone()
            }
        }

        // Finishing and then starting the activity's own launch intent gives a fresh instance,
        // with every field back at its initial value and the 50 Hz left tone playing again.
        findViewById<ImageButton>(R.id.testAgain).setOnClickListener {
            finish()
            startActivity(intent)

            overridePendingTransition(0, 0)
        }

        // These icons each replace this screen with another and finish it; onDestroy then releases
        // the tone.
        findViewById<ImageView>(R.id.toBooster).setOnClickListener {
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)

            overridePendingTransition(0, 0)
            finish()
        }

        findViewById<ImageView>(R.id.toScore).setOnClickListener {
            val intent = Intent(this, ScoreActivity::class.java)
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
    }

    /**
     * Builds a fresh looping tone at currentFrequency, routes it to the ear named by isLeft and
     * shows that ear's indicator views while hiding the other's.
     */
    fun playTone() {
        // The old track is stopped and released before being replaced, so two tones never sound at
        // once and its native resources are freed.
        track?.stop()
        track?.release()

        track = Helper.generateTone(currentFrequency, 100_000)
        // A loop count of -1 repeats the span from frame 0 to the end of the buffer until the
        // track is stopped.
        track!!.setLoopPoints(0, track!!.bufferSizeInFrames, -1)
        track!!.play()

        if (isLeft) {
            // Left channel at half volume and right muted, so only the left ear hears the tone;
            // the else branch is the mirror image.
            track!!.setStereoVolume(0.5f, 0f)
            findViewById<ImageView>(R.id.leftSemn).visibility = View.VISIBLE
            findViewById<LottieAnimationView>(R.id.leftAnim).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.rightSemn).visibility = View.INVISIBLE
            findViewById<LottieAnimationView>(R.id.rightAnim).visibility = View.INVISIBLE
        } else {
            track!!.setStereoVolume(0f, 0.5f)
            findViewById<ImageView>(R.id.rightSemn).visibility = View.VISIBLE
            findViewById<LottieAnimationView>(R.id.rightAnim).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.leftSemn).visibility = View.INVISIBLE
            findViewById<LottieAnimationView>(R.id.leftAnim).visibility = View.INVISIBLE
        }
    }

    /**
     * Stops and releases the looping tone, which would otherwise keep sounding after the screen
     * closes.
     */
    override fun onDestroy() {
        super.onDestroy()
        track?.stop()
        track?.release()
    }

    /**
     * Finishing after super and passing zero transitions close the test with no exit animation.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        overridePendingTransition(0, 0)
    }
}
