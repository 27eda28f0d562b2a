/*
 * Extension properties that give a fragment typed access to the bookshelf layout's views, each
 * found afresh on the fragment's root view. Because of the view!!, a read throws when the fragment
 * has no view. Use them only while that view exists, between onCreateView and onDestroyView.
 */
package kotlinx.android.synthetic.main.fragment_bookshelf

import android.support.constraint.Group
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.zalrabex.read.R

// The views of layout fragment_bookshelf, as Kotlin Android Extensions would give them.

val Fragment.recycler_view: RecyclerView get() = view!!.findViewById(R.id.recycler_view)
val Fragment.btn_select_all: TextView get() = view!!.findViewById(R.id.btn_select_all)
val Fragment.btn_delete: TextView get() = view!!.findViewById(R.id.btn_delete)
val Fragment.btn_done: TextView get() = view!!.findViewById(R.id.btn_done)
val Fragment.btn_signin: TextView get() = view!!.findViewById(R.id.btn_signin)
val Fragment.error_img: ImageView get() = view!!.findViewById(R.id.error_img)
val Fragment.error_layout: View get() = view!!.findViewById(R.id.error_layout)
val Fragment.error_text: TextView get() = view!!.findViewById(R.id.error_text)
val Fragment.error_reload_text: TextView get() = view!!.findViewById(R.id.error_reload_text)
/**
 * This is a constraint-layout Group, so setting its visibility sets that of every view it
 * references, all together.
 */
val Fragment.group_multi_select: Group get() = view!!.findViewById(R.id.group_multi_select)
val Fragment.fl_delete: FrameLayout get() = view!!.findViewById(R.id.fl_delete)
