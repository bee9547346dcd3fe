/*
 * Starts the app on this host in Robolectric. The first argument names an activity or receiver of
 * the app (ModeSelectionActivity by default); the rest build its intent and the device state:
 *   --action A   --data URI   --es KEY TEXT   --ei KEY NUMBER   --ez KEY true|false
 *   --model M (Build.MODEL, e.g. CK100)   --admin (staging device admin active)   --wait SECONDS
 * The device's "blue_extended_policy" and "barcode" services are the stand-ins under stubs/,
 * registered under those names, and ro.build.date.utc is the time of the run. It prints the texts
 * the screen shows, what the run started, posted or toasted, and what the "blue_extended_policy"
 * stand-in was told.
 */
package com.mivivik.bosemmstaging;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivivik.bosemmstaging.Receivers.StagingDeviceAdminReceiver;
import com.veldazo.admin.BlueExtendedPolicyManager;
import com.veldazo.barcode.BarcodeManager;
import com.veldazo.barcode.BarcodeManagerService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start {

    /** The arguments, handed through a property: the test runs in Robolectric's own class loader. */
    private static String[] sArgs = System.getProperty("start.args", "").isEmpty()
            ? new String[0] : System.getProperty("start.args").split("\n");

    public static void main(String[] args) {
        // Arguments are joined with newlines, so arguments with spaces survive, but one containing
        // a newline would be split in two.
        System.setProperty("start.args", String.join("\n", args));
        // Runs Start's single test, run, under the Robolectric runner declared on the class.
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exit status 0 on success and 1 on any failure; System.exit also ends threads the run
        // left behind.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Registers the device's services as the vendor device gives them. */
    public static void registerDeviceServices(Context context) throws Exception {
        // These names are the strings that getSystemService is called with, here and in the tests.
        register("blue_extended_policy", new BlueExtendedPolicyManager(context));
        register("barcode", new BarcodeManager(context, new BarcodeManagerService(context)));
    }

    /** Takes them away again: Robolectric's reset between runs knows only the platform's own. */
    public static void unregisterDeviceServices() throws Exception {
        fetchers().remove("blue_extended_policy");
        fetchers().remove("barcode");
    }

    private static void register(String name, Object service) throws Exception {
        Class<?> fetcher = Class.forName("android.app.SystemServiceRegistry$ServiceFetcher");
        // The proxy implements the hidden ServiceFetcher interface and answers every method call
        // with the same service object, so every lookup by this name gets that one instance.
        fetchers().put(name, Proxy.newProxyInstance(
                fetcher.getClassLoader(), new Class<?>[] {fetcher}, (proxy, method, args) -> service));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> fetchers() throws Exception {
        Field field = Class.forName("android.app.SystemServiceRegistry").getDeclaredField("SYSTEM_SERVICE_FETCHERS");
        field.setAccessible(true);
        // The field is static, so it is read with a null receiver; the map returned is the
        // registry itself, and the removals in unregisterDeviceServices act on it.
        return (Map<String, Object>) field.get(null);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        registerDeviceServices(app);
        try {
            start(app);
        } finally {
            // Runs even when start throws, so the services are always removed.
            unregisterDeviceServices();
        }
    }

    private void start(Application app) throws Exception {
        String name = sArgs.length > 0 ? sArgs[0] : "ModeSelectionActivity";
        Class<?> component = findComponent(name);
        Intent intent = new Intent(app, component);
        long wait = 2;
        // Seconds since the epoch: a clock of 5,250 ms gives "5".
        ShadowSystemProperties.override("ro.build.date.utc", String.valueOf(System.currentTimeMillis() / 1000));
        // Each option consumes its values with ++i, so {"BarcodeScanActivity", "--es", "k", "v",
        // "--wait", "5"} sets extra k to "v" and waits 5 s; an option missing its value runs past
        // the end of the array.
        for (int i = 1; i < sArgs.length; i++) {
            switch (sArgs[i]) {
                case "--action": intent.setAction(sArgs[++i]); break;
                case "--data": intent.setData(Uri.parse(sArgs[++i])); break;
                case "--es": intent.putExtra(sArgs[++i], sArgs[++i]); break;
                case "--ei": intent.putExtra(sArgs[++i], Integer.parseInt(sArgs[++i])); break;
                case "--ez": intent.putExtra(sArgs[++i], Boolean.parseBoolean(sArgs[++i])); break;
                case "--model": ShadowBuild.setModel(sArgs[++i]); break;
                case "--wait": wait = Long.parseLong(sArgs[++i]); break;
                case "--admin":
                    shadowOf(app.getSystemService(DevicePolicyManager.class))
                            .setActiveAdmin(new ComponentName(app, StagingDeviceAdminReceiver.class));
                    break;
                // An unknown option fails the test, so main prints the trace and exits with 1.
                default: throw new IllegalArgumentException("unknown option " + sArgs[i]);
            }
        }
        Activity activity = null;
        // Activities go through the full setup lifecycle, anything else is cast to
        // BroadcastReceiver and its onReceive is called directly, and a class that is neither
        // throws ClassCastException.
        if (Activity.class.isAssignableFrom(component)) {
            activity = Robolectric.buildActivity(component.asSubclass(Activity.class), intent).setup().get();
        } else {
            ((BroadcastReceiver) component.newInstance()).onReceive(app, intent);
        }
        // Idles the main looper every 50 ms for the wait (2 s unless --wait is given), so work
        // finishing on other threads can post its results back.
        for (long end = System.currentTimeMillis() + wait * 1000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The screen is printed only if the activity is still open after the wait.
        if (activity != null && !activity.isFinishing()) {
            System.out.println("== " + component.getSimpleName());
            print(activity.getWindow().getDecorView());
        }
        // Only the latest dialog and the latest toast are reported.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getMessage());
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            System.out.println("notification: " + n.extras.get(Notification.EXTRA_TITLE)
                    + " / " + n.extras.get(Notification.EXTRA_TEXT));
        }
        // Printed through the service's toString, with no newline added here.
        System.out.print(app.getSystemService("blue_extended_policy"));
        // getNextStartedActivity removes each intent as it returns it, so this lists every started
        // activity once, in order, until it returns null.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("started: " + started.toUri(0));
        }
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            System.out.println("broadcast: " + sent.toUri(0));
        }
    }

    private static Class<?> findComponent(String name) throws ClassNotFoundException {
        // The base package is tried first and the first match wins; "StagingDeviceAdminReceiver",
        // for example, is found under .Receivers after three misses.
        for (String pkg : new String[] {"", ".Activities", ".NFC", ".Receivers"}) {
            try {
                return Class.forName("com.mivivik.bosemmstaging" + pkg + "." + name);
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        throw new ClassNotFoundException(name);
    }

    private static void print(View view) {
        // Any view that is not VISIBLE (INVISIBLE or GONE) is skipped together with all its
        // children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Text views print their non-empty text, and other clickable views print their content
        // description in brackets; the walk is depth-first in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view.isClickable() && view.getContentDescription() != null) {
            System.out.println("[" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
