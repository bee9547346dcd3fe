/*
 * Robolectric tests for the hand-off from staging to the agent package: a sideload broadcast, the
 * package-added receiver, the install screen, the device admin callback and the gms replacement
 * receiver. Each test registers the device services before it runs and removes them after. Tests
 * set up state through the "preference" shared file, using the keys saved_string,
 * agent_installed_by_staging and agent_enrolled, then drive a receiver or activity directly. They
 * assert on the started intents, toasts, permission grant states, global settings and
 * notifications.
 */
package com.mivivik.bosemmstaging;

import android.Manifest;
import android.app.Application;
import android.app.ApplicationPackageManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.Settings;

import com.mivivik.bosemmstaging.Activities.BarcodeInstallActivity;
import com.mivivik.bosemmstaging.Receivers.StagingDeviceAdminReceiver;
import com.mivivik.bosemmstaging.Receivers.gmsUpgradeReceiver;
import com.mivivik.bosemmstaging.Receivers.installCompleteReceiver;
import com.mivivik.bosemmstaging.Receivers.sideloadReceiver;
import com.veldazo.admin.BlueExtendedPolicyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import static com.mivivik.bosemmstaging.StagingCodes.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AgentHandOverTest.InstalledPackages.class)
public class AgentHandOverTest {

    /** Robolectric reports no package as available; the device reports the installed ones. */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class InstalledPackages extends ShadowApplicationPackageManager {
        @Implementation
        @Override
        protected boolean isPackageAvailable(String packageName) {
            // A package counts as available only when installPackage added it, so code that checks
            // availability sees the agent exactly when installAgent ran.
            return getInstalledPackages(0).stream().anyMatch(p -> p.packageName.equals(packageName));
        }
    }

