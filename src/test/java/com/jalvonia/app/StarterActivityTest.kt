package com.jalvonia.app

import android.Manifest
import android.app.Application
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.provider.Settings
import android.view.View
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
    private val context: Application = RuntimeEnvironment.getApplication()

    private fun start(vararg outputs: Int): StarterActivity {
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO)
        shadowOf(context.getSystemService(AudioManager::class.java))
            .setOutputDevices(outputs.map { AudioDeviceInfoBuilder.newBuilder().setType(it).build() })
        return Robolectric.buildActivity(StarterActivity::class.java).setup().get()
    }

    @Test
    fun startAsksForTheMicrophone() {
        val launch = context.packageManager.getLaunchIntentForPackage("com.jalvonia.app")!!
        assertEquals(StarterActivity::class.java.name, launch.component!!.className)

        val activity = Robolectric.buildActivity(StarterActivity::class.java, launch).setup().get()
        assertNotNull(activity.findViewById(R.id.skip))
        assertEquals(200, shadowOf(activity).lastRequestedPermission.requestCode)
        assertNull(shadowOf(activity).nextStartedActivity.component)
    }

    @Test
    fun headphoneCheckOpensTheBoosterOnlyWithoutHeadphones() {
        val alone = start(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, AudioDeviceInfo.TYPE_BUILTIN_EARPIECE)
        assertEquals(MainActivity::class.java.name, shadowOf(alone).nextStartedActivity.component!!.className)
        assertFalse(alone.isFinishing)

        val wired = start(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, AudioDeviceInfo.TYPE_WIRED_HEADPHONES)
        assertNull(shadowOf(wired).nextStartedActivity)
    }

    @Test
    fun buttonOpensBluetoothSettingsAfterPressFeedback() {
        val activity = start(AudioDeviceInfo.TYPE_WIRED_HEADPHONES)
        val button = activity.findViewById<View>(R.id.button)
        button.performClick()
        assertEquals(0.2f, button.alpha)
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        assertEquals(1f, button.alpha)
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun skipOpensTheBoosterAndFinishes() {
        val activity = start(AudioDeviceInfo.TYPE_WIRED_HEADPHONES)
        activity.findViewById<View>(R.id.skip).performClick()
        open(activity, MainActivity::class.java)
        assertTrue(activity.isFinishing)
    }
}
