/*
 * Drives the chat screens end to end under Robolectric against the stub IM server, with a second
 * raw socket playing the guide, who sends and reads wire frames directly. setUp waits until the
 * app user's login sets the registered flag, and tearDown logs out and undoes the global changes,
 * so each test starts logged in with nothing else left over. Tests open chat or conversation-list
 * activities, act on their views, and check what the peer socket receives or what the views show.
 * Every wait alternates idling the main looper in simulated time with short real sleeps until a
 * wall-clock deadline, because the connection threads run in real time. connectPeer must run
 * before peerSends or nextPublish touch the socket, and the single-thread reader is the only
 * thread that reads from it.
 */
package com.ralratix.testtalk.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralratix.testtalk.R;
import com.ralratix.testtalk.chat.adapter.EaseMessageAdapter;
import com.ralratix.testtalk.chat.bean.IMUserInfo;
import com.ralratix.testtalk.widget.EaseChatMessageList;
import com.tencent.android.talk.IMCloudManager;
import com.tencent.android.talk.IMMessage;
import com.tencent.android.talk.dispatch.IntentDispatcher;
import com.tencent.android.talk.voice.VoiceRecorder;
import com.tencent.android.tpush.im.protocol.wire.MqttConnack;
import com.tencent.android.tpush.im.protocol.wire.MqttConnect;
import com.tencent.android.tpush.im.protocol.wire.MqttPublish;
import com.tencent.android.tpush.im.protocol.wire.MqttWireMessage;
import com.tencent.teg.network.tcp.TcpRequestQueueTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import stubserver.StubServer;
import top.talvenia.tourist.StubSession;

