/*
 * Drives UpdateManager's version check against the stub server and records each
 * YwSyVersionUpdateListener callback as a short word in heard. One test covers the plain outcomes:
 * up to date, failed check and no network. Another covers the prompt's version, size and text, and
 * cancelling both normal and forced updates. A third pauses and resumes the APK download with a
 * Range request, then restarts when the server's package shrank. The last checks that a patch is
 * fetched only when the installed APK matches what the server holds, and the whole APK otherwise.
 */
package com.eltabex.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.eltabex.net.YwSyVersionUpdateListener;
import com.eltabex.stub.StubServer;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class UpdateTest extends SdkTestBase {

    /**
     * Callbacks in the order they arrived. Tests read entries by index, so each check must add
     * exactly one entry before the next is awaited.
     */
    private final List<String> heard = new ArrayList<String>();

    private final YwSyVersionUpdateListener listener = new YwSyVersionUpdateListener() {
        public void onNetWorkError() { heard.add("network"); }

        public void onCheckVersionFailure() { heard.add("failure"); }

        public void onNotNewVersion() { heard.add("latest"); }

        public void onCancelForceUpdate() { heard.add("cancel force"); }

        public void onCancelNormalUpdate() { heard.add("cancel normal"); }

        public void onForceUpdateLoading() { heard.add("loading force"); }

        public void onNormalUpdateLoading() { heard.add("loading normal"); }
    };

    private void check() {
        // Each call builds a fresh UpdateManager on the game activity with the shell's API site.
        // It checks game 1001, the id the assertions read back from the request.
        new UpdateManager(game, listener, YwSyNetConfig.mApiSite).checkUpdateInfo("1001");
    }

    /**
     * Seeded random bytes: the same n and seed give the same content, and the different seeds (1
     * to 6) give different packages. A download that mixed bytes of two packages therefore fails
     * the byte comparisons.
     */
    private static byte[] bytes(int n, long seed) {
        byte[] b = new byte[n];
        new Random(seed).nextBytes(b);
        return b;
    }

    @Test
    public void checkAnswersLatestFailureOrNoNetwork() throws Exception {
        // With the server offering 1.0.0 the first answer must be latest, while the other tests
        // offer 1.0.1 and above as updates.
        server.updateVersion = "1.0.0";
        server.updateApk = bytes(10, 1);
        check();
        waitFor(() -> !heard.isEmpty());
        assertEquals("latest", heard.get(0));
        StubServer.Received asked = server.on("service/version/get_info").get(0);
        assertEquals("7", asked.params.get("packageHd"));
        assertEquals("1001", asked.params.get("game_id"));
        assertTrue(asked.params.containsKey("packageMd5"));

        // With no version on the server the check must answer failure as the second entry.
        server.updateVersion = null;
        check();
        waitFor(() -> heard.size() == 2);
        assertEquals("failure", heard.get(1));

        // With no active network the answer is read without waiting, so network has to be reported
        // within check() itself.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        check();
        assertEquals("network", heard.get(2));
    }

    /**
     * Collects every Button under v, parent before children and in child order, so indexes 0 and 1
     * follow the layout.
     */
    private static List<Button> buttons(View v, List<Button> out) {
        if (v instanceof Button) out.add((Button) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) buttons(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    /**
     * True when any TextView at or under v contains part; Button extends TextView, so button
     * labels count too.
     */
    private static boolean shows(View v, String part) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(part)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), part)) return true;
        }
        return false;
    }

    @Test
    public void promptShowsVersionSizeAndTextAndCanBePutOff() throws Exception {
        server.updateVersion = "1.0.1";
        server.updateDesc = "修复了登录问题";
        // 300 * 1024 = 307200 bytes must show as (300k), so the prompt gives the size in units of
        // 1024 bytes.
        server.updateApk = bytes(300 * 1024, 2);
        check();
        waitFor(() -> dialogRoot() != null && shows(dialogRoot(), "(300k)"));
        assertTrue(shows(dialogRoot(), "1.0.1"));
        assertTrue(shows(dialogRoot(), "修复了登录问题"));
        // Button 0 puts the normal update off and must answer cancel normal.
        buttons(dialogRoot(), new ArrayList<Button>()).get(0).performClick();
        assertEquals("cancel normal", heard.get(0));

        server.updateForce = true;
        check();
        // Requiring the root to be attached keeps the click off a prompt that is no longer
        // showing.
        waitFor(() -> shows(dialogRoot(), "(300k)") && dialogRoot().isAttachedToWindow());
        buttons(dialogRoot(), new ArrayList<Button>()).get(0).performClick();
        assertEquals("cancel force", heard.get(1));
    }

    /**
     * Drains the activities the application started and returns the first ACTION_VIEW intent.
     * Other intents it passes are consumed, and null means none was found.
     */
    private Intent install() {
        Intent started;
        while ((started = shadowOf(game.getApplication()).getNextStartedActivity()) != null) {
            if (Intent.ACTION_VIEW.equals(started.getAction())) return started;
        }
        return null;
    }

    @Test
    public void downloadPausesResumesAndInstalls() throws Exception {
        server.updateVersion = "1.0.2";
        // 400 * 1024 = 409600 bytes, the number that must end the resumed Range header. The 40 ms
        // per chunk is slow enough to pause mid-way.
        server.updateApk = bytes(400 * 1024, 3);
        server.downloadChunkDelayMs = 40;
        check();
        waitFor(() -> dialogRoot() != null && shows(dialogRoot(), "1.0.2"));
        Button update = buttons(dialogRoot(), new ArrayList<Button>()).get(1);
        // The same button starts, pauses and resumes the download; starting it must answer loading
        // normal.
        update.performClick();
        assertEquals("loading normal", heard.get(0));
        // Waiting for stored progress of at least 20 ensures part of the file is saved before the
        // pause click.
        waitFor(() -> game.getSharedPreferences("download_for_update", 0).getInt("last_progress", 0) >= 20);
        update.performClick();
        settle();
        int paused = game.getSharedPreferences("download_for_update", 0).getInt("last_progress", 0);
        // Progress strictly between 0 and 100 proves the download stopped part-way.
        assertTrue(paused > 0 && paused < 100);

        server.downloadChunkDelayMs = 0;
        update.performClick();
        // install() consumes the intent it finds here, so the file is then located through
        // name_apk in the preferences.
        waitFor(() -> install() != null || shows(dialogRoot(), "100%"));
        List<StubServer.Received> gets = server.on("update/1.0.2.apk");
        String lastRange = gets.get(gets.size() - 1).headers.get("range");
        // The resumed request must start at a non-zero offset, for example bytes=204800-409600 if
        // half had been saved.
        assertTrue("resumed with a range: " + lastRange, lastRange.matches("bytes=[1-9]\\d*-409600"));
        waitFor(() -> new File(game.getSharedPreferences("download_for_update", 0).getString("name_apk", "")).exists());
        File apk = new File(game.getSharedPreferences("download_for_update", 0).getString("name_apk", ""));
        // The finished file must equal the served package byte for byte, so the saved part and the
        // resumed part joined in order.
        assertArrayEquals(server.updateApk, Files.readAllBytes(apk.toPath()));

        // Paused again, then the server puts a smaller package under the same address: the longer
        // temp file is started afresh.
        server.updateVersion = "1.0.5";
        server.updateApk = bytes(400 * 1024, 4);
        server.downloadChunkDelayMs = 40;
        check();
        waitFor(() -> dialogRoot() != null && shows(dialogRoot(), "1.0.5"));
        Button again = buttons(dialogRoot(), new ArrayList<Button>()).get(1);
        again.performClick();
        waitFor(() -> game.getSharedPreferences("download_for_update", 0).getInt("last_progress", 0) >= 20);
        again.performClick();
        settle();
        // Swapped while paused: 50 * 1024 = 51200 bytes, less than the part saved at 20% or more
        // of 409600. The installed file must equal this new package whole.
        server.updateApk = bytes(50 * 1024, 6);
        server.downloadChunkDelayMs = 0;
        again.performClick();
        final Intent[] seen = new Intent[1];
        // The intent is captured inside the wait because install() removes it from the started
        // list.
        waitFor(() -> (seen[0] = install()) != null);
        assertArrayEquals(server.updateApk, Files.readAllBytes(new File(seen[0].getData().getPath()).toPath()));
    }

    @Test
    public void patchIsAppliedToTheInstalledApkAndAnotherBuildGetsTheWholeApk() throws Exception {
        // next keeps the first half of the app's own installed APK and replaces the rest with
        // random bytes 5000 longer. For example, old of 1,000,000 bytes gives keep 500,000 and
        // next of 1,005,000, so a patch has shared bytes to reuse.
        byte[] old = Files.readAllBytes(new File(game.getApplicationInfo().sourceDir).toPath());
        int keep = old.length / 2;
        byte[] next = new byte[old.length + 5000];
        System.arraycopy(old, 0, next, 0, keep);
        System.arraycopy(bytes(next.length - keep, 5), 0, next, keep, next.length - keep);
        byte[] otherBuild = old.clone();
        // One flipped bit inside the kept half makes otherBuild a different package of the same
        // size.
        otherBuild[keep - 1] ^= 1;
        server.updateApk = next;
        for (String version : new String[]{"1.0.3", "1.0.4"}) {
            boolean installedBuild = version.equals("1.0.4");
            // For 1.0.4 the server holds the APK that is really installed, so only the .patch may
            // be fetched. For 1.0.3 it holds otherBuild, so only the whole .apk may be fetched;
            // both ways the result must be next.
            server.installedApk = installedBuild ? old : otherBuild;
            server.updateVersion = version;
            check();
            waitFor(() -> dialogRoot() != null && shows(dialogRoot(), version));
            buttons(dialogRoot(), new ArrayList<Button>()).get(1).performClick();
            final Intent[] seen = new Intent[1];
            waitFor(() -> (seen[0] = install()) != null);
            assertEquals("application/vnd.android.package-archive", seen[0].getType());
            assertEquals(installedBuild, !server.on("update/" + version + ".patch").isEmpty());
            assertEquals(!installedBuild, !server.on("update/" + version + ".apk").isEmpty());
            assertArrayEquals(next, Files.readAllBytes(new File(seen[0].getData().getPath()).toPath()));
        }
    }
}
