/*
 * Tests StarterActivity, the launcher screen, with Robolectric. start() grants the microphone
 * permission and sets the reported audio output devices before building the activity, so its
 * checks on creation see them; the tests then follow which screen or settings page it opens for
 * the permission answer, for headphones being present or absent, and for its two buttons.
 */
package com.jalvonia.app

import android.Manifest
import android.content.pm.PackageManager
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.provider.Settings
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StarterActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Permission and devices must be set before building; the activity reads them while it is
     * created.
     */
    private fun start(vararg outputs: Int): StarterActivity {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        shadowOf(app.getSystemService(AudioManager::class.java))
            .setOutputDevices(outputs.map { AudioDeviceInfoBuilder.newBuilder().setType(it).build() })
        return Robolectric.buildActivity(StarterActivity::class.java).setup().get()
    }

    @Test
    fun startAsksForTheMicrophone() {
        // The launcher intent from the manifest must point at StarterActivity.
        val launch = app.packageManager.getLaunchIntentForPackage("com.jalvonia.app")!!
        assertEquals(StarterActivity::class.java.name, launch.component!!.className)
        val activity = Robolectric.buildActivity(StarterActivity::class.java, launch).setup().get()
        assertTrue(activity.shown(R.id.skip))
        assertEquals(200, shadowOf(activity).lastRequestedPermission.requestCode)
        // The only recorded start is the permission request, which has no component, so no screen
        // of the app opens before the answer.
        assertNull(shadowOf(activity).nextStartedActivity.component)
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Delivers the grant by hand, as the system would after the dialog.
        activity.onRequestPermissionsResult(200, arrayOf(Manifest.permission.RECORD_AUDIO), intArrayOf(PackageManager.PERMISSION_GRANTED))
        ShadowLooper.idleMainLooper()
        open(activity, MainActivity::class.java)
    }

    @Test
    fun headphoneCheckOpensTheBoosterOnlyWithoutHeadphones() {
        // Built-in speaker and earpiece alone count as no headphones, so the hub opens directly.
        val alone = start(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, AudioDeviceInfo.TYPE_BUILTIN_EARPIECE)
        open(alone, MainActivity::class.java)
        // Unlike skip, this path leaves the starter screen running.
        assertFalse(alone.isFinishing)
        // With wired headphones present nothing is started on creation.
        assertNull(shadowOf(start(AudioDeviceInfo.TYPE_WIRED_HEADPHONES)).nextStartedActivity)
    }

    @Test
    fun buttonOpensBluetoothSettingsAfterPressFeedback() {
        val activity = start(AudioDeviceInfo.TYPE_WIRED_HEADPHONES)
        val button = activity.findViewById<android.view.View>(R.id.button)
        button.performClick()
        // The press shows at once as alpha 0.2; the settings page opens only after the 500 ms
        // delay, together with alpha returning to 1.
        assertEquals(0.2f, button.alpha)
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        assertEquals(1f, button.alpha)
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun skipOpensTheBoosterAndFinishes() {
        // Headphones are reported so nothing is opened on creation and the only started intent
        // comes from skip.
        val activity = start(AudioDeviceInfo.TYPE_WIRED_HEADPHONES)
        activity.click(R.id.skip)
        open(activity, MainActivity::class.java)
        assertTrue(activity.isFinishing)
    }
}
