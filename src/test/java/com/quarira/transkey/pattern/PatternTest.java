package com.quarira.transkey.pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.quarira.transkey.pattern.zhanghai.PatternCell;
import com.quarira.transkey.pattern.zhanghai.PatternCodec;
import com.quarira.transkey.pattern.zhanghai.PatternView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PatternTest {

    /** Keeps what the pattern view tells its listener, one word an event. */
    static class Events implements PatternEventListener {
        final List<String> seen = new ArrayList<String>();
        List<PatternCell> detected;

        public void onPatternStart() { seen.add("start"); }
        public void onPatternCleared() { seen.add("cleared"); }
        public void onPatternCellAdded(List<PatternCell> pattern) { seen.add("cell"); }
        public void onPatternDetected(List<PatternCell> pattern) { seen.add("detected"); detected = pattern; }
    }

    // a 300 x 300 grid: the dots stand at 50, 150 and 250 on each axis
    private static PatternView grid(Events events) {
        PatternView view = new PatternView(Robolectric.setupActivity(Activity.class), null, 0);
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        view.setOnPatternListener(events);
        return view;
    }

    private static void touch(View view, int action, float x, float y) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static List<Integer> indices(List<PatternCell> cells) {
        List<Integer> out = new ArrayList<Integer>();
        for (PatternCell cell : cells)
            out.add(cell.index);
        return out;
    }

    @Test
    public void aStrokeTakesTheCellsItPassesAndTheOnesItJumpsOver() {
        Events events = new Events();
        PatternView view = grid(events);
        touch(view, MotionEvent.ACTION_DOWN, 50, 50);
        touch(view, MotionEvent.ACTION_MOVE, 250, 50);
        touch(view, MotionEvent.ACTION_MOVE, 250, 250);
        touch(view, MotionEvent.ACTION_UP, 250, 250);

        assertEquals(Arrays.asList(0, 1, 2, 5, 8), indices(events.detected));
        assertEquals(Arrays.asList("start", "cell", "cell", "cell", "cell", "cell", "detected"), events.seen);
    }

    @Test
    public void touchesBetweenTheDotsOrWhileInputIsOffAddNothing() {
        Events events = new Events();
        PatternView view = grid(events);
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_UP, 100, 100);
        assertTrue(events.seen.isEmpty());

        view.setInputEnabled(false);
        touch(view, MotionEvent.ACTION_DOWN, 50, 50);
        touch(view, MotionEvent.ACTION_UP, 50, 50);
        assertTrue(events.seen.isEmpty());
    }

    @Test
    public void patternCodecWritesOneByteACellAndReadsItBack() {
        List<PatternCell> cells = Arrays.asList(PatternCell.create(0, 0), PatternCell.create(0, 1),
                PatternCell.create(0, 2), PatternCell.create(1, 1));
        String encoded = PatternCodec.encodeCells(cells);
        assertEquals("AAECBA==", encoded);
        assertEquals(indices(cells), indices(PatternCodec.decodeCells(encoded)));
    }
}