/**
 * The chat screen against the stub server's IM side, logged in through IMManager as the app does; the
 * other user is a plain socket speaking the frames.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private static final String AVATAR = "http://127.0.0.1:18080/none/avatar.png";

    private final Random random = new Random();
    /**
     * Each test instance builds both users with fresh random phones from phone(); the last
     * argument differs, 0 for the app user and 1 for the guide.
     */
    private final IMUserInfo me = new IMUserInfo(AVATAR, "游客", phone(), 0);
    private final IMUserInfo guide = new IMUserInfo(AVATAR, "导游小王", phone(), 1);
    /**
     * A single thread, so only one blocking read of the peer socket runs at a time; nextPublish
     * submits to it and tearDown's shutdownNow ends it.
     */
    private final ExecutorService reader = Executors.newSingleThreadExecutor();
    private Application app;
    /**
     * Set only when the manifest lacks IMPushReceiver, so tearDown unregisters exactly what setUp
     * registered.
     */
    private IMPushReceiver receiver;
    /**
     * Stays null in tests that never call connectPeer, such as the empty conversation-list test,
     * hence tearDown's null check.
     */
    private Socket peer;

    @Before
    public void setUp() throws Exception {
        // let bindService create IMCloudRemoteProcessService as Android would
        System.setProperty("robolectric.bindRealServices", "true");
        // Called from every setUp; the server-down test also calls it to get the running server
        // and again to bring it back after stopping it.
        StubServer.startOnce();
        app = RuntimeEnvironment.getApplication();
        // one recorder per process in the app; each test has its own application
        ReflectionHelpers.setStaticField(VoiceRecorder.class, "instance", null);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // the device is on Wi-Fi (PicUploader picks its slice size by the network's type name)
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        // A receiver for push intents exists either way: the manifest's own, or this one
        // registered at runtime.
        if (!manifestHasPushReceiver()) {
            receiver = new IMPushReceiver();
            app.registerReceiver(receiver, new IntentFilter(IntentDispatcher.ACTION_IM_PUSH_MESSAGE));
        }

        // The user info is set before the cloud service starts and registration begins, and the
        // flag is cleared first so the loop below waits for this login rather than reading a value
        // left by an earlier test.
        IMManager.getInstace().setMyUserInfo(app, me);
        CommonVar.getInstance().setHasRegistered(false);
        IMCloudManager.start(app);
        IMManager.getInstace().registerIM(app);
        // Idles until login sets the flag or 30 s pass; the assert then fails setUp if login never
        // completed.
        for (long end = deadline(); !CommonVar.getInstance().isHasRegistered() && System.currentTimeMillis() < end; ) {
            idle();
        }
        assertTrue("IM login", CommonVar.getInstance().isHasRegistered());
    }

    @After
    public void tearDown() throws Exception {
        // Logs out and clears the flag so the next setUp starts logged out; the system property is
        // JVM-wide, so it is cleared here too.
        IMManager.getInstace().unLogin(app);
        CommonVar.getInstance().setHasRegistered(false);
        System.clearProperty("robolectric.bindRealServices");
        if (receiver != null) {
            app.unregisterReceiver(receiver);
        }
        // Closing the socket before shutdownNow makes a read still blocked in the reader thread
        // throw, since a socket read does not stop on interrupt alone.
        if (peer != null) {
            peer.close();
        }
        reader.shutdownNow();
    }

    @Test
    public void textTypedAndSentReachesPeer() throws Exception {
        connectPeer();
        ChatActivity chat = openChat().get();
        assertEquals("导游小王", ((TextView) chat.findViewById(R.id.title)).getText().toString());

        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("你好，明天几点见？");
        chat.findViewById(R.id.btn_send).performClick();

        // Reads frames until the first PUBLISH, skipping others such as acks, so the checks apply
        // to the message the server forwarded to the guide.
        MqttPublish in = nextPublish();
        assertEquals("你好，明天几点见？", in.content);
        assertEquals(me.getImId(), in.from);
        assertEquals(IMMessage.MESSAGE_CONTENT_TEXT, in.contentType);
        // A successful send also empties the input box.
        assertEquals("", ((EditText) chat.findViewById(R.id.et_sendmessage)).getText().toString());
        // The row reaches the succeeded flag only once the send is acknowledged; the failed-status
        // icon is then hidden.
        View row = waitForLastRow(chat, IMMessage.SENT_STATUS_SUCCEED);
        assertEquals("你好，明天几点见？", ((TextView) row.findViewById(R.id.tv_chatcontent)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.msg_status).getVisibility());
    }

    @Test
    public void peerMessageShowsInOpenChatThenInConversationListWithUnreadAndNotification() throws Exception {
        connectPeer();
        ActivityController<ChatActivity> controller = openChat();
        ChatActivity chat = controller.get();
        // ChatActivity is on top: no notification for its messages
        setTopActivity(ChatActivity.class);

        peerSends("我到酒店门口了");
        View row = waitForLastRow(chat, IMMessage.SENT_STATUS_SUCCEED);
        assertEquals("我到酒店门口了", ((TextView) row.findViewById(R.id.tv_chatcontent)).getText().toString());
        // Only the peer's message is listed, since the app user has sent nothing.
        assertEquals(1, adapter(chat).getCount());

        // Destroying the chat and emptying the task list makes the app look backgrounded, so the
        // next incoming message should post a notification; none exists yet for the first one.
        controller.pause().stop().destroy();
        setTopActivity(null);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        peerSends("你在哪？");
        Notification notification = null;
        // Polls for the notification with id 0x155 until it appears or the deadline passes.
        for (long end = deadline(); notification == null && System.currentTimeMillis() < end; ) {
            idle();
            notification = shadowOf(nm).getNotification(0x155);
        }
        assertNotNull("notification", notification);
        assertEquals("导游小王", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("你在哪？", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Built after both messages arrived, so there is one conversation whose last text is the
        // second message.
        ConversationListActivity list = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
        idle();
        ListView listView = (ListView) list.findViewById(R.id.listView);
        assertEquals(View.VISIBLE, listView.getVisibility());
        assertEquals(1, listView.getAdapter().getCount());
        View item = listView.getAdapter().getView(0, null, listView);
        assertEquals("导游小王", ((TextView) item.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("你在哪？", ((TextView) item.findViewById(R.id.tv_message)).getText().toString());
        TextView unread = (TextView) item.findViewById(R.id.tv_unread_msg_number);
        // the first one was read in the open chat
        assertEquals(View.VISIBLE, unread.getVisibility());
        assertEquals("1", unread.getText().toString());

        // Robolectric records the started intent instead of launching it, so the test builds the
        // chat activity from that intent itself.
        listView.performItemClick(item, 0, 0);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        ChatActivity reopened = Robolectric.buildActivity(ChatActivity.class, started).setup().get();
        idle();
        // The reopened chat loads both stored messages, and the newer one is at index 1.
        assertEquals(2, adapter(reopened).getCount());
        assertEquals("你在哪？", adapter(reopened).getItem(1).content);
    }

    @Test
    public void pictureFromAlbumAndVoiceClipReachPeer() throws Exception {
        connectPeer();
        ChatActivity chat = openChat().get();

        // A real 800x600 JPEG in the app's files, so the pick result points to a readable image.
        File photo = new File(app.getFilesDir(), "album.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        chat.findViewById(R.id.btn_picture).performClick();
        // The button starts an image pick for a result; the shadow captures that intent and
        // receiveResult hands back the file's URI as if the user had chosen the photo.
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));

        MqttPublish image = nextPublish();
        assertEquals(IMMessage.MESSAGE_CONTENT_IMAGE, image.contentType);
        assertEquals(me.getImId(), image.from);
        // The first argument is the failure message, so a mismatch prints the whole content; only
        // a quoted "small" key is checked.
        assertTrue(image.content, image.content.contains("\"small\""));
        assertTrue("the album photo stays", photo.exists());
        waitForLastRow(chat, IMMessage.SENT_STATUS_SUCCEED);

        // hold to talk; Robolectric's MediaRecorder writes nothing, so the clip is put where it records to
        View talk = chat.findViewById(R.id.btn_press_to_speak);
        // Pressing starts recording and switches the button label to its release-to-send text.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(chat.getString(R.string.button_release_to_send), ((TextView) talk).getText().toString());
        // The clip is written at the recorder's file path: an AMR header line followed by 320 zero
        // bytes, so the file is not empty when the release sends it.
        FileOutputStream clip = new FileOutputStream(VoiceRecorder.getInstance(null, null).getFilePath());
        clip.write("#!AMR\n".getBytes("US-ASCII"));
        clip.write(new byte[320]);
        clip.close();
        // the recorder counts whole seconds of wall-clock time (new Date())
        Thread.sleep(1100);
        // Releasing after more than a second ends the recording and sends it as a voice message.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));

        MqttPublish voice = nextPublish();
        assertEquals(IMMessage.MESSAGE_CONTENT_VOICE, voice.contentType);
        assertEquals(me.getImId(), voice.from);
        // As with the image, the content is checked only for one quoted key, here "a".
        assertTrue(voice.content, voice.content.contains("\"a\""));
        View row = waitForLastRow(chat, IMMessage.SENT_STATUS_SUCCEED);
        // The length label of the voice row ends with a double-quote character.
        assertTrue(((TextView) row.findViewById(R.id.tv_length)).getText().toString().endsWith("\""));
    }

    @Test
    public void textSentWhileServerIsDownShowsFailedIconAndResendGoesThrough() throws Exception {
        // The chat opens while the server is up and no peer is connected, then the server is
        // stopped before typing.
        ChatActivity chat = openChat().get();
        StubServer server = StubServer.startOnce();
        assertNotNull(server);
        server.stop();
        View row;
        try {
            ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("能早点出发吗");
            chat.findViewById(R.id.btn_send).performClick();
            // The row is marked failed only after the library's send timeout, which the 30 s
            // deadline covers.
            row = waitForLastRow(chat, IMMessage.SENT_STATUS_FAILED);
            assertEquals(View.VISIBLE, row.findViewById(R.id.msg_status).getVisibility());
        } finally {
            // Restarts the server even when an assertion above fails, so later tests still find it
            // running.
            StubServer.startOnce();
        }
        // The peer connects only after the restart, so the resend is the first publish it
        // receives.
        connectPeer();

        // Tapping the failed icon resends the same message; that row turns succeeded and no new
        // row is added, hence a count of 1.
        row.findViewById(R.id.msg_status).performClick();
        MqttPublish in = nextPublish();
        assertEquals("能早点出发吗", in.content);
        row = waitForLastRow(chat, IMMessage.SENT_STATUS_SUCCEED);
        assertEquals(View.GONE, row.findViewById(R.id.msg_status).getVisibility());
        assertEquals(1, adapter(chat).getCount());
    }

    @Test
    public void sentTextIsConfirmedInItsOwnRowWhenThePeerSendsTheSameTextMeanwhile() throws Exception {
        connectPeer();
        ChatActivity chat = openChat().get();
        // the server ignores the first send; the IM library sends it again after 5 s
        StubServer.dropNextPublishAcks(1);
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("好的");
        chat.findViewById(R.id.btn_send).performClick();
        // a second of real time for the send to reach the server, the clock (and the 5 s) standing
        long sent = System.currentTimeMillis() + 1000;
        StubSession.waitUntil("the send", () -> System.currentTimeMillis() > sent);
        // The peer's identical text arrives while the app's own send is still unacknowledged.
        peerSends("好的");
        waitForLastRow(chat, IMMessage.SENT_STATUS_SUCCEED);

        EaseMessageAdapter adapter = adapter(chat);
        // Waits until the newest row is the app user's; then there must be exactly two rows, the
        // peer's first and the app user's second, marked succeeded, so the ack updated the sent
        // row and not the peer's row with the same text.
        for (long end = deadline(); !me.getImId().equals(adapter.getItem(adapter.getCount() - 1).fromUser)
                && System.currentTimeMillis() < end; ) {
            idle();
        }
        assertEquals(2, adapter.getCount());
        assertEquals(guide.getImId(), adapter.getItem(0).fromUser);
        assertEquals(IMMessage.SENT_STATUS_SUCCEED, adapter.getItem(1).sentFlag);
    }

    @Test
    public void conversationListOpensEmptyAndItsButtonOpensTravelCircle() throws Exception {
        // With no messages the list shows its empty view, whose button starts the travel-circle
        // activity, checked here by class name.
        ConversationListActivity list = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
        idle();
        assertTrue(list.getFragmentManager().findFragmentById(R.id.container) instanceof ConversationListFragment);
        View empty = list.findViewById(R.id.view_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());

        empty.findViewById(R.id.btn_error_or_empty).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("top.talvenia.tourist.circlepage.TravelCircleActivity", started.getComponent().getClassName());
    }

    private ActivityController<ChatActivity> openChat() throws InterruptedException {
        // setup() takes the activity through create, start and resume; the single idle lets work
        // posted during startup run before the test looks at views.
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class,
                ChatActivity.createInent(app, guide.getImId())).setup();
        idle();
        return controller;
    }

    private static EaseMessageAdapter adapter(ChatActivity chat) {
        return ((EaseChatMessageList) chat.findViewById(R.id.message_list)).getAdapter();
    }

    /** Idles until the newest message has the flag, then returns its row as the list would draw it. */
    private View waitForLastRow(ChatActivity chat, int sentFlag) throws InterruptedException {
        // getView with a null convertView inflates a fresh row, so it shows the item's current
        // state rather than a recycled view.
        EaseMessageAdapter adapter = adapter(chat);
        for (long end = deadline(); System.currentTimeMillis() < end; ) {
            idle();
            int count = adapter.getCount();
            if (count > 0 && adapter.getItem(count - 1).sentFlag == sentFlag) {
                ListView listView = ((EaseChatMessageList) chat.findViewById(R.id.message_list)).getListView();
                return adapter.getView(count - 1, null, listView);
            }
        }
        throw new AssertionError("no message with sentFlag " + sentFlag);
    }

    private void peerSends(String text) throws Exception {
        // The constructor takes the receiving user's id; from and to name the guide and the app
        // user.
        MqttPublish publish = new MqttPublish(me.getImId());
        // nextInt(1000000) + 1 gives 1 to 1000000, so the id is never 0.
        publish.msgId = random.nextInt(1000000) + 1;
        publish.from = guide.getImId();
        publish.to = me.getImId();
        publish.content = text;
        peer.getOutputStream().write(publish.toBytes());
    }

    /** The next publish the peer gets, idling the main looper meanwhile. */
    private MqttPublish nextPublish() throws Exception {
        // The reader thread blocks on the socket while the main thread keeps idling the looper
        // below, so the app's main-thread work that sends the message can still run.
        Future<MqttWireMessage> frame = reader.submit(new Callable<MqttWireMessage>() {
            @Override
            public MqttWireMessage call() throws Exception {
                MqttWireMessage m;
                do {
                    m = TcpRequestQueueTest.readFrame(peer);
                } while (!(m instanceof MqttPublish));
                return m;
            }
        });
        for (long end = deadline(); !frame.isDone() && System.currentTimeMillis() < end; ) {
            idle();
        }
        assertTrue("peer got nothing", frame.isDone());
        // get() returns the publish, or rethrows a read failure from the reader thread wrapped in
        // an ExecutionException.
        return (MqttPublish) frame.get();
    }

    private void connectPeer() throws Exception {
        // The port comes from the stub.im.port system property, default 18081; the 30 s read
        // timeout stops a blocked read from hanging past the wait deadlines.
        peer = new Socket("127.0.0.1", Integer.getInteger("stub.im.port", 18081));
        peer.setSoTimeout(30000);
        // Logs the guide in as a plain client; the first frame back must be a CONNACK.
        peer.getOutputStream().write(new MqttConnect(1, 0, "", guide.getImId()).toBytes());
        assertTrue(TcpRequestQueueTest.readFrame(peer) instanceof MqttConnack);
    }

    /** What ActivityManager.getRunningTasks reports on top (DemoUtil.isBackground reads it). */
    private void setTopActivity(Class<?> activity) {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        if (activity == null) {
            // An empty task list means nothing is on top.
            shadowOf(am).setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
            return;
        }
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, activity);
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    private boolean manifestHasPushReceiver() {
        // The query is limited to this app's package, and a receiver is matched by its class name.
        List<ResolveInfo> found = app.getPackageManager().queryBroadcastReceivers(
                new Intent(IntentDispatcher.ACTION_IM_PUSH_MESSAGE).setPackage(app.getPackageName()), 0);
        for (ResolveInfo info : found) {
            if (IMPushReceiver.class.getName().equals(info.activityInfo.name)) {
                return true;
            }
        }
        return false;
    }

    private String phone() {
        // nextInt(89999999) gives 0 to 89999998, so the suffix runs from 10000000 to 99999998:
        // always eight digits after "139", eleven characters in all.
        return "139" + (10000000 + random.nextInt(89999999));
    }

    /**
     * When a wait gives up: 30 s of real time whatever the machine's speed, well past the IM library's 5 s send
     * timeout, after which a send over a dropped link is marked failed.
     */
    private static long deadline() {
        return System.currentTimeMillis() + 30000;
    }

    /** Runs the main looper 100 ms on, giving the connection threads a little real time too. */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // idleFor only advances the simulated clock; the real 25 ms sleep lets the background
        // connection threads make progress.
        Thread.sleep(25);
    }
}
