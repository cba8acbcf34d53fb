/*
 * Checks how weapon intensity data applied to the client is staged, committed, saved and read back
 * from the per-game weapon file. Each test starts from a file holding one weapon, id 1, whose
 * intensity is DEFAULT, and a client already switched to that game. reloaded() resets the
 * singletons and builds a new client that reads only from disk, so what it returns shows what
 * saveConfig actually wrote.
 */
package com.ixvivel.game.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvivel.game.Singletons;
import com.ixvivel.game.util.AppStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class WeaponDetectorClientTest {

    private static final String GAME = "com.example.shooter";
    /**
     * Intensity in the weapon file before any change; tests where data is refused or expires
     * expect to get exactly this back.
     */
    private static final String DEFAULT = "[[[[10,20]]]]";
    private WeaponDetectorClient client;

    @Before
    public void setUp() throws IOException {
        Singletons.reset();
        AppStorage.getInstance().context = RuntimeEnvironment.getApplication();
        File dir = AppStorage.getInstance().getFile("weapon");
        dir.mkdirs();
        // Written before getInstance and onGameChanged so the weapon exists when the client
        // switches to the game.
        try (FileWriter out = new FileWriter(new File(dir, GAME + ".json"))) {
            out.write("{\"weapons\":[{\"id\":1,\"name\":\"AR\",\"intensity\":\"" + DEFAULT + "\"}]}");
        }
        client = WeaponDetectorClient.getInstance();
        client.onGameChanged(GAME, true, false);
    }

    /**
     * One Data entry for weapon 1, the only weapon in the file, carrying the given intensity
     * string.
     */
    private static WeaponDetectorClient.Intensity.Data[] entry(String intensity) {
        WeaponDetectorClient.Intensity.Data data = new WeaponDetectorClient.Intensity.Data();
        data.id = 1;
        data.intensity = intensity;
        return new WeaponDetectorClient.Intensity.Data[]{data};
    }

    /** The game's config as the next start of the app reads it. */
    private WeaponDetectorClient reloaded() {
        Singletons.reset();
        AppStorage.getInstance().context = RuntimeEnvironment.getApplication();
        WeaponDetectorClient fresh = WeaponDetectorClient.getInstance();
        fresh.onGameChanged(GAME, true, false);
        return fresh;
    }

    @Test
    public void anAppliedIntensityIsScaledSavedAndReadBack() {
        // With factor 2f, [[[[3,5]]]] becomes 3×2=6 and 5×2=10. Accepted data is only staged, so
        // the weapon still shows DEFAULT until commitIntensity runs.
        assertTrue(client.applyIntensityData(entry("[[[[3,5]]]]"), null, true, false, false, false, 2f, false, null, 0));
        assertEquals(DEFAULT, client.getWeaponInfo(1).intensity);
        client.commitIntensity();
        client.saveConfig();
        // Read through a new client, so the doubled values must have reached the file.
        assertEquals("[[[[6,10]]]]", reloaded().getWeaponInfo(1).intensity);
    }

    @Test
    public void expiredOrLockedToAnAbsentDeviceIsRefused() {
        // Expiry is in seconds since the epoch, so sixty seconds ago is already past.
        long past = System.currentTimeMillis() / 1000 - 60;
        assertFalse(client.applyIntensityData(entry("[[[[1]]]]"), null, true, false, false, false, 1f, false, null, past));
        // Locked to an address with no expiry (0), and refused because no device at that address
        // is connected here.
        assertFalse(client.applyIntensityData(entry("[[[[1]]]]"), null, true, false, false, false, 1f, true, "AA:BB:CC:DD:EE:FF", 0));
        // Committing after two refusals must leave the weapon unchanged.
        client.commitIntensity();
        assertEquals(DEFAULT, client.getWeaponInfo(1).intensity);
    }

    @Test
    public void anExpiredConfigFallsBackToTheDefaultsAndLosesItsLock() {
        // One second ahead, so the data is still valid when it is applied.
        long soon = System.currentTimeMillis() / 1000 + 1;
        assertTrue(client.applyIntensityData(entry("[[[[1]]]]"), null, true, false, false, false, 1f, true, null, soon));
        client.commitIntensity();
        assertTrue(client.config.locked);
        // soon − 2 is now − 1, which puts the expiry in the past before saving without the test
        // having to wait.
        client.config.expiry = soon - 2;
        client.saveConfig();
        WeaponDetectorClient fresh = reloaded();
        // The reloaded client ignores the expired intensity and also drops the lock.
        assertEquals(DEFAULT, fresh.getWeaponInfo(1).intensity);
        assertFalse(fresh.config.locked);
    }
}
