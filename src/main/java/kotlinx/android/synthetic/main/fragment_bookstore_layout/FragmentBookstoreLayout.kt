/*
 * Typed access to the bookstore layout's views through the fragment's root view, looked up on
 * every read; the view!! throws when the fragment has no view.
 */
package kotlinx.android.synthetic.main.fragment_bookstore_layout

import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewStub
import com.zalrabex.read.R
import com.zalrabex.read.view.widget.SlidingTabStrip

// The views of layout fragment_bookstore_layout, as Kotlin Android Extensions would give them.

val Fragment.search_view: View get() = view!!.findViewById(R.id.search_view)
/**
 * Each read returns the current view, so after the fragment's view is rebuilt these properties
 * resolve to the new pager and tabs.
 */
val Fragment.viewpager: ViewPager get() = view!!.findViewById(R.id.viewpager)
val Fragment.tabs_bookstore: SlidingTabStrip get() = view!!.findViewById(R.id.tabs_bookstore)
// Null once the stub has been inflated, as the stub then leaves the layout.
val Fragment.viewstub_error_layout: ViewStub? get() = view!!.findViewById(R.id.viewstub_error_layout)
