/*
 * Renders each screen to a PNG: the activity is set up, its decor view is drawn onto a bitmap of
 * the same size, and the bitmap is written to disk.
 */
package com.syravo.app

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start, with Robolectric as the device (see README): SyravoApp from the manifest,
 * MainActivity from its launcher intent, then DailyActivity from the intent that btnDaily sends.
 * Each screen is saved under target/screens/. Not a test: a plain `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h900dp")
class Launch {
    @Test
    fun start() {
        val main = launchMain().get()
        save(main, "main")
        main.findViewById<android.view.View>(R.id.btnDaily).performClick()
        // The intent that btnDaily started is taken from MainActivity's shadow, so DailyActivity
        // gets exactly what the button sets.
        val daily = Robolectric.buildActivity(DailyActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        save(daily, "daily")
    }

    private fun save(activity: Activity, name: String) {
        val view = activity.window.decorView
        // setup() has already laid the window out, so width and height are real and the fixed
        // qualifier size sets the image size.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png").apply { parentFile!!.mkdirs() }
        // PNG is lossless, so the quality value 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${file.absolutePath}")
    }
}
