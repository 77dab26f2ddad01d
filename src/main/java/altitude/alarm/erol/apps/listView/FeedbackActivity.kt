package altitude.alarm.erol.apps.listView

import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.TextView
import altitude.alarm.erol.apps.R
import app.adapter.FeedbackAdapter
import app.feedback.FeedbackLoader
import app.geo.PrefsUtils
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.button.MaterialButton

/**
 * Serves as click listener for both buttons; only the button id decides whether the review
 * suggestion is turned off.
 */
class FeedbackActivity : AppCompatActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.feedback_list)

        val messages = FeedbackLoader(this).load()
        val listView = findViewById<ListView>(R.id.lvFeedback)!!

        findViewById<MaterialButton>(R.id.mbOK)!!.setOnClickListener(this)
        findViewById<MaterialButton>(R.id.mbNo)!!.setOnClickListener(this)

        // With no messages the list is hidden and the tvMessage text is shown instead; no adapter
        // is set.
        if (messages.isEmpty()) {
            findViewById<TextView>(R.id.tvMessage)!!.visibility = View.VISIBLE
            listView.visibility = View.GONE
        } else {
            val adapter = FeedbackAdapter(this, messages)
            listView.adapter = adapter
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.mbOK -> finish()
            R.id.mbNo -> {
                // "No" stores suggest_review as false before closing, so the choice outlives this
                // screen; "OK" only closes.
                PrefsUtils.putPrefBoolean(this, "suggest_review", false)
                finish()
            }
        }
    }
}
