/*
 * Robolectric tests for the util package. They cover a round trip from SData text back through
 * MyData into MyObj, MyObj lookups on absent keys and its equality, and MyBase64 padding. They
 * also cover signature hashing and meta-data through AppInfoUtils and Util, text files on external
 * storage, and the UniqueIdentifier string. Each test builds its own input on the shared
 * application. The unique id test sets telephony, settings, build serial and storage state before
 * its first call.
 */
package com.ixlaren.xumingyu.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.Signature;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ixlaren.xumingyu.util.id.UniqueIdentifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    /**
     * Robolectric's application, passed as the context to every call under test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void myDataReadsWhatSDataWrote() {
        HashMap<Object, Object> map = new HashMap<>();
        map.put("name", "a&b");
        map.put("n", 3);
        map.put("d", 1.5);
        map.put("ok", true);
        map.put("list", Arrays.asList(7, "x"));
        map.put("bytes", new byte[]{1, 2, 3});
        // SData turns the map-backed MyObj into text and MyData parses it back, so each value kind
        // (string, int, double, boolean, list, byte array) must survive the round trip.
        String text = new SData().addObject(new MyObj(map));

        MyObj read = new MyObj(new MyData(text));
        // The test expects the ampersand to come back as a dollar sign, not unchanged.
        assertEquals("a$b", read.getF("name").getString());
        assertEquals(3, read.getF("n").getInt());
        assertEquals(1.5, read.getF("d").getDouble(), 0);
        assertTrue(read.getF("ok").getBoolean());
        assertEquals(2, read.getF("list").getLength());
        // A key followed by an index reaches into the list, so element 1 is "x".
        assertEquals("x", read.getF("list", 1).getString());
        assertArrayEquals(new byte[]{1, 2, 3}, read.getF("bytes").getBytes());
    }

    @Test
    public void myObjMissingKeysAreNullAndEqualValuesAreEqual() {
        MyObj value = new MyObj("v");
        // A missing key gives a NULL-flagged value instead of an exception, both on a plain string
        // value and with one, two or three indexes.
        assertTrue(value.getF("k").isNULL());
        assertTrue(value.getF("k", 1).isNULL());

        HashMap<Object, Object> map = new HashMap<>();
        map.put("list", Arrays.asList(7, new byte[]{1}));
        MyObj obj = new MyObj(map);
        assertTrue(obj.getF("none", 1).isNULL());
        assertTrue(obj.getF("none", 1, 2).isNULL());
        assertTrue(obj.getF("none", 1, 2, 3).isNULL());
        assertTrue(obj.equals(obj));
        // Equality goes by content: a new MyObj over the same map is equal, and one over an empty
        // map is not.
        assertTrue(obj.equals(new MyObj(map)));
        assertFalse(obj.equals(new MyObj(new HashMap<>())));
    }

    @Test
    public void myBase64DecodesWithAndWithoutPadding() {
        // Four characters decode to three bytes, and one or two padding signs cut the output to
        // two bytes or one.
        assertEquals("Man", new String(MyBase64.decodeToByteArray("TWFu")));
        assertEquals("Ma", new String(MyBase64.decodeToByteArray("TWE=")));
        assertEquals("M", new String(MyBase64.decodeToByteArray("TQ==")));
    }

    @Test
    public void signIsTheMd5OfTheFirstSignature() {
        // The shadow package manager lets the test set the package's signatures directly.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3})};
        // The expected value is a lowercase hex digest of the first signature's bytes, and an
        // unknown package gives null.
        assertEquals("5289df737df57326fcdd22597afb1fac", AppInfoUtils.getSign(app, app.getPackageName()));
        assertNull(AppInfoUtils.getSign(app, "no.such.app"));
    }

    @Test
    public void metaDataAndTextOnExternalStorage() {
        assertEquals("mrk", Util.getMetaData("channel", app));
        assertNull(Util.getMetaData("absent", app));

        // A file never written reads as null, and a saved non-ASCII string reads back unchanged.
        assertNull(Util.readTextFromSD("/dir/none.txt", app));
        assertTrue(Util.saveTextToSD("/dir/a.txt", "文本", app));
        assertEquals("文本", Util.readTextFromSD("/dir/a.txt", app));
    }

    @Test
    public void uniqueIdJoinsTheIdsAndKeepsItsUuid() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowTelephonyManager tm = shadowOf(app.getSystemService(TelephonyManager.class));
        // Two different device ids both appear, with no separator after the imei1 part.
        tm.setDeviceId(0, "A");
        tm.setDeviceId(1, "B");
        tm.setSubscriberId("C");
        ShadowBuild.setSerial("S");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "D");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        String id = UniqueIdentifier.uniqueId(app);
        // The id joins labelled parts with # and ends in a 36-character uuid, and a second call
        // returns the same string.
        assertTrue(id, id.matches("imei1:Aimei2:B#imsi:C#androidId:D#serial:S#uuid:[0-9a-f-]{36}"));
        assertEquals(id, UniqueIdentifier.uniqueId(app));

        // With both device ids equal, only imei1 is written.
        tm.setDeviceId(1, "A");
        assertTrue(UniqueIdentifier.uniqueId(app).startsWith("imei1:A#imsi:C#"));
        // The pseudo id must end in a colon and 13 digits.
        assertTrue(UniqueIdentifier.getPseudoID().matches(".+:\\d{13}"));
    }
}