    /**
     * The package the receivers and the install screen are expected to launch; its launcher and
     * admin component names also start with it.
     */
    private static final String AGENT = "com.mivivik.emm.agent";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Registers the device services the code looks up, such as the policy service that
        // policy() reads; tearDown removes them so they don't carry over between tests.
        Start.registerDeviceServices(app);
    }

    @After
    public void tearDown() throws Exception {
        Start.unregisterDeviceServices();
    }

    /** The agent is installed with a launcher screen, and its device admin is what the code enables. */
    private void installAgent(boolean adminActive) {
        // A launchable agent needs the installed package plus an activity with a MAIN/LAUNCHER
        // filter, so a launch intent resolves.
        PackageInfo agent = new PackageInfo();
        agent.packageName = AGENT;
        shadowOf(app.getPackageManager()).installPackage(agent);
        ComponentName launcher = new ComponentName(AGENT, AGENT + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher,
                new android.content.IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        // When false, no admin is made active, which is the case where the receiver has to stop
        // waiting.
        if (adminActive) {
            shadowOf(app.getSystemService(DevicePolicyManager.class))
                    .setActiveAdmin(new ComponentName(AGENT, AGENT + ".services.AgentDeviceAdminReceiver"));
        }
        saveCode();
    }

    private static void saveCode() {
        prefs().edit().putString("saved_string", StagingCodes.json("http://localhost/agent.apk", null)).commit();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("preference", 0);
    }

    private void packageAdded(String packageName) {
        // Calls the receiver directly with a package: URI, the form a PACKAGE_ADDED broadcast
        // carries, so no broadcast queue is involved.
        new installCompleteReceiver().onReceive(app,
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
    }

    private BlueExtendedPolicyManager policy() {
        return (BlueExtendedPolicyManager) app.getSystemService("blue_extended_policy");
    }

    private Intent awaitStarted() throws InterruptedException {
        Intent[] started = new Intent[1];
        // Polls until an activity start is recorded. The one-element array lets the lambda hand
        // back the intent it saw, because a lambda can't assign a local variable.
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * These values are the ones StagingCodes.json puts into a code, so a change there means a
     * change here.
     */
    private static void assertStagingExtras(Intent agent) {
        assertEquals(AGENT, agent.getComponent().getPackageName());
        assertTrue(agent.getBooleanExtra("isStaging", false));
        assertEquals("127.0.0.1", agent.getStringExtra("server"));
        assertEquals("admin", agent.getStringExtra("username"));
        assertEquals("pw", agent.getStringExtra("password"));
        assertEquals(7, agent.getIntExtra("productId", 0));
        assertEquals("Store", agent.getStringExtra("group"));
    }

    @Test
    public void sideloadBroadcastStagesThroughMainActivity() throws Exception {
        String json = StagingCodes.json("http://localhost/agent.apk", null);
        // The extra carries the encrypted JSON; the receiver is expected to open MainActivity
        // rather than stage on its own.
        new sideloadReceiver().onReceive(app, new Intent("com.mivivik.bosemmstaging.sideload")
                .putExtra("sideload", StagingCodes.encrypt(json, "AES_KEY_PLACEHLD")));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        // setup() runs create, start and resume, so MainActivity handles the code; the await then
        // waits for the Wi-Fi step to finish.
        Robolectric.buildActivity(MainActivity.class, started).setup();
        await(StagingCodes::wifiConfigured);
        // The decrypted JSON must be saved unchanged, and the install flag set for later
        // package-added handling.
        assertEquals(json, prefs().getString("saved_string", null));
        assertTrue(prefs().getBoolean("agent_installed_by_staging", false));
    }

    @Test
    public void installedAgentIsLaunchedWithTheSavedCodeAndItsPermissionsGranted() throws Exception {
        installAgent(true);
        // Marks the agent as installed by staging; the receiver must clear this flag once it
        // launches the agent.
        prefs().edit().putBoolean("agent_installed_by_staging", true).commit();
        packageAdded(AGENT);

        assertStagingExtras(awaitStarted());
        // The expected toast text ends in a space and is matched exactly.
        assertEquals("starting agent ", ShadowToast.getTextOfLatestToast());
        assertEquals(DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED,
                policy().getBBPermissionGrantState(AGENT, Manifest.permission.ACCESS_NOTIFICATION_POLICY));
        assertFalse(prefs().getBoolean("agent_installed_by_staging", true));
    }

    @Test
    public void agentWhoseAdminStaysOffIsStillLaunchedWithACodeWithoutPayload() throws Exception {
        installAgent(false);
        // This code has only a host and no payload objects; the launch must still carry the
        // server, and productId falls back to 0.
        prefs().edit().putBoolean("agent_installed_by_staging", true).putString("saved_string", "{\"host\":\"localhost\"}").commit();
        // Runs on a daemon thread so that a receiver stuck waiting for an admin that never turns
        // on fails the test after 15 s instead of hanging it.
        Thread receiver = new Thread(() -> packageAdded(AGENT));
        receiver.setDaemon(true);
        receiver.start();
        receiver.join(15000);
        assertFalse("still waiting for the agent's admin", receiver.isAlive());

        Intent agent = awaitStarted();
        assertEquals("127.0.0.1", agent.getStringExtra("server"));
        assertEquals(0, agent.getIntExtra("productId", -1));
    }

    @Test
    public void enrolledAgentIsOnlyOpenedAndOtherPackagesAreIgnored() throws Exception {
        installAgent(true);
        // With agent_enrolled set, the agent is only opened, without staging extras.
        prefs().edit().putBoolean("agent_enrolled", true).commit();
        packageAdded("com.example.other");
        assertNull(shadowOf(app).getNextStartedActivity());

        packageAdded(AGENT);
        Intent agent = shadowOf(app).getNextStartedActivity();
        assertEquals(AGENT, agent.getComponent().getPackageName());
        assertFalse(agent.hasExtra("server"));
    }

    @Test
    public void installScreenLaunchesAnInstalledAgentWithTheSavedCode() throws Exception {
        installAgent(false);
        BarcodeInstallActivity activity = Robolectric.setupActivity(BarcodeInstallActivity.class);

        Intent agent = awaitStarted();
        assertStagingExtras(agent);
        // Exactly these two flags, so the agent starts in a fresh task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, agent.getFlags());
        assertTrue(activity.isFinishing());
        // 1 is DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED.
        assertEquals(1, policy().getBBPermissionGrantState(AGENT, Manifest.permission.READ_PHONE_STATE));
    }

    @Test
    public void installScreenOpensTheDownloadedAgentWhenNoneIsInstalled() throws Exception {
        // No agent is installed here. The file name agent.apk matches the last segment of the
        // code's URL.
        saveCode();
        java.io.File apk = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_DOWNLOADS), "agent.apk");
        apk.getParentFile().mkdirs();
        java.nio.file.Files.write(apk.toPath(), "agent apk".getBytes());
        Robolectric.setupActivity(BarcodeInstallActivity.class);

        Intent install = awaitStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // A file: URI for the Downloads copy, the same folder CommonUtils writes to.
        assertEquals(Uri.fromFile(apk), install.getData());
        assertTrue(prefs().getBoolean("agent_installed_by_staging", false));
    }

    @Test
    public void installScreenTakesACodeWithoutAnAgentEntry() throws Exception {
        installAgent(false);
        // The regex removes the agentPackagePayload object and the comma after it. The JSON stays
        // valid only while that object has no nested braces.
        prefs().edit().putString("saved_string", StagingCodes.json("http://localhost/agent.apk", null)
                .replaceAll("\"agentPackagePayload\":\\{[^}]*},", "")).commit();
        Robolectric.setupActivity(BarcodeInstallActivity.class);
        assertStagingExtras(awaitStarted());
    }

    @Test
    public void enabledDeviceAdminTurnsOnTheBarcodeSwitch() throws Exception {
        // Gives ro.build.date.utc a fixed value for this test before the admin is enabled.
        ShadowSystemProperties.override("ro.build.date.utc", "1600000000");
        new StagingDeviceAdminReceiver().onEnabled(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED));
        // The switch is a global setting stored as the string "1".
        assertEquals("1", Settings.Global.getString(app.getContentResolver(), "barcode_enable_switch"));
    }

    @Test
    public void playServicesUpdatePostsTheProceedNotification() {
        new gmsUpgradeReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED,
                Uri.parse("package:com.google.android.gms")));
        // 187 is the id the proceed notification is expected to be posted under.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(187);
        assertEquals("Proceed with staging", notification.extras.getString(Notification.EXTRA_TITLE));
    }
}
