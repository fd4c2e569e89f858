/*
 * Robolectric tests of the main screen's life: building the tile grid, scanning for and connecting
 * to a Bracelet on start and then syncing time, version and timers, and moving the link through
 * the action bar item and ConnActivity's list. Other tests cover recovering from a refused
 * connection, a Bluetooth prompt and a permission restart, the exit dialog, and EventBus
 * registration across a recreate. The last test checks that CrashHandler writes a crash log and
 * passes the throwable on to the handler that was installed before it. Each test creates its
 * Bracelets before Phone.setUp and launch, and Phone is cleared afterwards.
 */
package com.selvilor.fitzap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvilor.fitzap.activity.ConnActivity;
import com.selvilor.fitzap.activity.MainActivity;
import com.selvilor.fitzap.event.MainEvent;
import com.selvilor.fitzap.host.Bracelet;
import com.selvilor.fitzap.host.Phone;
import com.selvilor.fitzap.model.TimerInfo;
import com.selvilor.fitzap.util.DeviceUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * An enabled timer.
     */
    private static final String TIMER_1 = "altimes=05h=07m=30n=01m=0p=05on=1";
    /**
     * A disabled timer.
     */
    private static final String TIMER_2 = "altimes=03h=22m=15n=02m=0p=10on=0";

    @After
    public void clear() {
        Phone.clear();
    }

    @Test
    public void startShowsTheTilesAndAsksToConnectFirst() {
        Phone.setUp(true, true);
        MainActivity main = Phone.launch();
        // No Bracelet exists, so the app stays disconnected.
        Phone.idle(500);

        assertTrue(main.getApplication() instanceof MyApp);
        assertEquals("手环主页", main.getSupportActionBar().getTitle());
        List<String> names = new ArrayList<>();
        // Each tile has its icon at child 0 and its label at child 1; every icon must have a
        // drawable.
        for (ViewGroup tile : Ui.tiles(main)) {
            names.add(((TextView) tile.getChildAt(1)).getText().toString());
            assertNotNull(((ImageView) tile.getChildAt(0)).getDrawable());
        }
        // Seven tiles, in this order.
        assertEquals(Arrays.asList("闹钟", "电击", "防疲劳模式", "自动放电", "坏习惯戒除", "放电频率", "设置"), names);

        Ui.tapTile(main, "电击");
        Phone.idle(100);
        // While disconnected a tile only shows a toast and starts no screen.
        assertEquals("请先连接蓝牙设备", ShadowToast.getTextOfLatestToast());
        assertNull(Phone.next());
    }

    @Test
    public void firstScanConnectsAndSyncsTimeVersionAndTimers() {
        Bracelet bracelet = new Bracelet("DIAN-JI18", "C0:FF:EE:00:00:01", TIMER_1, TIMER_2);
        Phone.setUp(true, true);
        MainActivity main = Phone.launch();
        Phone.idle(2000);

        // Exactly three commands arrive: the time set first, then the version query and the alarm
        // query.
        assertEquals(3, bracelet.received.size());
        assertTrue(bracelet.received.get(0).matches("tset=\\d{14}"));
        assertEquals(Arrays.asList("version=?", "alarm=?"), bracelet.received.subList(1, 3));
        assertEquals("1.0", ((MyApp) main.getApplication()).getVersion());
        List<String> timers = new ArrayList<>();
        for (TimerInfo timer : ((MyApp) main.getApplication()).getDBHelper().getTimers()) timers.add(timer.toString());
        // The stored timers equal the device's, in the device's order.
        assertEquals(Arrays.asList(TIMER_1, TIMER_2), timers);
        // The item shows the disconnect label while a link is up.
        assertEquals("断开", Ui.menu(main).findItem(R.id.action_conn).getTitle());
    }

    @Test
    public void menuDisconnectsThenListsTheBraceletsAndConnectsThePickedOne() {
        Bracelet first = new Bracelet("DIAN-JI18", "C0:FF:EE:00:00:01");
        Bracelet second = new Bracelet("DIAN-JI19", "C0:FF:EE:00:00:02");
        Phone.setUp(true, true);
        MainActivity main = Phone.launch();
        Phone.idle(2000);
        // On start only the first bracelet is connected and synced.
        assertEquals(3, first.received.size());

        // Selecting the item while connected drops the link; the label turns back and the tiles
        // are refused again.
        Ui.select(main, R.id.action_conn);
        Phone.idle(100);
        assertEquals("连接", Ui.menu(main).findItem(R.id.action_conn).getTitle());
        Ui.tapTile(main, "电击");
        Phone.idle(100);
        assertEquals("请先连接蓝牙设备", ShadowToast.getTextOfLatestToast());

        // Selecting it while disconnected opens ConnActivity.
        Ui.select(main, R.id.action_conn);
        Phone.idle(100);
        ConnActivity conn = (ConnActivity) Phone.next();
        Phone.idle(500);
        ListView devices = conn.findViewById(R.id.id_devicelist);
        // Rows read as name(address) and are compared as sets, because the scan order is not
        // fixed.
        assertEquals(new HashSet<>(Arrays.asList("DIAN-JI18(C0:FF:EE:00:00:01)", "DIAN-JI19(C0:FF:EE:00:00:02)")),
                new HashSet<>(Arrays.asList(devices.getAdapter().getItem(0), devices.getAdapter().getItem(1))));
        // Picks the DIAN-JI19 row whichever position it ended up in.
        int pos = devices.getAdapter().getItem(0).toString().startsWith("DIAN-JI19") ? 0 : 1;
        devices.performItemClick(null, pos, pos);
        // Choosing a row closes the list.
        assertTrue(conn.isFinishing());
        Phone.idle(2000);

        // The second bracelet gets the full three-command sync, and the first gets nothing more.
        assertEquals(3, first.received.size());
        assertEquals(3, second.received.size());
        assertEquals("断开", Ui.menu(main).findItem(R.id.action_conn).getTitle());

        // a pick posted while connected, as ConnActivity's list posts it, moves the link
        EventBus.getDefault().post(new MainEvent("connect", first.address));
        Phone.idle(2000);
        // Moving the link back to the first bracelet syncs it again, 3 + 3 = 6 commands.
        assertEquals(6, first.received.size());
        Ui.tapTile(main, "设置");
        assertNotNull(Phone.next());
    }

    @Test
    public void aFailedConnectionIsClosedAndTriedAgain() {
        Bracelet bracelet = new Bracelet("DIAN-JI18", "C0:FF:EE:00:00:01");
        // The first connection attempt is refused.
        bracelet.refusals = 1;
        Phone.setUp(true, true);
        Phone.launch();
        Phone.idle(2000);

        // The sync still completes, through a second BluetoothGatt; the first one is closed rather
        // than left open.
        assertEquals(3, bracelet.received.size());
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bracelet.address)).getBluetoothGatts();
        assertEquals(2, gatts.size());
        assertTrue(shadowOf(gatts.get(0)).isClosed());
    }

    @Test
    public void aRecreatedMainScreenLeavesNoOldSubscriber() {
        Phone.setUp(true, true);
        // setup runs the screen up to resumed; recreate destroys that instance and builds a new
        // one.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity before = screen.get();
        screen.recreate();
        assertFalse(EventBus.getDefault().isRegistered(before));
        // Only the new instance stays subscribed.
        assertTrue(EventBus.getDefault().isRegistered(screen.get()));
        screen.destroy();
    }

    @Test
    public void bluetoothOffIsSwitchedOnThenTheScanRunsAgain() {
        // Bluetooth off, permissions granted.
        Phone.setUp(false, true);
        MainActivity main = Phone.launch();
        Phone.idle(200);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        // The prompt uses request code 1, and no LE scan starts while Bluetooth is off.
        assertEquals(1, request.requestCode);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

        shadowOf(adapter).setEnabled(true);
        // Once Bluetooth is on and the prompt returns RESULT_OK, a scan starts within the idle
        // time.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        Phone.idle(1500);
        assertFalse(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void grantedPermissionsRestartTheApp() {
        // Permissions not granted, so launching asks for them.
        Phone.setUp(true, false);
        MainActivity main = Phone.launch();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Storage read and write plus coarse location, compared as a set because the order does
        // not matter.
        assertEquals(new HashSet<>(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION)),
                new HashSet<>(Arrays.asList(request.requestedPermissions)));

        shadowOf(main.getApplication()).grantPermissions(request.requestedPermissions);
        // new int[3] is three zeros, and zero is PackageManager.PERMISSION_GRANTED, so all three
        // count as granted.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[3]);
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The restart runs in a new task and the current process is killed.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void backAsksBeforeLeavingAndReturnKeepsTheAppRunning() {
        Phone.setUp(true, true);
        MainActivity main = Phone.launch();
        // Back does not finish the screen directly; it asks first.
        main.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认退出吗？", shadowOf(dialog).getTitle());

        // The negative button only closes the dialog, so the screen and the process keep running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Phone.idle(100);
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void crashLeavesItsStackTraceInAFileAndReachesThePreviousHandler() throws Exception {
        // The runner's handler is restored in finally so that later tests keep it.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> previous = new ArrayList<>();
        try {
            Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> previous.add(ex));
            // The application's onCreate runs after the recording handler is set.
            // CrashHandler.init therefore finds a handler other than itself, keeps it as the
            // previous one and installs itself.
            Phone.app().onCreate();
            // An exception on a new thread goes to the default handler; join waits until the log
            // is written and the throwable has been passed on.
            Thread thread = new Thread(() -> {
                throw new IllegalStateException("bracelet lost");
            });
            thread.start();
            thread.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals("bracelet lost", previous.get(0).getMessage());
        File[] files = new File(DeviceUtil.getAppBaseDir(Phone.app(), "crash")).listFiles();
        // Exactly one crash file exists, and it holds the stack trace with the exception's
        // message.
        assertEquals(1, files.length);
        assertTrue(new String(Files.readAllBytes(files[0].toPath())).contains("IllegalStateException: bracelet lost"));
    }
}
