package com.quarira.transkey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransKeyActivityStateTest {

    // The activity keeps each screen's view state as a TransKeyViewDataParcel while the host goes
    // forward and back between screens: every field it stores must come back.
    @Test
    public void viewStateSurvivesTheParcelRoundTrip() throws Exception {
        KeypadOptions options = new KeypadOptions();
        int n = 0;
        for (Field field : stateFields()) {
            Field option = KeypadOptions.class.getField(field.getName());
            n++;
            if (option.getType() == int.class) option.setInt(options, 100 + n);
            else if (option.getType() == boolean.class) option.setBoolean(options, !option.getBoolean(options));
            else if (option.getType() == String.class) option.set(options, "text" + n);
            else if (option.getType() == byte[].class) option.set(options, new byte[] {1, 2, (byte) n});
            else option.set(options, new StringBuffer[] {new StringBuffer("first"), null});
        }

        TransKeyActivity activity = new TransKeyActivity();
        Method toParcel = TransKeyActivity.class.getDeclaredMethod("dataToParcel", Serializable.class);
        Method toData = TransKeyActivity.class.getDeclaredMethod("parcelToData", TransKeyViewDataParcel.class);
        toParcel.setAccessible(true);
        toData.setAccessible(true);

        Parcel parcel = Parcel.obtain();
        ((TransKeyViewDataParcel) toParcel.invoke(activity, options)).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        KeypadOptions restored = (KeypadOptions) toData.invoke(activity, TransKeyViewDataParcel.CREATOR.createFromParcel(parcel));

        for (Field field : stateFields()) {
            Field option = KeypadOptions.class.getField(field.getName());
            if (option.getType() == byte[].class)
                assertArrayEquals(field.getName(), (byte[]) option.get(options), (byte[]) option.get(restored));
            else if (option.getType() == StringBuffer[].class)
                assertEquals(field.getName(), "first", restored.inputBuffers[0].toString());
            else
                assertEquals(field.getName(), option.get(options), option.get(restored));
        }
    }

    private static Field[] stateFields() {
        return java.util.Arrays.stream(TransKeyViewDataParcel.class.getDeclaredFields())
                .filter(f -> !Modifier.isStatic(f.getModifiers())).toArray(Field[]::new);
    }
}
