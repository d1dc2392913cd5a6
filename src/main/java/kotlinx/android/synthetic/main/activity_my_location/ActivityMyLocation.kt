package kotlinx.android.synthetic.main.activity_my_location

import android.app.Activity
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.amap.api.maps.MapView
import com.ixdedex.components.R

// Hand-written in place of what the Gradle-only kotlin-android-extensions plugin generates for
// layout activity_my_location: one property per view id.

val Activity.map_view: MapView get() = findViewById<MapView>(R.id.map_view)!!
val Activity.tv_head_info: TextView get() = findViewById<TextView>(R.id.tv_head_info)!!
val Activity.tv_foot_info: TextView get() = findViewById<TextView>(R.id.tv_foot_info)!!
val Activity.iv_advator: ImageView get() = findViewById<ImageView>(R.id.iv_advator)!!
val Activity.ib_location: ImageButton get() = findViewById<ImageButton>(R.id.ib_location)!!
val Activity.iv_start_navi: ImageView get() = findViewById<ImageView>(R.id.iv_start_navi)!!
