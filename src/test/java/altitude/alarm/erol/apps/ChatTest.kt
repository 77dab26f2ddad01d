package altitude.alarm.erol.apps

import android.content.Intent
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.ListView
import altitude.alarm.erol.apps.chat.AddUserActivity
import altitude.alarm.erol.apps.chat.AiChat
import altitude.alarm.erol.apps.chat.Chat_activity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.material.chip.Chip
import io.socket.client.IO
import io.socket.client.Socket
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import server.chat.ChatServer
import java.util.Collections

/** The chat room over the chat server's Socket.IO replacement, and the AI chat screen, from the main screen's drawer. */
@RunWith(RobolectricTestRunner::class)
class ChatTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: ChatServer
    private lateinit var other: Socket
    /** What the other client receives: each event's name and data. */
    private val received = Collections.synchronizedList(ArrayList<Pair<String, JSONObject>>())

    @Before
    fun start() {
        server = ChatServer.start(app.getString(R.string.chat_server_url))
        other = IO.socket(app.getString(R.string.chat_server_url))
        for (event in listOf("connect user", "chat message", "on typing")) {
            // Handlers are registered before connecting, so the first events are not missed.
            other.on(event) { args -> received.add(event to args[0] as JSONObject) }
        }
        other.connect()
        waitFor({ "other client connects" }) { other.connected() }
    }

    @After
    fun stop() {
        other.disconnect()
        server.stop()
        // The sign-in done in a test is process-wide and would otherwise carry into the next one.
        GoogleSignInClient().signOut()
    }

    /**
     * Names and messages travel Base64-encoded. DEFAULT adds a line break, which decoding accepts.
     */
    private fun b64(text: String) = Base64.encodeToString(text.toByteArray(), Base64.DEFAULT)
    private fun plain(b64: String) = String(Base64.decode(b64, 0))
    private fun lines(chat: Chat_activity): List<String> {
        val list = chat.requireViewById<ListView>(R.id.messageListView)
        return (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
    }

    private fun openChat(): ActivityController<Chat_activity> {
        val main = Robolectric.buildActivity(activity_main::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        main.binding.navigationView.menu.performIdentifierAction(R.id.nav_chat, 0)
        // The sequence ends at the first null, draining every activity started from the drawer.
        // The chat item starts both the name prompt and the room.
        val started = generateSequence { shadowOf(main).nextStartedActivity }.toList()
        val prompt = started.single { it.component?.className == AddUserActivity::class.java.name }
        val room = started.single { it.component?.className == Chat_activity::class.java.name }
        val join = Robolectric.buildActivity(AddUserActivity::class.java, prompt).setup().get()
        join.requireViewById<View>(R.id.join_tele).performClick()
        assertTrue(join.isFinishing)
        return Robolectric.buildActivity(Chat_activity::class.java, room).setup()
    }

    @Test
    fun theChatRoomJoinsShowsTheMessagesOfOthersSendsItsOwnAndLeaves() {
        val controller = openChat()
        val chat = controller.get()
        // A free user sees the banner; signed out, the name is a guest's.
        assertEquals(View.VISIBLE, chat.requireViewById<View>(R.id.adViewChat).visibility)
        // The join notice arrives in the username field rather than as a message.
        waitFor({ "$received" }) { received.any { it.first == "connect user" && plain(it.second.getString("username")) == "Guest joined" } }
        waitFor({ "${lines(chat)}" }) { "Guest joined" in lines(chat) }

        other.emit("chat message", JSONObject().put("username", b64("Ann")).put("message", b64("Snow on the pass"))
            .put("uniqueId", "ann"))
        waitFor({ "${lines(chat)}" }) { "Ann: Snow on the pass" in lines(chat) }

        // The input is trimmed before sending and cleared afterwards.
        chat.requireViewById<EditText>(R.id.textField).setText("  Clear above 2000 m ")
        chat.requireViewById<View>(R.id.sendButton).performClick()
        assertEquals("", chat.requireViewById<EditText>(R.id.textField).text.toString())
        // The message that did not come from the other client is this screen's own.
        fun sent() = received.firstOrNull { it.first == "chat message" && it.second.getString("uniqueId") != "ann" }?.second
        waitFor({ "$received" }) { sent() != null }
        val sent = sent()!!
        assertEquals("Clear above 2000 m", plain(sent.getString("message")))
        assertEquals("Guest", plain(sent.getString("username")))
        // The sender's own message comes back from the server too.
        waitFor({ "${lines(chat)}" }) { "Guest: Clear above 2000 m" in lines(chat) }

        chat.finish()
        // Destroying the room must announce the disconnect to the other clients.
        controller.pause().stop().destroy()
        waitFor({ "$received" }) { received.any { plain(it.second.getString("username")) == "Guest disconnected" } }
    }

    @Test
    fun anotherUsersTypingShowsInTheTitleForTwoSecondsAndOwnTypingDoesNot() {
        // An account without a display name is in the room as a guest.
        GoogleSignIn.getSignedInAccountFromIntent(Intent().putExtra("idToken", "u9").putExtra("displayName", ""))
        val chat = openChat().get()
        waitFor({ "${lines(chat)}" }) { "Guest joined" in lines(chat) }
        // Own typing comes back with own id: the title stays.
        chat.requireViewById<EditText>(R.id.textField).setText("a")
        waitFor({ "$received" }) { received.any { it.first == "on typing" } }
        // Own typing raises no event on this screen, so a fixed wait and an idle let any title
        // change show before checking.
        Thread.sleep(200)
        ShadowLooper.idleMainLooper()
        assertEquals("", chat.title.toString())

        other.emit("on typing", JSONObject().put("typing", true).put("username", b64("Ann")).put("uniqueId", "ann"))
        waitFor({ "${chat.title}" }) { chat.title.toString() == "Ann is Typing..." }
        // The typing notice reverts to the room title after about two seconds.
        waitFor({ "${chat.title}" }) { chat.title.toString() == "Altimeter Chat" }
    }

    @Test
    fun aRecreatedChatRoomStillReceivesTheMessages() {
        val controller = openChat()
        waitFor({ "${lines(controller.get())}" }) { "Guest joined" in lines(controller.get()) }
        // The recreated instance must still receive messages sent after the recreation.
        controller.recreate()
        val chat = controller.get()
        other.emit("chat message", JSONObject().put("username", b64("Ann")).put("message", b64("Still here"))
            .put("uniqueId", "ann"))
        waitFor({ "${lines(chat)}" }) { "Ann: Still here" in lines(chat) }
    }

    @Test
    fun theAiChatShowsItsMessageAndTheChosenChipsAndSendClearsTheInput() {
        val main = Robolectric.buildActivity(activity_main::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        main.binding.navigationView.menu.performIdentifierAction(R.id.nav_ai_chat, 0)
        val start = shadowOf(main).nextStartedActivity
        val ai = Robolectric.buildActivity(AiChat::class.java, start).setup().get()
        val shown = ai.requireViewById<android.widget.LinearLayout>(R.id.messageContainer)
        // Every child must be a TextView, otherwise the cast throws.
        fun texts() = (0 until shown.childCount).map { (shown.getChildAt(it) as android.widget.TextView).text.toString() }
        // The screen starts with exactly one message.
        assertTrue(texts().single().startsWith("This is a long text message from the AI."))
        ai.requireViewById<Chip>(R.id.chip_cycling).performClick()
        assertEquals("Button Cycling selected", texts().last())
        val input = ai.requireViewById<EditText>(R.id.messageInput)
        input.setText("Which trail is dry?")
        ai.requireViewById<View>(R.id.sendButton).performClick()
        assertEquals("", input.text.toString())
    }
}
