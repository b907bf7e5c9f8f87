/*
 * A navigation hub: each of three image buttons opens the test, score or settings screen with no
 * transition animation and then finishes this screen, so moving between screens replaces one
 * activity with the next instead of stacking them.
 */
package com.jalvonia.app

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        findViewById<ImageView>(R.id.toTest).setOnClickListener {
            val intent = Intent(this, TestActivity::class.java)
            startActivity(intent)

            // Zero for both resource ids turns off the enter and exit animations; it has to come
            // after startActivity to apply to this switch.
            overridePendingTransition(0, 0)
            // Finishing here means Back on the opened screen cannot return to this one;
            // NavigationTest checks isFinishing right after each click.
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
}
