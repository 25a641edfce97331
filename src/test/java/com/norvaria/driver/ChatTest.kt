/*
 * Tests the chat with an order's passenger, run through the IM client and the backend replacement.
 * Each test logs driver 1001 in to the app and to IM, and builds a backend order that 1001 has
 * taken. The order is put into CurrentOrderData, the trip screen is built, and its chat button
 * leads to ChatActivity. Rows are read from the message RecyclerView: a row is scrolled into view
 * before it is read. Every screen opened here goes into a list that is torn down after the test.
 */
package com.norvaria.driver

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.model.Conversation
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.norvaria.driver.livedata.SelectedConversation
import com.norvaria.driver.model.OrderModel
import com.norvaria.driver.ui.ChatActivity
import com.norvaria.driver.ui.ConversationFragment
import com.norvaria.driver.ui.JourneyActivity
import com.norvaria.driver.ui.MessageActivity
import com.norvaria.driver.viewmodel.data.CurrentOrderData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

class ChatTest : AppTest() {

    /**
     * Set by openChat; the view helpers below throw if a test uses them before it.
     */
    private lateinit var chat: ChatActivity
    private val screens = mutableListOf<ActivityController<*>>()

    @Before
    fun driverOnline() {
        // Defaults to user 1001 with driver type 4.
        logIn()
        // As LoginActivity leaves the IM account: registered (or already there) and logged in
        JMessageClient.register("1001", "CHAT_PASSWORD_PLACEHOLDER", null, null)
        JMessageClient.login("1001", "CHAT_PASSWORD_PLACEHOLDER", null)
    }

    /** Stops the trip screen's order poll and the chat's IM receiver, which would outlive the test. */
    @After
    fun closeScreens() = screens.forEach { it.pause().stop().destroy() }

    /** An order of [passenger] taken by driver 1001, in [status]. */
    private fun orderOf(passenger: String, status: Int) = synchronized(Backend) {
        // The new order's id is returned, so the order is looked up again by that id.
        val id = Backend.createOrder(39.9151, 116.4039, passengerUid = passenger)
        // The order is changed under the Backend lock, the same lock the other helpers hold to
        // read state.
        Backend.state.orders.first { it.id == id }.also { it.driverId = "1001"; it.status = status }.id
    }

