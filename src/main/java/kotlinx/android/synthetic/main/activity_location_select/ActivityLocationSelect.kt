/*
 * Gives any Activity typed shortcuts to the location picker layout's views. Each getter calls
 * findViewById on every access, so nothing is cached. The !! turns a missing view into an
 * exception, for example before setContentView or in an activity with another layout.
 */
package kotlinx.android.synthetic.main.activity_location_select

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import com.amap.api.maps.MapView
import com.ixdedex.components.R

// Hand-written in place of what the Gradle-only kotlin-android-extensions plugin generates for
// layout activity_location_select: one property per view id.

val Activity.map_view: MapView get() = findViewById<MapView>(R.id.map_view)!!
val Activity.recycler_view: RecyclerView get() = findViewById<RecyclerView>(R.id.recycler_view)!!
val Activity.layout_progress: View get() = findViewById<View>(R.id.layout_progress)!!
val Activity.ib_location: ImageButton get() = findViewById<ImageButton>(R.id.ib_location)!!
val Activity.et_location: EditText get() = findViewById<EditText>(R.id.et_location)!!
val Activity.tv_cancel: TextView get() = findViewById<TextView>(R.id.tv_cancel)!!
val Activity.tv_commit: TextView get() = findViewById<TextView>(R.id.tv_commit)!!
