/*
 * Checks screen-to-screen navigation with Robolectric. The extension helpers and open() are shared
 * with the other test classes: a test clicks a button on the current activity, then open() takes
 * the intent that activity started, checks which screen it targets, and builds that screen from
 * the intent so the next step can click on it.
 */
package com.jalvonia.app

import android.app.Activity
import android.view.View
import android.widget.TextView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Shared by every test class here; performClick returns whether a click listener ran.
 */
fun Activity.click(id: Int) = findViewById<View>(id).performClick()
fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

/** Opens the screen that [from] started last, with its intent, after checking that it is [screen]. */
fun <T : Activity> open(from: Activity, screen: Class<T>): T {
    // nextStartedActivity removes the intent from the shadow's queue, so each started intent can
    // be opened only once; if none was started, reading its component throws.
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(screen.name, intent.component!!.className)
    // Building from the captured intent keeps its extras; setup() takes the activity through
    // create, start and resume.
    return Robolectric.buildActivity(screen, intent).setup().get()
}

@RunWith(RobolectricTestRunner::class)
class NavigationTest {

    @Test
    fun everyScreenOpensEveryOtherAndFinishes() {
        var screen: Activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Each button is looked up on the current screen, so the order matters; the twelve steps
        // cover each of the twelve ordered pairs of the four screens exactly once and end back on
        // MainActivity.
        for ((button, next) in listOf(
            R.id.toTest to TestActivity::class.java, R.id.toBooster to MainActivity::class.java,
            R.id.toScore to ScoreActivity::class.java, R.id.toBooster to MainActivity::class.java,
            R.id.toSettings to SettingsActivity::class.java, R.id.toTest to TestActivity::class.java,
            R.id.toScore to ScoreActivity::class.java, R.id.toSettings to SettingsActivity::class.java,
            R.id.toScore to ScoreActivity::class.java, R.id.toTest to TestActivity::class.java,
            R.id.toSettings to SettingsActivity::class.java, R.id.toBooster to MainActivity::class.java
        )) {
            screen.click(button)
            // Every switch must finish the screen it leaves, not only start the next one.
            assertTrue(screen.isFinishing)
            screen = open(screen, next)
        }
    }

    @Test
    fun backFinishesTestAndScore() {
        for (screen in listOf(TestActivity::class.java, ScoreActivity::class.java)) {
            val activity = Robolectric.buildActivity(screen).setup().get()
            // These two screens are checked for Back finishing them; the hub and settings are not
            // part of this test.
            activity.onBackPressed()
            assertTrue(activity.isFinishing)
        }
    }
}
