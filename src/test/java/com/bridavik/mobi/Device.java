package com.bridavik.mobi;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The device's part under Robolectric, shared by the tests and Launch: time passing on the main
 * looper, the services the app starts, due alarms, and the stand-in servers' request log.
 */
public final class Device {

    private Device() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Lets the main looper and the network threads run for about millis.
     */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    /**
     * Runs until the condition holds; fails after timeoutMillis.
     */
    public static void until(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in " + timeoutMillis + " ms");
            }
            step();
        }
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Runs each service the app has asked for, one start at a time, until none is left; returns
     * the intents it ran.
     */
    @SuppressWarnings("unchecked")
    public static List<Intent> runStartedServices() throws Exception {
        List<Intent> ran = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            final ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create().startCommand(0, 1);
            until(() -> shadowOf(controller.get()).isStoppedBySelf(), 40000);
            controller.destroy();
            ran.add(intent);
        }
        return ran;
    }

    /**
     * Fires the alarms that are due now, the way the system would.
     */
    public static void fireDueAlarms() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
            if (alarm.getTriggerAtMs() <= System.currentTimeMillis()) {
                alarms.fireAlarm(alarm);
            }
        }
    }

    /**
     * The lines the stand-in servers logged, one request each.
     */
    public static List<String> stubLog() throws Exception {
        return Files.readAllLines(Paths.get(System.getProperty("stubs.log")), StandardCharsets.UTF_8);
    }

    public static int stubLogCount(String part) throws Exception {
        int count = 0;
        for (String line : stubLog()) {
            count += line.contains(part) ? 1 : 0;
        }
        return count;
    }

    public static boolean stubLogHas(String... parts) {
        try {
            for (String line : stubLog()) {
                boolean all = true;
                for (String part : parts) {
                    all &= line.contains(part);
                }
                if (all) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The first view of the type in the tree under view, or null.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
