package com.quarira.transkey.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quarira.transkey.TransKeyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * A host app for trying the library by hand; it is kept out of the default test run.
 *   mvn -q test -Dtest=ExampleHost -Dextras="mTK_keypadType=4,mTK_maxLength=6"
 * Each extra is name=value: whole numbers go in as ints, true/false as booleans, the rest as strings.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() {
        Intent intent = new Intent(Robolectric.setupActivity(Activity.class), TransKeyActivity.class);
        intent.putExtras(extras(System.getProperty("extras", "")));
        System.out.println("starting TransKeyActivity with " + intent.getExtras());
        try {
            ActivityController<TransKeyActivity> controller = Robolectric.buildActivity(TransKeyActivity.class, intent).setup();
            TransKeyActivity activity = controller.get();
            Intent result = shadowOf(activity).getResultIntent();
            System.out.println("result code: " + shadowOf(activity).getResultCode() + ", finishing: " + activity.isFinishing());
            System.out.println("result extras: " + (result == null ? null : result.getExtras()));
        } catch (Throwable stop) {
            printStop(stop);
        }
    }

    static Bundle extras(String spec) {
        Bundle bundle = new Bundle();
        for (String pair : spec.split(",")) {
            int eq = pair.indexOf('=');
            if (eq < 0)
                continue;
            String name = pair.substring(0, eq).trim();
            String value = pair.substring(eq + 1).trim();
            if (value.matches("-?\\d+"))
                bundle.putInt(name, Integer.parseInt(value));
            else if (value.equals("true") || value.equals("false"))
                bundle.putBoolean(name, Boolean.parseBoolean(value));
            else
                bundle.putString(name, value);
        }
        return bundle;
    }

    static void printStop(Throwable stop) {
        System.out.println("stopped by: " + stop);
        for (Throwable cause = stop; cause != null; cause = cause.getCause()) {
            System.out.println("  " + cause);
            int shown = 0;
            for (StackTraceElement frame : cause.getStackTrace()) {
                if (frame.getClassName().startsWith("com.quarira.transkey") && !frame.getClassName().contains(".example.") && shown++ < 3)
                    System.out.println("    at " + frame);
            }
        }
    }
}
