package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import com.zalrabex.read.R
import com.zalrabex.read.view.widget.BottomNav

// The views of layout activity_main, as Kotlin Android Extensions would give them.

val Activity.bottom_nav: BottomNav get() = findViewById(R.id.bottom_nav)
