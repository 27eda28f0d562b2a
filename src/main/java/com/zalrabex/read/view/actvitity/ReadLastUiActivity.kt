/*
 * Shows the finished book's title, passed as a string extra by start, and closes when the back
 * view is tapped.
 */
package com.zalrabex.read.view.actvitity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.TextView
import com.zalrabex.read.R
import com.zalrabex.read.model.bean.BookInfo

/**
 * The end-of-book screen, shown when the reader turns past the last chapter.
 */
class ReadLastUiActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_TITLE = "title"

        @JvmStatic
        fun start(context: Context, book: BookInfo) {
            // Only the title is passed, so this screen needs no book lookup or JSON decoding.
            val intent = Intent(context, ReadLastUiActivity::class.java).putExtra(EXTRA_TITLE, book.title)
            // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to open the screen.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_read_last)
        // A missing extra leaves the title text empty.
        findViewById<TextView>(R.id.read_last_title).text = intent.getStringExtra(EXTRA_TITLE)
        findViewById<TextView>(R.id.read_last_back).setOnClickListener { finish() }
    }
}
