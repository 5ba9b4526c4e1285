/*
 * Tests the signature screen for the signed-in doctor 101: it loads the stored picture into a
 * SignaturePad, lets it be reset and redrawn, and uploads a new one. start swaps the app's
 * Retrofit instance for one that posts callbacks to the main looper; draw feeds a stroke of touch
 * events; stored reads the file name the backend holds. The tests cover replacing the picture and
 * a blank pad that cannot be saved. They also cover saves that fail offline, on a 500 reply and
 * with the backend stopped, each leaving the old file stored and the screen open.
 */
package com.elrivia.chatadoc.navDrawer;

import static com.elrivia.chatadoc.Screens.waitFor;
import static com.elrivia.chatadoc.Screens.waitForToast;
import static com.elrivia.chatadoc.Screens.waitWithClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.elrivia.chatadoc.Screens;
import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.retrofit.NetworkClient;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import retrofit2.Retrofit;

@RunWith(RobolectricTestRunner.class)
public class SignatureActivityTest {
    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = Backend.restart();
        Screens.signIn();
        // On a device Retrofit hands its callbacks to the main thread; on the JVM it keeps them on
        // OkHttp's thread, where the screen's toasts cannot run. The app's own client is kept.
        Field field = NetworkClient.class.getDeclaredField("retrofit");
        // The field is static, as the null target in set shows, and private, so reflection must
        // open it first.
        field.setAccessible(true);
        // newBuilder keeps the app's base URL, converters and HTTP client; only the callback
        // executor changes.
        Retrofit app = NetworkClient.getRetrofitClient(RuntimeEnvironment.getApplication(), "");
        Handler main = new Handler(Looper.getMainLooper());
        field.set(null, app.newBuilder().callbackExecutor(main::post).build());
    }

    private static void draw(SignaturePad pad) {
        // All events share one down time, and event times step by 30 ms so the pad sees a moving
        // stroke across three points.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, 120, 30, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 120, 30, 0));
    }

    private String stored() {
        // Reads under the backend's monitor, the same lock the blank-pad test takes when writing
        // hcpSignatures.
        synchronized (backend) {
            return backend.data.getAsJsonObject("hcpSignatures").get("101").getAsString();
        }
    }

    @Test
    public void theStoredSignatureLoadsAndANewOneReplacesIt() {
        SignatureActivity screen = Robolectric.buildActivity(SignatureActivity.class).setup().get();
        SignaturePad pad = screen.findViewById(R.id.signature_pad);
        // The stored picture loads asynchronously; the pad turns non-empty once it is drawn in,
        // and save is then enabled.
        waitWithClock(() -> !pad.isEmpty());
        assertTrue(screen.findViewById(R.id.tv_updatesign).isEnabled());

        screen.findViewById(R.id.tv_resetsign).performClick();
        draw(pad);
        screen.findViewById(R.id.tv_updatesign).performClick();
        waitForToast("successfully updated");
        assertTrue(screen.isFinishing());
        String name = stored();
        // The upload is stored under a new file name, which the media map must hold under the
        // hcpSignature prefix.
        assertNotEquals("sign_101.png", name);
        assertTrue(backend.media.containsKey("hcpSignature/" + name));

        // The next visit can only show the new picture: the old one is gone from the server and
        // from Picasso's memory.
        backend.media.remove("hcpSignature/sign_101.png");
        Picasso.with(screen).invalidate("https://clinic-portal.example/MediaUploads/hcpSignature/sign_101.png");
        SignatureActivity again = Robolectric.buildActivity(SignatureActivity.class).setup().get();
        SignaturePad padAgain = again.findViewById(R.id.signature_pad);
        waitWithClock(() -> !padAgain.isEmpty());
    }

    @Test
    public void aBlankPadCannotBeSaved() {
        synchronized (backend) {
            // An empty stored name leaves nothing to load, so the pad stays blank.
            backend.data.getAsJsonObject("hcpSignatures").addProperty("101", "");
        }
        SignatureActivity screen = Robolectric.buildActivity(SignatureActivity.class).setup().get();
        SignaturePad pad = screen.findViewById(R.id.signature_pad);
        // Waits for the loading dialog to close, the sign that the empty lookup has finished.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.findViewById(R.id.tv_updatesign).isEnabled());
        assertFalse(screen.findViewById(R.id.tv_resetsign).isEnabled());

        draw(pad);
        assertTrue(screen.findViewById(R.id.tv_updatesign).isEnabled());
        screen.findViewById(R.id.tv_resetsign).performClick();
        assertTrue(pad.isEmpty());
        assertFalse(screen.findViewById(R.id.tv_updatesign).isEnabled());
        assertFalse(screen.findViewById(R.id.tv_resetsign).isEnabled());
    }

    /** Taps save and waits for the failure to be told; the screen is not left behind a progress dialog. */
    private static void saveFails(SignatureActivity screen, BooleanSupplier told) {
        waitWithClock(() -> screen.findViewById(R.id.tv_updatesign).isEnabled());
        screen.findViewById(R.id.tv_updatesign).performClick();
        waitFor(told);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only a ProgressDialog still showing fails the check; dismissed ones stay in the
            // shown list.
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aFailedSaveIsToldAndLeavesTheScreenUsable() {
        SignatureActivity screen = Robolectric.buildActivity(SignatureActivity.class).setup().get();
        SignaturePad pad = screen.findViewById(R.id.signature_pad);
        waitWithClock(() -> !pad.isEmpty());
        ConnectivityManager network = screen.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network the screen must report that there is no internet instead of
        // uploading.
        shadowOf(network).setActiveNetworkInfo(null);
        saveFails(screen, () -> "No internet connection".equals(ShadowToast.getTextOfLatestToast()));

        // Restores the saved network so the next failure comes from the 500 reply.
        shadowOf(network).setActiveNetworkInfo(online);
        backend.route("/mobilehcp/uploadHcpSignature", call -> Backend.Reply.status(500, "down"));
        // The progress dialog is an AlertDialog too; the message comes after it.
        BooleanSupplier message = () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        saveFails(screen, message);

        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // With the backend stopped the upload fails at the connection rather than with an HTTP
        // status.
        Backend.stop();
        saveFails(screen, message);
        // None of the three failed saves changed the stored file name.
        assertEquals("sign_101.png", stored());
    }
}
