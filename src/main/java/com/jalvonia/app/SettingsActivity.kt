/*
 * Holds the settings screen's navigation: three image buttons open the hub, the test screen or the
 * score screen without a transition animation, each then finishing this activity so only the new
 * screen stays on the back stack.
 */
package com.jalvonia.app

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        // The toBooster button leads to MainActivity, the hub screen, whose own buttons lead back
        // here through toSettings.
        findViewById<ImageView>(R.id.toBooster).setOnClickListener {
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)

            // Zero ids suppress both transition animations; the call must follow startActivity to
            // affect this switch.
            overridePendingTransition(0, 0)
            finish()
        }

        findViewById<ImageView>(R.id.toTest).setOnClickListener {
            val intent = Intent(this, TestActivity::class.java)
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
    }
}
