/*
 * Robolectric tests of the doctor profile screen and its edit screen against the in-process
 * Backend. Each test restarts the backend with its fixture data, signs in and opens the profile
 * from the Options screen. It then checks either the fields shown or what DoctorProfileEdit saves,
 * which lands both in the backend's hcps record and in AppPreferences. The picture test registers
 * MediaStoreProvider so the app's gallery and crop flow can write and read images on the JVM.
 */
package com.elrivia.chatadoc;

import static com.elrivia.chatadoc.Screens.text;
import static com.elrivia.chatadoc.Screens.type;
import static com.elrivia.chatadoc.Screens.waitFor;
import static com.elrivia.chatadoc.bottomview.OptionActivityTest.next;
import static com.elrivia.chatadoc.Screens.signIn;
import static com.elrivia.chatadoc.bottomview.OptionActivityTest.waitForPicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;

import com.elrivia.chatadoc.bottomview.OptionActivity;
import com.elrivia.chatadoc.structure.HCPDTO;
import com.elrivia.chatadoc.utils.AppPreferences;
import com.google.gson.JsonObject;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class DoctorProfileTest {
    private Backend backend;
    private JsonObject hcp;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.restart();
        // The first fixture HCP is the backend's live record, so later asserts on hcp see what the
        // server stored from a save.
        hcp = backend.data.getAsJsonArray("hcps").get(0).getAsJsonObject();
        signIn();
    }

    /** Opens the profile from the Options screen and waits for GetHcpInformation. */
    private DoctorProfile openProfile() {
        OptionActivity options = Robolectric.buildActivity(OptionActivity.class).setup().get();
        options.findViewById(R.id.profile).performClick();
        DoctorProfile profile = next(options, DoctorProfile.class);
        // The name field fills only after the GetHcpInformation reply is bound, so an empty name
        // means the fetch is still running.
        waitFor(() -> text(profile, R.id.textHCPName).length() > 0);
        return profile;
    }

    @Test
    public void profileShowsTheServersFields() throws Exception {
        DoctorProfile profile = openProfile();
        assertEquals("Elena Rivera", text(profile, R.id.textHCPName));
        assertEquals("Family Medicine", text(profile, R.id.textHCPSpeciality));
        assertEquals("50 $", text(profile, R.id.fee));
        assertEquals("30", text(profile, R.id.minute));
        assertEquals("10001", text(profile, R.id.pincode));
        assertEquals(4.5f, ((RatingBar) profile.findViewById(R.id.ratingHCP)).getRating(), 0.01);
        waitForPicture(profile.findViewById(R.id.ivHCPPic), backend.media.get("UserUpload/hcp_501.png"));
    }

    @Test
    public void editNeedsTheFetchedProfileAndTheNameNeedsNoReviews() {
        backend.route("/mobilehcp/GetHcpInformation", call -> Backend.Reply.status(500, "down"));
        DoctorProfile failed = Robolectric.buildActivity(DoctorProfile.class).setup().get();
        // With the fetch failing there is no profile to hand over, so the edit button must start
        // nothing.
        failed.findViewById(R.id.updateprofile).performClick();
        assertNull(shadowOf(failed).peekNextStartedActivity());

        JsonObject data = new JsonObject();
        // Every field is set to its own key, so the name must read "first_name last_name".
        // Reaching that text shows the reply was bound even though the rating is an empty string.
        for (String key : ("id user_id first_name last_name image regId rexId country email pincode phone address state city gender"
                + " degree npi_no description designation hcp_type_id speciality appointment_fee appointment_minute experience").split(" ")) {
            data.addProperty(key, key);
        }
        data.addProperty("rating", "");
        backend.route("/mobilehcp/GetHcpInformation", call -> Backend.Reply.json(Backend.result(0, "HCP information", data)));
        DoctorProfile profile = Robolectric.buildActivity(DoctorProfile.class).setup().get();
        waitFor(() -> text(profile, R.id.textHCPName).equals("first_name last_name"));
    }

    /** Opens the edit screen from the profile, with the extras the profile puts. */
    private DoctorProfileEdit openEdit() {
        DoctorProfile profile = openProfile();
        profile.findViewById(R.id.updateprofile).performClick();
        return next(profile, DoctorProfileEdit.class);
    }

    @Test
    public void editedFieldsAreSavedAndShownByTheProfile() {
        DoctorProfileEdit edit = openEdit();
        assertEquals("Elena", text(edit, R.id.firstName));
        type(edit.getWindow().getDecorView(), R.id.firstName, "Helena");
        type(edit.getWindow().getDecorView(), R.id.fee, "65");
        edit.findViewById(R.id.update).performClick();
        // A finished save starts the next screen, so that start is the sign the server has
        // answered.
        waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);

        DoctorProfile profile = next(edit, DoctorProfile.class);
        waitFor(() -> text(profile, R.id.textHCPName).equals("Helena Rivera"));
        assertEquals("65 $", text(profile, R.id.fee));
        assertEquals("30", text(profile, R.id.minute));
        // The backend stores the edits under its own keys: FirstName, and appointment_fee as a
        // number.
        assertEquals("Helena", hcp.get("FirstName").getAsString());
        assertEquals(65, hcp.get("appointment_fee").getAsInt());
        // The saves keep the user name that Settings shows.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Helena Rivera", text(settings, R.id.textDrName));
        assertEquals("dr.rivera", text(settings, R.id.textDrUsername));
    }

    @Test
    public void savedEditKeepsTheEditedAndTheOtherStoredFields() {
        DoctorProfileEdit edit = openEdit();
        type(edit.getWindow().getDecorView(), R.id.phone, "+1 5550199");
        edit.findViewById(R.id.update).performClick();
        waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);

        // AppPreferences keeps the whole HCP record. The edited phone is stored alongside the
        // image name and RxId that the form did not touch.
        HCPDTO stored = new AppPreferences(edit).getHCP();
        assertEquals("+1 5550199", stored.phone);
        assertEquals("hcp_501.png", stored.Image);
        assertEquals("RX-101", stored.RxId);
    }

    @Test
    public void refusedEditShowsTheServersMessageAndStays() {
        DoctorProfileEdit edit = openEdit();
        // A non-numeric fee is sent, and the server refuses it with the message checked below.
        type(edit.getWindow().getDecorView(), R.id.fee, "fifty");
        edit.findViewById(R.id.update).performClick();
        // The progress dialog is an AlertDialog too; the message comes after it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

        assertEquals("Fee and appointment minutes must be numbers",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Nothing is started and the server's fee stays at 50.
        assertNull(shadowOf(edit).peekNextStartedActivity());
        assertEquals(50, hcp.get("appointment_fee").getAsInt());
    }

    /** The device's media store, as far as MediaStore.Images.Media.insertImage and a _data query use it. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Files handed out so far; a row id is an index into this list.
         */
        private final List<File> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
            dir.mkdirs();
            // Only names the file, as DISPLAY_NAME plus the row's index plus ".jpg": the third
            // insert named "pic" gets pic2.jpg. The file itself is not created here.
            files.add(new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) + files.size() + ".jpg"));
            return ContentUris.withAppendedId(uri, files.size() - 1);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the file at the uri's id in the requested mode. An id that was never inserted
            // throws IndexOutOfBoundsException.
            return ParcelFileDescriptor.open(files.get((int) ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            // Every query gets a single _data row holding that file's path, whatever projection or
            // selection was asked for.
            cursor.addRow(new Object[]{files.get((int) ContentUris.parseId(uri)).getPath()});
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Reports one row changed without storing anything; delete below reports none.
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }

    @Test
    public void newPictureIsCroppedUploadedAndServed() throws Exception {
        // Registered under the media authority, so the app's MediaStore calls reach this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        DoctorProfileEdit edit = openEdit();
        edit.findViewById(R.id.pm_profile_picture).performClick();
        // The picture button first asks for permissions. The test grants what was asked and
        // reports three grants back, after which the screen opens a chooser.
        ShadowActivity.PermissionsRequest asked = shadowOf(edit).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        edit.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent chooser = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // The gallery hands back a 400x300 picture.
        File picked = new File(edit.getCacheDir(), "picked.png");
        BufferedImage wide = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        // Left half one colour and right half another, so the picture is not uniform.
        for (int x = 0; x < 400; x++) for (int y = 0; y < 300; y++) wide.setRGB(x, y, x < 200 ? 0x3366cc : 0xcc6633);
        ImageIO.write(wide, "png", picked);
        shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // The picked image goes on to the crop screen under the crop library's request code.
        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // The crop screen's button is found by position rather than by id. The second child of its
        // root layout is the one whose click finishes the crop and sets the result.
        ViewGroup root = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        ((Button) root.getChildAt(1)).performClick();
        shadowOf(edit).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        // A successful upload gives the HCP a new image name, so a changed name means the server
        // holds new bytes.
        waitFor(() -> !hcp.get("Image").getAsString().equals("hcp_501.png"));
        byte[] uploaded = backend.media.get("UserUpload/" + hcp.get("Image").getAsString());
        BufferedImage served = ImageIO.read(new ByteArrayInputStream(uploaded));
        // The 400x300 pick is served back square, so the crop was applied before uploading.
        assertEquals(served.getWidth(), served.getHeight());

        // A freshly opened profile loads the uploaded bytes from the server.
        waitForPicture(openProfile().findViewById(R.id.ivHCPPic), uploaded);
    }
}
