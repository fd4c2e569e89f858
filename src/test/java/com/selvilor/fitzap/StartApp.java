// The app's start under Robolectric, Android's host here (README: mvn -q test -Dtest=StartApp).
// A DIAN-JI bracelet stand-in holding one timer advertises; the launcher starts MainActivity
// under MyApp from the manifest; the app connects and syncs; what it shows is printed.
package com.selvilor.fitzap;

import android.view.ViewGroup;
import android.widget.TextView;

import com.selvilor.fitzap.activity.MainActivity;
import com.selvilor.fitzap.host.Bracelet;
import com.selvilor.fitzap.host.Phone;
import com.selvilor.fitzap.model.TimerInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Bracelet bracelet = new Bracelet("DIAN-JI18", "C0:FF:EE:00:00:01", "altimes=05h=07m=30n=01m=0p=05on=1");
        Phone.setUp(true, true);
        MainActivity main = Phone.launch();
        Phone.idle(3000);

        System.out.println("Application:  " + main.getApplication().getClass().getName());
        System.out.println("Screen:       " + main.getSupportActionBar().getTitle());
        StringBuilder names = new StringBuilder();
        for (ViewGroup tile : Ui.tiles(main)) names.append(((TextView) tile.getChildAt(1)).getText()).append("  ");
        System.out.println("Tiles:        " + names);
        System.out.println("Menu:         " + Ui.menu(main).findItem(R.id.action_conn).getTitle());
        System.out.println("Last message: " + ShadowToast.getTextOfLatestToast());
        System.out.println("Bracelet got: " + bracelet.received);
        System.out.println("Version:      " + ((MyApp) main.getApplication()).getVersion());
        for (TimerInfo timer : ((MyApp) main.getApplication()).getDBHelper().getTimers()) {
            System.out.println("Timer:        " + timer);
        }
        Phone.clear();
    }
}
