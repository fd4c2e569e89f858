/*
 * Robolectric tests that open each function screen the way a user does, after a Bracelet
 * advertising as DIAN-JI18 has connected and synced two timers. The tests turn pickers, switches
 * and buttons, then check the exact command strings the bracelet received, the latest toast, and
 * what the app's DBHelper kept. sent() keeps a cursor into bracelet.received, so each call returns
 * only the commands that arrived since the previous call. Each test calls it once right after
 * opening a screen to drop the startup and sync commands. Phone is cleared after every test.
 */
package com.selvilor.fitzap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.selvilor.fitzap.activity.BadHabit_bak_Activity;
import com.selvilor.fitzap.activity.DriverActivity;
import com.selvilor.fitzap.activity.MainActivity;
import com.selvilor.fitzap.activity.SettingsBakActivity;
import com.selvilor.fitzap.helper.DBHelper;
import com.selvilor.fitzap.host.Bracelet;
import com.selvilor.fitzap.host.Phone;
import com.selvilor.fitzap.model.ModeInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Each function screen, opened as the app opens it while the bracelet stand-in is connected. */
@RunWith(RobolectricTestRunner.class)
public class FunctionScreensTest {

    private Bracelet bracelet;
    private MainActivity main;
    private DBHelper db;
    /**
     * Index in bracelet.received of the first command not yet returned by sent().
     */
    private int seen;

    @Before
    public void connect() {
        // The first timer is enabled and shows as 07:30 at 50%; the second is disabled and shows
        // as 22:15 at 100%, as the alarm test asserts.
        bracelet = new Bracelet("DIAN-JI18", "C0:FF:EE:00:00:01",
                "altimes=05h=07m=30n=01m=0p=05on=1", "altimes=03h=22m=15n=02m=0p=10on=0");
        // The flags are Bluetooth on and permissions granted; MainScreenTest passes false for each
        // to cover the other cases.
        Phone.setUp(true, true);
        main = Phone.launch();
        // Two seconds are enough for the scan, the connection and the three sync commands
        // MainScreenTest counts.
        Phone.idle(2000);
        // This is the app's own DBHelper, so the assertions read what the screens stored.
        db = ((MyApp) main.getApplication()).getDBHelper();
    }

    @After
    public void clear() {
        Phone.clear();
    }

    private Activity open(String tile) {
        Ui.tapTile(main, tile);
        // Returns null when the tap started nothing, as it does while disconnected.
        return Phone.next();
    }

    /** The commands the bracelet got since the last call, after its answers arrived. */
    private List<String> sent() {
        // The pause lets the bracelet's answers come back before the list is read.
        Phone.idle(500);
        List<String> commands = bracelet.received.subList(seen, bracelet.received.size());
        // Moving the cursor to the end means the next call starts after these commands.
        seen = bracelet.received.size();
        return commands;
    }

    private void apply(Activity screen) {
        // Triggers the apply item as if the action bar item had been chosen.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_apply));
    }

    @Test
    public void readmeTilesShowTheirModeTexts() {
        // Each readme text starts with its mode title on a line of its own.
        assertTrue(Ui.text(open("防疲劳模式"), R.id.tv_fatigue_readme).startsWith("防疲劳模式\n"));
        assertTrue(Ui.text(open("坏习惯戒除"), R.id.tv_badhabit_readme).startsWith("坏习惯戒除\n"));
    }

    @Test
    public void shockSendsTheChosenPower() throws Exception {
        Activity light = open("电击");
        sent();
        // Picker index 4 is sent as power 05: the command uses the index plus one, padded to two
        // digits.
        Ui.pick(light, R.id.np_power, 4);
        light.findViewById(R.id.bt_light).performClick();
        assertEquals(Arrays.asList("light=05"), sent());
    }

