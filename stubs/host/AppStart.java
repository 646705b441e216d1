/*
 * Stand-in for the Android host: starts the app as the launcher would, here in Robolectric, with
 * the relay controller stand-in on 127.0.0.1, and prints what the main screen shows.
 *
 * Run: mvn -q test -Dtest=AppStart
 */
package host;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelbebex.ac.ATUMainActivity;
import com.pelbebex.ac.ATUSplashActivity;
import com.pelbebex.ac.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import relay.RelayController;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** Points the app's IP and port settings at the controller, before any panel resumes. */
    public static void pointAt(RelayController controller) {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.prefkey_ip), "127.0.0.1")
                .putString(app.getString(R.string.prefkey_port), "" + controller.getPort())
                .commit();
    }

    /** Starts ATUMainActivity, lets the splash it launches close itself, and waits for the connection. */
    public static ActivityController<ATUMainActivity> startApp() {
        ActivityController<ATUMainActivity> app = Robolectric.buildActivity(ATUMainActivity.class).setup();
        ATUMainActivity main = app.get();
        Intent splash = shadowOf(main).getNextStartedActivity();
        Activity splashActivity = Robolectric.buildActivity(ATUSplashActivity.class, splash).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        if (!splashActivity.isFinishing()) {
            throw new IllegalStateException("the splash did not close");
        }
        waitFor(() -> connectItem(main).getTitle().toString().equals(main.getString(R.string.w_Disconnect)));
        return app;
    }

    public static MenuItem connectItem(Activity activity) {
        return shadowOf(activity).getOptionsMenu().findItem(R.id.menu_connect);
    }

    /** Runs the main looper until the condition holds, while the socket threads work. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            pause(20);
        }
        if (!condition.getAsBoolean()) {
            throw new IllegalStateException("timed out");
        }
    }

    /** Waits in real time, while the socket threads and the controller work. */
    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void showMainScreen() throws Exception {
        RelayController controller = new RelayController(0, true);
        pointAt(controller);
        ATUMainActivity main = startApp().get();

        // The controller answers the app's heartbeat, sent every 20 s while connected
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(20));
        waitFor(() -> !controller.getCommands().isEmpty());
        pause(400);
        shadowOf(getMainLooper()).idle();

        System.out.println("== main screen ==");
        ListView drawer = (ListView) main.findViewById(R.id.navigation_drawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            System.out.println("drawer item: " + drawer.getItemAtPosition(i));
        }
        System.out.println("menu: " + connectItem(main).getTitle());
        int[][] views = {
                {R.id.ctl_actuator1_name, R.id.ctl_actuator1_mode, R.id.ctl_actuator1_up, R.id.ctl_actuator1_down},
                {R.id.ctl_actuator2_name, R.id.ctl_actuator2_mode, R.id.ctl_actuator2_up, R.id.ctl_actuator2_down},
                {R.id.ctl_actuator3_name, R.id.ctl_actuator3_mode, R.id.ctl_actuator3_up, R.id.ctl_actuator3_down},
                {R.id.ctl_actuator4_name, R.id.ctl_actuator4_mode, R.id.ctl_actuator4_up, R.id.ctl_actuator4_down}};
        for (int[] a : views) {
            View up = main.findViewById(a[2]);
            View down = main.findViewById(a[3]);
            System.out.println("actuator " + ((TextView) main.findViewById(a[0])).getText()
                    + ": mode " + ((Spinner) main.findViewById(a[1])).getSelectedItem()
                    + ", up alpha " + up.getAlpha() + ", down alpha " + down.getAlpha());
        }
        System.out.printf("relay byte reported by the controller: 0x%02X%n", controller.getRelays());
        controller.close();
    }
}
