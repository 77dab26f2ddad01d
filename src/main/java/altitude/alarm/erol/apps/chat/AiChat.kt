package altitude.alarm.erol.apps.chat

import altitude.alarm.erol.apps.R

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

import databinding.AiChatBinding
import network.ApiClient
import network.ApiService

class AiChat : AppCompatActivity() {

    private lateinit var binding: AiChatBinding
    private lateinit var baseUrl: String
    private lateinit var apiClient: ApiClient
    private lateinit var apiService: ApiService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Initialize view binding
        binding = AiChatBinding.inflate(layoutInflater)
        // Binding must be inflated and set before any listener or view lookup below, since both
        // need the inflated views.
        setContentView(binding.root)

        // Set up button click listeners
        binding.sendButton.setOnClickListener(this::onSendClick)
        // The group is looked up by id rather than through the binding; it must exist in the
        // inflated layout or this throws.
        findViewById<ChipGroup>(R.id.filter_activity)!!.setOnCheckedStateChangeListener(this::onFilterCheckedChanged)

        // Show a sample message
        showMessage("This is a long text message from the AI. It can span multiple lines if needed. " +
                "This is a long text message from the AI. It can span multiple lines if needed." +
                "This is a long text message from the AI. It can span multiple lines if needed." +
                "This is a long text message from the AI. It can span multiple lines if needed." +
                "This is a long text message from the AI. It can span multiple lines if needed." +
                "This is a long text message from the AI. It can span multiple lines if needed." +
                "This is a long text message from the AI. It can span multiple lines if needed." +
                "This is a long text message from the AI. It can span multiple lines if needed." +
                "This is a long text message from the AI. It This is a long text message from the AI. It can span multiple lines if needed." +
                "This is a long text message from the AI. It can span multiple lines if needed." +
                "This is a long text message from the AI. It can span multiple lines if needed." +
                "This is a long text message from the AI. It can span multiple lines if needed." +
                "This is a long text message from the AI. It can span multiple lines if needed." +
                "This is a long text message from the AI. It can span multiple lines if needed." +
                "This is a long text message from the AI. It can span multiple lines if needed." +
                "This is a long text message from the AI. It can span multiple lines if needed." +
                "This is a long text message from the AI. It can span multiple lines if needed." +
                "This is a long text message from the AI. It can span multiple lines if needed." +
                "This is a long text message from the AI. It can span multiple lines if needed." +
                "This is a long text message from the AI. It can span multiple lines if needed." +
                "This is a long text message from the AI. It can span multiple lines if needed." +
                "This is a long text message from the AI. It can span multiple lines if needed." +
                "This is a long text message from the AI. It can span multiple lines if needed." +
                "This is a long text message from the AI. It can span multiple lines if needed." +
                "This is a long text message from the AI. It can span multiple lines if needed." +
                "can span multiple lines if needed." +
                "This is a long text message from the AI. It can span multiple lines if needed." +
                "This is a long text message from the AI. It can span multiple lines if needed.")


        // The trailing slash matters if ApiClient resolves relative endpoint paths against this
        // base URL.
        baseUrl = "https://api.chatgpt.com/v1/"

        // Initialize the API client
        apiClient = ApiClient(baseUrl)
        // The service is built once per activity creation, so a configuration change rebuilds the
        // client and service.
        apiService = apiClient.createService()
    }

    /**
     * Only the input text is read and the field cleared; nothing is sent, so the typed text is
     * discarded.
     */
    private fun onSendClick(view: View) {
        // Retrieve the message from the input field
        var _message = binding.messageInput.text.toString()

        // Clear the input field after sending
        binding.messageInput.text.clear()
    }

    /**
     * Called with the full list of checked chip ids after each change, so a previously checked
     * chip is reported again.
     */
    private fun onFilterCheckedChanged(group: ChipGroup, checkedIds: List<Int>) {
        // Handle button selections
        for (id in checkedIds) {
            // Ids come from the ChipGroup's checked state, so each id is expected to resolve to a
            // Chip in this layout.
            val button = findViewById<Chip>(id)!!
            val message = "Button ${button.text.toString()} selected"
            showMessage(message)
        }
    }

    /**
     * Each message (the sample text, a chip selection) is added below the earlier ones.
     */
    private fun showMessage(message: String) {
        val text = TextView(this)
        text.text = message
        text.setPadding(0, 8, 0, 8)
        binding.messageContainer.addView(text)
    }
}