    @Test
    public void randomSendsItsScheduleKeepsItAndRefusesTooShortAWindow() throws Exception {
        Activity random = open("放电频率");
        sent();
        Ui.pick(random, R.id.np_minute, 10);
        Ui.pick(random, R.id.np_times, 20);
        Ui.pick(random, R.id.np_power, 1);
        ((CheckBox) random.findViewById(R.id.cbx_random)).setChecked(true);
        apply(random);
        assertTrue(random.isFinishing());
        // With the random box checked, randomon comes first. Minute index 10, times index 20 and
        // power index 1 give m=10, rantimes=20 and p=02.
        assertEquals(Arrays.asList("randomon", "rantimes=20h=00m=10p=02"), sent());

        Activity again = open("放电频率");
        // Reopening the screen restores the saved picker values and the checkbox.
        assertEquals(10, Ui.value(again, R.id.np_minute));
        assertEquals(20, Ui.value(again, R.id.np_times));
        assertEquals(1, Ui.value(again, R.id.np_power));
        assertTrue(((CheckBox) again.findViewById(R.id.cbx_random)).isChecked());

        // Minute index 0 leaves a window shorter than the 20 shocks, so apply is refused: the
        // screen stays open, nothing is sent, and a toast explains why.
        Ui.pick(again, R.id.np_minute, 0);
        apply(again);
        assertFalse(again.isFinishing());
        assertTrue(sent().isEmpty());
        assertEquals("时间长度（按秒算）小于放电次数，无效，请重新设置", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoLightSendsTimesFromMinutesAndFrequencyAndKeepsTheChoice() throws Exception {
        Activity auto = open("自动放电");
        sent();
        Ui.pick(auto, R.id.np_power, 6);
        Ui.pick(auto, R.id.np_freq, 0);
        Ui.pick(auto, R.id.np_minute, 4);
        apply(auto);
        // 60 minutes at one shock each 10 seconds: 360 shocks
        assertEquals(Arrays.asList("randomon", "rantimes=360h=00m=60p=07"), sent());

        Activity again = open("自动放电");
        assertEquals(6, Ui.value(again, R.id.np_power));
        assertEquals(0, Ui.value(again, R.id.np_freq));
        assertEquals(4, Ui.value(again, R.id.np_minute));
    }

    @Test
    public void settingsShowsTheVersionAndResetClearsTheTimersOnlyWhenConfirmed() {
        Activity settings = open("设置");
        sent();
        // The version line is compared verbatim against what the screen shows.
        assertEquals("版本: 1.0    编译日期: 2021.07.18.0001", Ui.text(settings, R.id.tv_version));

        settings.findViewById(R.id.bt_reset).performClick();
        // Cancelling the confirmation sends nothing and keeps both timers.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(sent().isEmpty());
        assertEquals(2, db.getTimers().size());

        settings.findViewById(R.id.bt_reset).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Only the positive button sends reset, and the stored timers are then emptied.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Arrays.asList("reset"), sent());
        assertTrue(db.getTimers().isEmpty());
    }

    @Test
    public void alarmSwitchSendsTheTimerAndFollowsTheAnswer() {
        Activity alarms = open("闹钟");
        sent();
        ListView list = alarms.findViewById(R.id.lv_timer);
        // Building each row with a null convertView gives fresh views that show the current
        // adapter state.
        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("07:30 50%", Ui.text(first, R.id.tv_time) + " " + Ui.text(first, R.id.tv_power));
        assertEquals("22:15 100%", Ui.text(second, R.id.tv_time) + " " + Ui.text(second, R.id.tv_power));
        // A switch is activated only for a timer stored with on=1.
        assertTrue(first.findViewById(R.id.ss_enable).isActivated());
        assertFalse(second.findViewById(R.id.ss_enable).isActivated());

        // The switch is driven by a down and up touch pair, not by performClick.
        Ui.touch(second.findViewById(R.id.ss_enable));
        // The command is the second timer's text with on=1; the success toast, the activated
        // switch and the stored enable of 1 only appear after the device's answer.
        assertEquals(Arrays.asList("altimes=03h=22m=15n=02m=0p=10on=1"), sent());
        assertEquals("执行成功", ShadowToast.getTextOfLatestToast());
        assertTrue(list.getAdapter().getView(1, null, list).findViewById(R.id.ss_enable).isActivated());
        assertEquals(1, db.getTimers().get(1).enable);
    }

    @Test
    public void errorAnswerShowsTheReason() {
        // An answer that carries error produces a failure toast quoting the answer, with no
        // command needed.
        bracelet.sendNotification("altimes=05h=07m=30n=01m=0p=05on=1 error");
        Phone.idle(100);
        assertEquals("执行失败！原因：altimes=05h=07m=30n=01m=0p=05on=1 error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void modeSwitchesSendTheModeAndKeepIt() throws Exception {
        // Each row holds the screen class, its switch id and the mode's command prefix.
        Object[][] modes = {{DriverActivity.class, R.id.ss_driver, "driver"}, {BadHabit_bak_Activity.class, R.id.ss_badhabit, "badh"}};
        sent();
        for (Object[] mode : modes) {
            Intent intent = new Intent(main, (Class<?>) mode[0]);
            int switchId = (Integer) mode[1];
            Activity screen = Phone.start(intent);
            // Power index 4 is sent as on=05 and stored as power 5.
            Ui.pick(screen, R.id.np_power, 4);
            Ui.touch(screen.findViewById(switchId));
            assertEquals(Arrays.asList(mode[2] + "on=05"), sent());
            ModeInfo stored = db.getModeInfo((String) mode[2]);
            assertEquals("on 5", stored.enable + " " + stored.power);

            // A fresh screen reads the stored mode back, so the switch and the picker come back as
            // they were left.
            Activity again = Phone.start(intent);
            assertTrue(again.findViewById(switchId).isActivated());
            assertEquals(4, Ui.value(again, R.id.np_power));
            Ui.touch(again.findViewById(switchId));
            // Switching off sends the prefix followed by off, and the next fresh screen shows the
            // switch off.
            assertEquals(Arrays.asList(mode[2] + "off"), sent());
            assertFalse(Phone.start(intent).findViewById(switchId).isActivated());
        }
    }

    @Test
    public void deviceTimeIsSetFromThePhoneAndABadDateIsRefused() {
        // No tile opens this screen, so it is started by intent.
        Activity settings = Phone.start(new Intent(main, SettingsBakActivity.class));
        sent();
        // With the system-time box checked, the command carries the phone's time as 14 digits.
        settings.findViewById(R.id.btSysj).performClick();
        // the answer to tset starts the sync of version and timers again
        assertTrue(sent().get(0).matches("tset=\\d{14}"));

        ((CheckBox) settings.findViewById(R.id.cbx_usesystime)).setChecked(false);
        ((TextView) settings.findViewById(R.id.tv_date)).setText("2026-1-1");
        settings.findViewById(R.id.btSysj).performClick();
        assertTrue(sent().isEmpty());
        assertTrue(ShadowToast.getTextOfLatestToast().matches("数据\\(\\d{12}\\)格式无效"));
    }
}
