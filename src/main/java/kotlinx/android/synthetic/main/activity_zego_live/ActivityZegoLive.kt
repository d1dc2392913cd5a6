package kotlinx.android.synthetic.main.activity_zego_live

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.widget.FrameLayout
import android.widget.ImageView
import com.ixdedex.mobiletalk.R

// Hand-written in place of what the Gradle-only kotlin-android-extensions plugin generates for
// layout activity_zego_live: one property per view id.

val Activity.recycler_view: RecyclerView get() = findViewById<RecyclerView>(R.id.recycler_view)!!
val Activity.fl_container: FrameLayout get() = findViewById<FrameLayout>(R.id.fl_container)!!
val Activity.iv_close: ImageView get() = findViewById<ImageView>(R.id.iv_close)!!
val Activity.iv_switch: ImageView get() = findViewById<ImageView>(R.id.iv_switch)!!