    /** The trip screen of the order, as the workbench opens it, then its chat button. */
    private fun openChat(orderId: String) {
        // The order is serialized the way the backend writes it, so the OrderModel parsed next is
        // the one a server reply would give.
        val json = synchronized(Backend) { Backend.state.json(Backend.state.orders.first { it.id == orderId }) }
        // Set before the trip screen is built; this is how the trip screen gets its order here.
        CurrentOrderData.updateOrder(Gson().fromJson(json, OrderModel::class.java))
        val trip = Robolectric.buildActivity(JourneyActivity::class.java).setup().also { screens += it }.get()
        trip.findViewById<View>(R.id.btn_chat).performClick()
        var intent: Intent? = null
        // The chat screen may start only after the screen has done more work, so this waits for
        // it. nextStartedActivity removes the intent from the shadow's queue, so the lambda keeps
        // the intent it sees.
        waitUntil { shadowOf(trip).nextStartedActivity?.also { intent = it } != null }
        // Built from the trip screen's own intent, so ChatActivity gets the extras that the trip
        // screen put in it.
        chat = Robolectric.buildActivity(ChatActivity::class.java, intent).setup().also { screens += it }.get()
        // Runs the work the new chat screen posted, such as loading its history, before the test
        // asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun <T : View> view(id: Int) = chat.findViewById<T>(id)

    /**
     * Looked up on each use, so it always reads the current chat screen.
     */
    private val rows get() = view<RecyclerView>(R.id.rv_messages)

    private fun rowCount() = rows.adapter!!.itemCount

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, and the !! would
     * then throw. The scroll plus 20 ms of looper time lays row i out first.
     */
    private fun row(i: Int): View {
        rows.scrollToPosition(i)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        return rows.findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun rowText(i: Int, id: Int) = row(i).findViewById<TextView>(id).text.toString()

    private fun send(text: String) {
        // The text is set, then the looper is idled so the send button can react to it. The
        // assertion checks that the button is enabled before it is clicked.
        view<EditText>(R.id.et_content).setText(text)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(view<View>(R.id.btn_send).isEnabled)
        view<View>(R.id.btn_send).performClick()
    }

    @Test
    fun chatWithThePassengerOfTheOrder() {
        val id = orderOf("2901", 3)
        // Sent before the screen opens, so it reaches the chat as history: row 0, the only row
        // counted next.
        JMessageClient.sendAsUser("2901", "1001", "师傅您好")
        openChat(id)
        assertEquals("2901", view<TextView>(R.id.tv_title).text.toString())
        assertEquals(1, rowCount())
        assertEquals(View.VISIBLE, view<View>(R.id.chat_container).visibility)

        // With the input still empty, the send button stays disabled.
        assertFalse(view<View>(R.id.btn_send).isEnabled)
        send("马上到")
        waitUntil { rowCount() == 2 }
        // After a send, the input is cleared.
        assertEquals("", view<EditText>(R.id.et_content).text.toString())
        // The quick-reply list needs a layout pass before its first holder exists. Tapping that
        // holder sends its text as row 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        view<RecyclerView>(R.id.rv_quick_input).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitUntil { rowCount() == 3 }
        JMessageClient.sendAsUser("2901", "1001", "好的")
        waitUntil { rowCount() == 4 }

        // Row order: the passenger's first message, the typed one, the quick reply, then the
        // passenger's reply.
        assertEquals(listOf("师傅您好", "马上到", "您好，请问定位准确吗?我会按导航来接您。", "好的"), (0..3).map { rowText(it, R.id.tv_content) })
        // Only rows 1 and 2 are the driver's own messages, so only they carry a delivery state.
        assertEquals(listOf("送达", "送达"), (1..2).map { rowText(it, R.id.tv_state) })
        // The passenger reading the messages changes both of the driver's rows to the read state,
        // so the test waits for that.
        JMessageClient.readAsUser("2901", "1001")
        waitUntil { (1..2).map { rowText(it, R.id.tv_state) } == listOf("已读", "已读") }

        // the message centre's chat tab lists the conversation with the passenger's last message; its row opens the chat.
        // Another passenger's trip has opened a conversation with no message yet.
        Conversation.createSingleConversation("2905", "YOUR_JMESSAGE_APP_KEY")
        // Opens the home screen and follows its message button, which must lead to
        // MessageActivity.
        val messages = fromHome(R.id.btn_message, MessageActivity::class.java)
        // Tab index 1 is the chat tab here; idling lets the fragment build its list.
        messages.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        val list = messages.supportFragmentManager.fragments.single { it is ConversationFragment }.requireView().findViewById<RecyclerView>(R.id.rv_conversations)
        // Two conversations: 2901 with messages, and 2905, opened with no message.
        assertEquals(2, list.adapter!!.itemCount)
        // Position 0 is the 2901 conversation, shown with the passenger id and its last message.
        val conversation = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(listOf("2901", "好的"), listOf(R.id.tv_name, R.id.tv_content).map { conversation.findViewById<TextView>(it).text.toString() })
        conversation.performClick()
        assertEquals(ChatActivity::class.java.name, shadowOf(messages).nextStartedActivity.component!!.className)
        // A tap on the row stores the conversation in SelectedConversation, as well as starting
        // ChatActivity.
        assertEquals("2901", SelectedConversation.value!!.targetId)
    }

    @Test
    fun aFailedMessageIsResentInItsRow() {
        // 2902 has no IM account yet, so the first send fails
        openChat(orderOf("2902", 3))
        send("在吗")
        // A failed send still adds its row.
        waitUntil { rowCount() == 1 }
        // The visible state icon marks the failure; a later tap on it starts the resend.
        assertEquals(View.VISIBLE, row(0).findViewById<View>(R.id.iv_state).visibility)

        // With the passenger now registered, the resend can succeed.
        JMessageClient.register("2902", "CHAT_PASSWORD_PLACEHOLDER", null, null)
        row(0).findViewById<View>(R.id.iv_state).performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { rowText(0, R.id.tv_state) == "送达" }
        assertEquals(View.GONE, row(0).findViewById<View>(R.id.iv_state).visibility)
        // The resent message stays in its own row, and no second row is added.
        assertEquals(1, rowCount())
    }

    @Test
    fun onlyThisPassengersMessagesShowAndAClosedOrderHidesTheInput() {
        val id = orderOf("2903", 3)
        openChat(id)
        // Driver 1001 gets a message from another passenger; it adds no row, since this chat shows
        // only passenger 2903.
        JMessageClient.sendAsUser("2904", "1001", "我是别的乘客")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, rowCount())

        // The backend cancels the order. The passenger's next message still shows, and the input
        // area gives way to the closed-chat view.
        Backend.cancel(id)
        JMessageClient.sendAsUser("2903", "1001", "不用来了")
        waitUntil { view<View>(R.id.no_chat_container).visibility == View.VISIBLE }
        assertEquals(View.GONE, view<View>(R.id.chat_container).visibility)
        assertEquals(1, rowCount())
        assertEquals("不用来了", rowText(0, R.id.tv_content))
    }
}
