package com.quarira.transkey.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quarira.transkey.ITransKeyActionListener;
import com.quarira.transkey.ITransKeyActionListenerEx;
import com.quarira.transkey.TransKeyActivity;
import com.quarira.transkey.QuickAction;
import com.quarira.transkey.TransKeyDialog;
import com.quarira.transkey.TransKeyPopOver;
import com.quarira.transkey.TransKeyWebCtrl;
import com.quarira.transkey.pattern.TransKeyPatternActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * A host app for trying the library by hand; it is kept out of the default test run.
 *   mvn -q test -Dtest=ExampleHost -Dextras="mTK_keypadType=4,mTK_maxLength=6" [-Dexample=dialog|popover|inline|pattern]
 * It starts TransKeyActivity (or, with -Dexample=dialog, popover or inline, opens a TransKeyDialog
 * or a TransKeyPopOver over an activity, or puts a TransKeyWebCtrl into its layout; with
 * -Dexample=pattern it starts TransKeyPatternActivity and draws a pattern on it) and prints what
 * comes back, or what stopped it.
 * Each extra is name=value: whole numbers go in as ints, true/false as booleans, the rest as strings.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() {
        Activity host = Robolectric.setupActivity(Activity.class);
        Intent intent = new Intent(host, TransKeyActivity.class);
        intent.putExtras(extras(System.getProperty("extras", "")));
        String example = System.getProperty("example", "activity");
        System.out.println("starting the " + example + " with " + intent.getExtras());
        try {
            if (example.equals("dialog"))
                dialog(host, intent);
            else if (example.equals("popover"))
                popover(host, intent);
            else if (example.equals("inline"))
                inline(host, intent);
            else if (example.equals("pattern"))
                pattern(intent.setClass(host, TransKeyPatternActivity.class));
            else
                activity(intent);
        } catch (Throwable stop) {
            printStop(stop);
        }
    }

    static void activity(Intent intent) {
        ActivityController<TransKeyActivity> controller = Robolectric.buildActivity(TransKeyActivity.class, intent).setup();
        TransKeyActivity activity = controller.get();
        Intent result = shadowOf(activity).getResultIntent();
        System.out.println("result code: " + shadowOf(activity).getResultCode() + ", finishing: " + activity.isFinishing());
        System.out.println("result extras: " + (result == null ? null : result.getExtras()));
    }

    static void dialog(Activity host, Intent intent) {
        TransKeyDialog dialog = new TransKeyDialog(host);
        dialog.setTransKeyListener(new Printer());
        dialog.setTransKeyListenerEx(new Printer());
        dialog.setTransKeyDialogListener((shown, view) -> System.out.println("dialog view: " + view));
        dialog.init(intent);
        dialog.showKeypad(intent.getIntExtra("mTK_keypadType", 5), 0);
        System.out.println("dialog showing: " + dialog.isShowing());
    }

    static void popover(Activity host, Intent intent) {
        LinearLayout screen = new LinearLayout(host);
        EditText field = new EditText(host);
        HorizontalScrollView scroll = new HorizontalScrollView(host);
        LinearLayout dots = new LinearLayout(host);
        ImageButton clear = new ImageButton(host);
        scroll.addView(dots);
        screen.addView(field);
        screen.addView(scroll);
        screen.addView(clear);
        host.setContentView(screen);

        TransKeyPopOver popover = new TransKeyPopOver(host);
        popover.setTransKeyListener(new Printer());
        popover.setTransKeyListenerEx(new Printer());
        popover.init(intent, field, scroll, dots, clear);
        popover.showKeypad(intent.getIntExtra("mTK_keypadType", 5), 0, field, QuickAction.ANCHOR_IN_WINDOW, QuickAction.ANIM_AUTO, true);
        System.out.println("popover showing: " + popover.isShowKeypad());
    }

    static void inline(Activity host, Intent intent) {
        LinearLayout screen = new LinearLayout(host);
        FrameLayout keypadFrame = new FrameLayout(host);
        RelativeLayout buttons = new RelativeLayout(host);
        screen.addView(keypadFrame);
        screen.addView(buttons);
        host.setContentView(screen);

        TransKeyWebCtrl inline = new TransKeyWebCtrl(host);
        inline.setTransKeyListener(new Printer());
        inline.setTransKeyListenerEx(new Printer());
        inline.init(intent, keypadFrame, buttons);
        inline.showKeypad(intent.getIntExtra("mTK_keypadType", 5));
        System.out.println("cipher data: " + inline.getCipherData() + ", ex: " + inline.getCipherDataEx()
                + ", with padding: " + inline.getCipherDataExWithPadding() + ", length: " + inline.getInputLength());
    }

    // draws an L over the grid: down the left column, then along the bottom row
    static void pattern(Intent intent) {
        TransKeyPatternActivity activity = Robolectric.buildActivity(TransKeyPatternActivity.class, intent).setup().get();
        View grid = activity.patternView;
        float cell = grid.getWidth() / 3f;
        float[][] stroke = {{0.5f, 0.5f}, {0.5f, 1.5f}, {0.5f, 2.5f}, {1.5f, 2.5f}, {2.5f, 2.5f}};
        for (int i = 0; i < stroke.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            grid.dispatchTouchEvent(MotionEvent.obtain(0, i, action, stroke[i][0] * cell, stroke[i][1] * cell, 0));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(0, stroke.length, MotionEvent.ACTION_UP, 2.5f * cell, 2.5f * cell, 0));
        Intent result = shadowOf(activity).getResultIntent();
        System.out.println("result code: " + shadowOf(activity).getResultCode() + ", finishing: " + activity.isFinishing());
        System.out.println("result extras: " + (result == null ? null : result.getExtras()));
    }

    /** Prints what the keypads hand to the host's listeners. */
    static class Printer implements ITransKeyActionListener, ITransKeyActionListenerEx {
        public void done(Intent data) {
            System.out.println("done: " + data.getExtras());
        }

        public void cancel(Intent data) {
            System.out.println("cancel: " + data.getExtras());
        }

        public void input(int type) {
            System.out.println("input: " + type);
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
