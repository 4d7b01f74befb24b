/*
 * Launches the app with setIsAccept(false), waits for HomeVP on top and for more than one rvList
 * item, then draws the decor view into a bitmap saved as target/screen.png; the only assertion is
 * that the file is not empty.
 */
package com.welrotix.photoutil

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.recyclerview.widget.RecyclerView
import com.welrotix.photoutil.ui.home.HomeVP
import com.welrotix.photoutil.utils.UserHelper
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The start: App, then MainActivity showing HomeVP; writes a PNG of the screen under target/. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
class StartTest : AppTest() {
    @Test
    fun startShowsHomeAndWritesScreen() {
        UserHelper.setIsAccept(false)
        launch()
        waitForTop<HomeVP>()
        val list = activity.findViewById<RecyclerView>(R.id.rvList)
        waitFor("hot cases") { (list.adapter?.itemCount ?: 0) > 1 }
        val root = activity.window.decorView
        // Each size is at least 1 because createBitmap throws on a zero width or height, which a
        // view that has not been laid out reports.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(file.length() > 0)
    }
}
