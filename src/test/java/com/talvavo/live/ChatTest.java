/*
 * Robolectric tests of the chats list in MainActivity and of the Chat activity, with socket.io
 * clients acting as the other person's phone. `match` has two people like each other through the
 * like API, `socket` connects a client that registers its sender id and queues what it receives,
 * `send` emits a message, and `history` reads stored messages with a limit and skip.
 * `newMatchWrites` chains these to create a fresh match who has written once. The app's own socket
 * is read from Chat by reflection so tests can wait for it to connect before sending.
 */
package com.talvavo.live;

import static com.talvavo.live.Support.call;
import static com.talvavo.live.Support.click;
import static com.talvavo.live.Support.pause;
import static com.talvavo.live.Support.person;
import static com.talvavo.live.Support.signIn;
import static com.talvavo.live.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvavo.live.chat.Chat;

import io.socket.client.IO;
import io.socket.client.Socket;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Jobs 11 and 12: the chats list and live chat over socket.io. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Application context that signIn writes the signed-in person into, so the built activities
     * act as that person.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Both sides must like for a match: a with status "1", then b with "3".
     */
    private static void match(JSONObject a, JSONObject b) throws Exception {
        call("/userApi/like", new JSONObject(a.toString()).put("suggestion_id", b.optString("id")).put("status", "1"));
        call("/userApi/like", new JSONObject(b.toString()).put("suggestion_id", a.optString("id")).put("status", "3"));
    }

    /** A socket for a person, as their own phone would hold it; what reaches it is queued. */
    private static Socket socket(JSONObject person, BlockingQueue<JSONObject> received) throws Exception {
        // The chat server address comes from the binder.chat_url system property.
        Socket socket = IO.socket(System.getProperty("binder.chat_url"));
        // Every "message" event is queued for the test to poll, including ones it did not expect.
        socket.on("message", args -> received.add((JSONObject) args[0]));
        JSONObject sender = new JSONObject().put("sender", person.optInt("id"));
        // The sender id is registered only once the server reports "connected"; the listener is
        // attached before connect() so that event cannot be missed.
        socket.on("connected", args -> socket.emit("update sender", sender));
        socket.connect();
        return socket;
    }

    private static void send(Socket socket, JSONObject from, JSONObject to, String text) throws Exception {
        // Ids go out as numbers, read with optInt from the signup answer.
        socket.emit("send message", new JSONObject().put("sender", from.optInt("id")).put("receiver", to.optInt("id")).put("message", text));
    }

    /** Cy, a new match of this person's, writes to them once from his phone; stored on return. */
    private static JSONObject newMatchWrites(JSONObject to, String text) throws Exception {
        // Created without signIn, so the app's signed-in person stays unchanged.
        JSONObject cy = person("Cy", "male", "1-1-1990", 0, 0);
        match(to, cy);
        Socket socket = socket(cy, new LinkedBlockingQueue<>());
        send(socket, cy, to, text);
        // Waits until the message is stored, so disconnecting cannot drop it.
        waitFor(() -> history(to, cy, 20, 0).length() == 1);
        socket.disconnect();
        return cy;
    }

    private static JSONArray history(JSONObject who, JSONObject with, int limit, int skip) {
        // Turns the checked JSONException into an AssertionError, so callers, including polling
        // lambdas, need not handle it.
        try {
            return call("/userApi/getUserMessage", new JSONObject(who.toString()).put("receiver_id", with.optString("id"))
                    .put("limit", String.valueOf(limit)).put("skip", String.valueOf(skip))).optJSONArray("messages");
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void chatsShowThePlaceholderThenNewMatchesThenConversations() throws Exception {
        JSONObject ann = signIn(app, person("Ann", "female", "1-1-1990", 0, 0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, "Chats");
        View placeholder = main.findViewById(R.id.placeholderlayout);
        // With no matches yet, the placeholder shows and the real layout stays hidden.
        waitFor(() -> placeholder.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.originalLayout).getVisibility());

        JSONObject bob = person("Bob", "male", "1-1-1990", 0, 0);
        match(ann, bob);
        // The list loads when Chats is opened, so it is opened again after each change.
        click(main, "Chats");
        RecyclerView newMatches = main.findViewById(R.id.newMatches);
        waitFor(() -> newMatches.getChildCount() == 1);
        // Bob is a match with no messages, so the "no messages" text stays visible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.noMessagesText).getVisibility());
        assertEquals("Bob", ((TextView) newMatches.getChildAt(0).findViewById(R.id.name)).getText().toString());

        JSONObject cy = newMatchWrites(ann, "Coffee?");
        click(main, "Chats");
        RecyclerView messages = main.findViewById(R.id.messagesList);
        // After Cy writes, he moves to the conversation list while Bob stays the single new match.
        waitFor(() -> messages.getChildCount() == 1 && newMatches.getChildCount() == 1);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.noMessagesText).getVisibility());
        assertEquals("Coffee?", ((TextView) messages.getChildAt(0).findViewById(R.id.lastMessage)).getText().toString());

        // Tapping either list opens Chat with that person's id, and the conversation also passes
        // the name.
        newMatches.getChildAt(0).findViewById(R.id.root).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob.optString("id"), chat.getStringExtra("userid"));
        messages.getChildAt(0).findViewById(R.id.root).performClick();
        chat = shadowOf(main).getNextStartedActivity();
        assertEquals(cy.optString("id"), chat.getStringExtra("userid"));
        assertEquals("Cy", chat.getStringExtra("name"));
    }

    @Test
    public void chatLoadsHistoryAndSendsAndReceivesLive() throws Exception {
        JSONObject ann = signIn(app, person("Ann", "female", "1-1-1990", 0, 0));
        JSONObject bob = person("Bob", "male", "1-1-1990", 0, 0);
        match(ann, bob);
        BlockingQueue<JSONObject> toBob = new LinkedBlockingQueue<>();
        Socket bobSocket = socket(bob, toBob);
        // Bob writes before Ann opens the chat, so the screen must load it from history.
        send(bobSocket, bob, ann, "Hi Ann");
        waitFor(() -> history(ann, bob, 20, 0).length() == 1);

        Intent open = new Intent(app, Chat.class).putExtra("userid", bob.optString("id")).putExtra("name", "Bob").putExtra("pic", "");
        ActivityController<Chat> controller = Robolectric.buildActivity(Chat.class, open).setup();
        Chat chat = controller.get();
        ListView rows = chat.findViewById(R.id.chats);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        assertEquals("Bob", ((TextView) chat.findViewById(R.id.chatTitle)).getText().toString());
        View received = rows.getAdapter().getView(0, null, rows);
        assertEquals("Hi Ann", ((TextView) received.findViewById(R.id.textMessage)).getText().toString());

        // The app's socket is private, so it is read by reflection and polled until connected.
        Socket annSocket = (Socket) field(chat, "mSocket");
        waitFor(annSocket::connected);
        // A short wait after connecting before the first send.
        pause(300);
        EditText box = chat.findViewById(R.id.chatTextBox);
        chat.findViewById(R.id.chatSend).performClick();
        // Pressing send with an empty box adds no row.
        assertEquals("an empty box sends nothing", 1, rows.getAdapter().getCount());
        box.setText("Hello Bob");
        chat.findViewById(R.id.chatSend).performClick();
        // Sending clears the box and adds Ann's row in the sent layout at once.
        assertEquals("", box.getText().toString());
        View sent = rows.getAdapter().getView(1, null, rows);
        assertEquals("Hello Bob", ((TextView) sent.findViewById(R.id.textMessageMe)).getText().toString());
        JSONObject atBob = toBob.poll(10, TimeUnit.SECONDS);
        assertEquals("Hello Bob", atBob.optString("message"));
        assertEquals(ann.optInt("id"), atBob.optInt("sender"));
        // A second message within 300 ms would mean a duplicate delivery.
        assertNull(toBob.poll(300, TimeUnit.MILLISECONDS));
        JSONObject stored = history(bob, ann, 1, 0).optJSONObject(0);
        assertEquals("Hello Bob", stored.optString("message"));
        // Bob's stored copy is typed "received", as he sees it.
        assertEquals("received", stored.optString("type"));

        // Cy writes to Ann while Bob's chat is open; only Bob's next message may reach this
        // screen, so three rows, not four.
        newMatchWrites(ann, "Cy here");
        send(bobSocket, bob, ann, "How are you?");
        waitFor(() -> rows.getAdapter().getCount() == 3);
        // View type 0 is the incoming layout, which shows the text in textMessage.
        assertEquals(0, rows.getAdapter().getItemViewType(2));
        assertEquals("How are you?", ((TextView) rows.getAdapter().getView(2, null, rows).findViewById(R.id.textMessage)).getText().toString());

        // Destroying the activity disconnects its socket.
        controller.pause().stop().destroy();
        // Leaving the screen disconnects; the client closes on its own event thread, which all
        // sockets share, so the close may come a moment later.
        waitFor(() -> !annSocket.connected());
        bobSocket.disconnect();
    }

    @Test
    public void chatsOpenedAndLeftInARowStillDeliverEachMessage() throws Exception {
        JSONObject ann = signIn(app, person("Ann", "female", "1-1-1990", 0, 0));
        JSONObject bob = person("Bob", "male", "1-1-1990", 0, 0);
        match(ann, bob);
        Intent open = new Intent(app, Chat.class).putExtra("userid", bob.optString("id")).putExtra("name", "Bob").putExtra("pic", "");
        // Seven rounds of open, send and leave; each must store exactly one more message, so none
        // is lost or doubled across reopened screens.
        for (int i = 1; i <= 7; i++) {
            ActivityController<Chat> controller = Robolectric.buildActivity(Chat.class, open).setup();
            Chat chat = controller.get();
            Socket socket = (Socket) field(chat, "mSocket");
            waitFor(socket::connected);
            ((EditText) chat.findViewById(R.id.chatTextBox)).setText("Note " + i);
            chat.findViewById(R.id.chatSend).performClick();
            long sent = System.currentTimeMillis();
            // A copy the lambda can capture, since the loop variable changes.
            int count = i;
            waitFor(() -> history(bob, ann, 20, 0).length() == count);
            assertTrue("delivered within a few seconds", System.currentTimeMillis() - sent < 5000);
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void historyIsSentOrReceivedAsEachSideSeesItNewestFirstWithLimitAndSkip() throws Exception {
        JSONObject ann = person("Ann", "female", "1-1-1990", 0, 0);
        JSONObject bob = person("Bob", "male", "1-1-1990", 0, 0);
        match(ann, bob);
        Socket bobSocket = socket(bob, new LinkedBlockingQueue<>());
        String[] texts = {"one", "two", "three"};
        // Waiting after each send keeps the stored order the same as the sending order.
        for (int i = 0; i < texts.length; i++) {
            send(bobSocket, bob, ann, texts[i]);
            int count = i + 1;
            waitFor(() -> history(ann, bob, 20, 0).length() == count);
        }
        bobSocket.disconnect();
        JSONArray annSees = history(ann, bob, 20, 0);
        // Newest comes first, and Ann sees Bob's messages as "received" while Bob sees them as
        // "sent".
        assertEquals("three", annSees.optJSONObject(0).optString("message"));
        assertEquals("received", annSees.optJSONObject(0).optString("type"));
        assertEquals("sent", history(bob, ann, 20, 0).optJSONObject(0).optString("type"));
        // Limit 1 and skip 1 on three messages, newest first, gives the middle one, "two".
        JSONArray page = history(ann, bob, 1, 1);
        assertEquals(1, page.length());
        assertEquals("two", page.optJSONObject(0).optString("message"));
        // Once they have messages, Bob no longer counts as a new match for Ann.
        assertTrue(call("/userApi/messages" + Support.query(ann), null).optJSONArray("new_matches").length() == 0);
    }

    /**
     * Reads a private field by reflection; getDeclaredField finds only fields declared on the
     * object's own class.
     */
    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
