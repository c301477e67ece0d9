/*
 * Exercises device services the runtime offers a script project: NFC reads and writes driven by a
 * .mnfc profile, the key chain helper's passphrase encryption, and add-on package discovery. Every
 * test first brings up the agent: storage is reported mounted, the app's storage callback runs,
 * and the background service is created with the main looper idled. After that, engine variables
 * read through StandInEngine reflect what the services wrote. NFC tests write a profile file,
 * enable NFC hardware, and then drive NfcService with hand-built tag intents instead of a real
 * adapter.
 */
package com.evdazo.android.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.evdazo.MclEngineProxy;
import com.evdazo.StandInEngine;
import com.evdazo.android.MclAppContext;
import com.evdazo.android.agent.BackgroundEngineApp;
import com.evdazo.android.agent.BackgroundEngineService;
import com.evdazo.android.commons.addon.util.AddonPackage;
import com.evdazo.android.common.util.nfc.NfcResultListener;
import com.evdazo.android.common.util.nfc.NfcService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Every test depends on start() having run, because NFC variables and profile paths resolve
 * through the engine that the service brings up.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceServicesTest {

    /** A script project's screen, as the runtime's activities are: an Activity with its project context. */
    public static class ProjectScreen extends Activity implements MclAppContext {
        /**
         * Each screen begins with a project named "demo"; the setter swaps the whole context.
         */
        private MclProjectContext projectContext = new MclProjectContext("demo", false);

        @Override
        public MclProjectContext getMclProjectContext() {
            return projectContext;
        }

        @Override
        public void setMclProjectContext(MclProjectContext mclProjectContext) {
            projectContext = mclProjectContext;
        }
    }

    private Application app;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ((BackgroundEngineApp) app).callbackSdCardReady();
        Robolectric.buildService(BackgroundEngineService.class).create();
        // Gives the service's posted start-up work up to one second of looper time to finish
        // before a test begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A project screen on a device with NFC, whose project has the NFC profile PALLETS. */
    private ProjectScreen nfcScreen() throws Exception {
        File profile = new File(MclEngineProxy.GetFileLocation("<RES>/profile/pallets.mnfc"));
        profile.getParentFile().mkdirs();
        Files.write(profile.toPath(), "*** pallet labels\r\n[FILTER]\r\nMime=text/plain\r\nTech=android.nfc.tech.Ndef\r\n"
                .getBytes(StandardCharsets.UTF_8));
        // Both the adapter shadow and the package manager feature are set, so NFC counts as
        // present whichever one is checked.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        return Robolectric.buildActivity(ProjectScreen.class).setup().get();
    }

    private static Tag palletTag() {
        // The id bytes 04 A2 3C 11 come back as the NFC_UID hex string "04A23C11", and the two
        // techs as NFC_TECHLIST "NfcA,Ndef". There is one empty extras Bundle per tech.
        return Tag.createMockTag(new byte[]{4, (byte) 0xA2, 0x3C, 0x11}, new int[]{TagTechnology.NFC_A, TagTechnology.NDEF},
                new Bundle[]{new Bundle(), new Bundle()}, 0L);
    }

    @Test
    public void nfcTagIsReadPerTheProfileAndShowsInTheNfcVariables() throws Exception {
        ProjectScreen screen = nfcScreen();
        NfcService nfc = new NfcService(screen);
        AtomicReference<Tag> read = new AtomicReference<>();
        nfc.registerListener(new NfcResultListener() {
            @Override
            public void onNfcTagRead(Tag tag) {
                read.set(tag);
            }

            @Override
            public void onNfcTagWritten(int code, String description) {
            }
        }, NfcService.ReadLevel.SCREEN);

        // A read at SCREEN level turns on foreground dispatch for this activity, using the
        // profile's filters. The idle lets that posted enable run before the adapter is inspected.
        nfc.read(screen, "PALLETS");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowNfcAdapter adapter = shadowOf(NfcAdapter.getDefaultAdapter(screen));
        assertSame(screen, adapter.getEnabledActivity());
        assertEquals("text/plain", adapter.getFilters()[0].getDataType(0));
        assertArrayEquals(new String[]{"android.nfc.tech.Ndef"}, adapter.getTechLists()[0]);

        Tag tag = palletTag();
        NdefMessage message = new NdefMessage(NdefRecord.createTextRecord("en", "Pallet 42"));
        nfc.onNewNfcIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{message}));

        assertSame(tag, read.get());
        assertEquals("Y", StandInEngine.var("NFC_ENABLED"));
        assertEquals("04A23C11", StandInEngine.var("NFC_UID"));
        assertEquals("NfcA,Ndef", StandInEngine.var("NFC_TECHLIST"));
        assertEquals("T", StandInEngine.var("NFC_NDEF_TYPE"));
        assertEquals("Pallet 42", StandInEngine.var("NFC_NDEF_PAYLOAD"));
        assertEquals("1", StandInEngine.var("NFC_NDEF_REC_NBR"));
    }

    @Test
    public void writeArmedWithoutRecordsReportsAFailedWrite() throws Exception {
        ProjectScreen screen = nfcScreen();
        NfcService nfc = new NfcService(screen);
        AtomicReference<String> written = new AtomicReference<>();
        nfc.registerListener(new NfcResultListener() {
            @Override
            public void onNfcTagRead(Tag tag) {
            }

            @Override
            public void onNfcTagWritten(int code, String description) {
                written.set(description);
            }
        }, NfcService.ReadLevel.SYNCHRONOUS);

        nfc.write(screen, "PALLETS", false, "");
        shadowOf(Looper.getMainLooper()).idle();
        nfc.onNewNfcIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, palletTag()));

        assertEquals("Tag write failed", written.get());
    }

    /** The engine calls the key chain helper by name, as JNI does: package access is no bar to it. */
    @Test
    public void keyChainEncryptThenDecryptGivesTheInputAndAWrongPassphraseFails() throws Exception {
        // The helper is loaded and opened by reflection because its constructor and methods are
        // not public. setAccessible lifts that restriction.
        Class<?> helper = Class.forName("com.evdazo.MclKeyChainHelper");
        Constructor<?> create = helper.getDeclaredConstructor(byte[].class);
        create.setAccessible(true);
        Method encrypt = helper.getDeclaredMethod("Encrypt", byte[].class);
        Method decrypt = helper.getDeclaredMethod("Decrypt", byte[].class);
        encrypt.setAccessible(true);
        decrypt.setAccessible(true);
        // Two helpers over the same plaintext differ only in passphrase, so the test can show that
        // the wrong one cannot recover the key chain.
        Object right = create.newInstance((Object) "s3cret".getBytes(StandardCharsets.UTF_8));
        Object wrong = create.newInstance((Object) "guess".getBytes(StandardCharsets.UTF_8));
        byte[] keyChain = "[HTTP]\r\nuser=ops\r\npassword=Pa55\r\n".getBytes(StandardCharsets.UTF_8);

        byte[] sealed = (byte[]) encrypt.invoke(right, (Object) keyChain);
        // Sealed output begins with the four ASCII bytes "PBES"; the bytes after them must not
        // equal the plaintext.
        assertEquals("PBES", new String(sealed, 0, 4, StandardCharsets.US_ASCII));
        assertFalse(Arrays.equals(keyChain, Arrays.copyOfRange(sealed, 4, sealed.length)));
        assertArrayEquals(keyChain, (byte[]) decrypt.invoke(right, (Object) sealed));
        byte[] opened = (byte[]) decrypt.invoke(wrong, (Object) sealed);
        // A wrong passphrase passes whether Decrypt returns null or returns bytes other than the
        // key chain.
        assertFalse(opened != null && Arrays.equals(keyChain, opened));
    }

    @Test
    public void addOnPackagesInstalledOnTheDeviceAreFoundWithTheirFunctions() {
        install("com.evdazo.android.addon.zebrarfidscanner", "2.1");
        install("com.evdazo.android.addon.zebrarfidscanner.rfd8500", "1.0.4");
        install("com.example.notanaddon", "1.0");

        // Of the three packages installed above, only the two under com.evdazo.android.addon count
        // as add-ons.
        List<AddonPackage> addons = AbstractAppManager.getManager().getInstalledAddons(app);

        assertEquals(2, addons.size());
        // The list order is not asserted, so the reader is picked by its short name "rfd8500".
        AddonPackage reader = addons.get(0).getShortName().equals("rfd8500") ? addons.get(0) : addons.get(1);
        assertEquals(Arrays.asList("rfid", "scanner"), reader.getFunctions());
        assertEquals("com.evdazo.android.addon.zebrarfidscanner.rfd8500", reader.getPackageName());
        assertEquals("1.0.4", reader.getVersionName());
    }

    private void install(String packageName, String version) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = version;
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
