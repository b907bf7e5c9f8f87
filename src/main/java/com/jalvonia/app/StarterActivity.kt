/*
 * Decides whether to pass straight on to MainActivity based on the audio outputs present. Once the
 * record-audio permission is granted, onCreate scans the output devices and starts MainActivity at
 * once if only built-in outputs exist. In the granted case it also sets up a button that opens the
 * Bluetooth settings and a skip link that moves on to MainActivity. A missing permission is
 * requested first, and onRequestPermissionsResult recreates the activity on a grant so onCreate
 * runs again with the permission in place.
 */
package com.jalvonia.app

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.animation.LinearInterpolator
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

class StarterActivity : AppCompatActivity() {
    /**
     * Set to true by the device scan in onCreate; a recreated activity starts again from false.
     */
    var isHeadphoneAvailable = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_starter)

        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.RECORD_AUDIO
            ) != PackageManager.PERMISSION_GRANTED) {

            // While the permission is missing, the device scan and both button listeners are not
            // set up in this onCreate. Once it is granted, onRequestPermissionsResult recreates
            // the activity.
            this.requestPermissions(arrayOf( Manifest.permission.RECORD_AUDIO ), 200)
        } else {

            val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // One non-built-in output is enough: built-in speaker plus a Bluetooth output sets the
            // flag, while the speaker alone leaves it false.
            for (deviceInfo in audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
                Log.v("deviceInfo", deviceInfo.toString())

                // Any output other than the built-in ones counts as a headphone
                if (deviceInfo.type == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE
                    || deviceInfo.type == AudioDeviceInfo.TYPE_BUILTIN_MIC
                    || deviceInfo.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER
                    || deviceInfo.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER_SAFE
                ) {
                } else isHeadphoneAvailable = true
            }

            // With no headphone found, MainActivity is started but this activity is not finished,
            // so it stays beneath it in the back stack.
            if (!isHeadphoneAvailable) {
                val intent = Intent(this, MainActivity::class.java)
                intent.flags = 0
                startActivity(intent)

                overridePendingTransition(0, 0)
            }

            // Dims the button to 20 % opacity, then after a 200 ms delay fades it back to full
            // over 200 ms as tap feedback before opening the system Bluetooth settings.
            findViewById<ImageButton>(R.id.button).setOnClickListener {
                findViewById<ImageButton>(R.id.button).alpha = 0.2f
                val animator = findViewById<ImageButton>(R.id.button).animate()
                animator.interpolator = LinearInterpolator()
                animator.duration = 200
                animator.alpha(1f)
                animator.startDelay = 200
                animator.start()

                val intentOpenBluetoothSettings = Intent()
                intentOpenBluetoothSettings.action = Settings.ACTION_BLUETOOTH_SETTINGS
                startActivity(intentOpenBluetoothSettings)
            }

            // Same tap feedback as the button; this path finishes the activity after starting
            // MainActivity, unlike the automatic route above.
            findViewById<TextView>(R.id.skip).setOnClickListener {
                findViewById<TextView>(R.id.skip).alpha = 0.2f
                val animator = findViewById<TextView>(R.id.skip).animate()
                animator.interpolator = LinearInterpolator()
                animator.duration = 200
                animator.alpha(1f)
                animator.startDelay = 200
                animator.start()

                val intent = Intent(this, MainActivity::class.java).apply {
                    flags = 0
                }
                startActivity(intent)

                overridePendingTransition(0, 0)
                finish()

            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grantResults, as from an interrupted request, gives null from firstOrNull and
        // so counts as not granted; recreate reruns onCreate, which then takes the granted branch.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) recreate()
    }
}
