package kotlinx.android.synthetic.main.fragment_zego_normal

import android.support.v4.app.Fragment
import android.widget.FrameLayout
import com.ixdedex.mobiletalk.R

// Hand-written in place of what the Gradle-only kotlin-android-extensions plugin generates for
// layout fragment_zego_normal: one property per view id, looked up in the fragment's view.

val Fragment.rootView: FrameLayout get() = view!!.findViewById<FrameLayout>(R.id.rootView)
