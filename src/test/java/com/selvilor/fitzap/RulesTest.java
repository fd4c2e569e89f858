/*
 * Robolectric tests of the rules under the screens, run without any screen. A DBHelper is built
 * directly on the app context and scoped to one device by initMacAddr, and its mode settings and
 * timers are read back per address. ProtoHelper's parsing of alarm answers is checked on its own,
 * and CommandUtil is checked to resolve a command batch only on the answer to its last command.
 */
package com.selvilor.fitzap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selvilor.fitzap.helper.DBHelper;
import com.selvilor.fitzap.helper.ProtoHelper;
import com.selvilor.fitzap.host.Phone;
import com.selvilor.fitzap.model.ModeInfo;
import com.selvilor.fitzap.model.TimerInfo;
import com.selvilor.fitzap.util.CommandUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the jobs rest on: stored settings, device answers and command checks. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private static final String TIMER_1 = "altimes=05h=07m=30n=01m=0p=05on=1";
    private static final String TIMER_2 = "altimes=03h=22m=15n=02m=0p=10on=0";
    /**
     * This is TIMER_2 with on=1.
     */
    private static final String TIMER_2_OFF = "altimes=03h=22m=15n=02m=0p=10on=1";
    private static final String TIMER_3 = "altimes=01h=06m=00n=03m=0p=03on=1";

    @After
    public void clear() {
        Phone.clear();
    }

    /**
     * Each timer's toString is its command text, which is easy to compare.
     */
    private static List<String> strings(List<TimerInfo> timers) {
        List<String> list = new ArrayList<>();
        for (TimerInfo timer : timers) list.add(timer.toString());
        return list;
    }

    @Test
    public void modeStoredUnderItsLongNameIsFoundUnderBothNames() {
        DBHelper db = new DBHelper(Phone.app(), "FitZap", null, 1);
        db.initMacAddr("C0:FF:EE:00:00:01");
        for (String[] names : new String[][]{{"mindful", "mindf"}, {"badhabit", "badh"}}) {
            // A mode stored under its long name with power 5 reads back as enabled at 5.
            db.setModeInfo(new ModeInfo(names[0], "5"));
            // The short names mindf and badh find the same stored row as the long names.
            for (String name : names) {
                ModeInfo mode = db.getModeInfo(name);
                assertEquals(name, "on 5", mode.enable + " " + mode.power);
            }
        }
    }

    @Test
    public void settingsRefuseANameThatIsNoColumnOfTheirs() {
        DBHelper db = new DBHelper(Phone.app(), "FitZap", null, 1);
        db.initMacAddr("C0:FF:EE:00:00:01");
        // setValue returns null on success and an error text when the name is not one of its
        // columns, as with driver.
        assertNull(db.setValue("alarm", "on"));
        assertEquals("on", db.getValue("alarm"));
        assertEquals("mtype(driver) is invalidate", db.setValue("driver", "on"));
    }

    @Test
    public void deviceTimersReplaceTheLocalOnesOfThatDeviceOnly() {
        DBHelper db = new DBHelper(Phone.app(), "FitZap", null, 1);
        db.initMacAddr("C0:FF:EE:00:00:02");
        // The second address gets its own timer first, so the test can show it is left untouched.
        db.updateLocalTimer(ProtoHelper.parseTimerInfos("alarm|" + TIMER_3));
        db.initMacAddr("C0:FF:EE:00:00:01");
        db.updateLocalTimer(ProtoHelper.parseTimerInfos("alarm|" + TIMER_1 + "|" + TIMER_2));

        db.updateLocalTimer(ProtoHelper.parseTimerInfos("alarm|" + TIMER_3 + "|" + TIMER_2_OFF));
        // The new answer replaces the first address's timers completely, so TIMER_1 is gone. The
        // result is ordered by the n field here (02 before 03).
        assertEquals(Arrays.asList(TIMER_2_OFF, TIMER_3), strings(db.getTimers()));
        db.initMacAddr("C0:FF:EE:00:00:02");
        // The other address still has only its own timer.
        assertEquals(Arrays.asList(TIMER_3), strings(db.getTimers()));
    }

    @Test
    public void alarmAnswerIsReadInAnyCaseSortedAndWithoutBadEntries() {
        // The prefix is matched in any case, an entry that cannot be parsed (altimes=x) is
        // dropped, and the n order 01, 02 is restored.
        assertEquals(Arrays.asList(TIMER_1, TIMER_2),
                strings(ProtoHelper.parseTimerInfos("ALARM|" + TIMER_2 + "|altimes=x|" + TIMER_1)));
        // An answer that does not start with the alarm prefix gives no timers.
        assertTrue(ProtoHelper.parseTimerInfos("version=1.0|" + TIMER_1).isEmpty());
    }

    @Test
    public void batchSucceedsOnItsLastAnswerAndFailsWithTheErrorsCollected() {
        CommandUtil.AddCommand(new String[]{"randomon", "rantimes=20h=00m=10p=02"});
        // An answer that matches no pending command's result returns null while the batch is still
        // open.
        assertNull(CommandUtil.verifyResult("random is on"));
        assertEquals("执行成功", CommandUtil.verifyResult("rantimes=20h=00m=10p=02"));
        // The answer to the last command completes the batch with success and empties commSet.
        assertTrue(CommandUtil.commSet.isEmpty());

        CommandUtil.AddCommand(new String[]{"light=05", "driveron=05"});
        // An error answer is collected and returns null until the batch ends.
        assertNull(CommandUtil.verifyResult("light=05 error"));
        // The final answer still matches despite its trailing CRLF, and the result reports the
        // collected error.
        assertEquals("执行失败！原因：light=05 error", CommandUtil.verifyResult("driveron=05\r\n"));
    }
}
