/*
 * Robolectric tests that run MainActivity's document list against rows written straight into
 * SHOW_DB.sup_mast and a MockWebServer answering the document requests. setUp empties the table,
 * points Domain.serverUrl at that server, sets show key S1 and grants storage permission before
 * each test starts the activity. List tests read the laid-out rows; download tests tap the first
 * row through clickFirstRow and then check the requests served, the file in the public Downloads
 * folder, the started intent or the latest dialog. The last test starts DocumentViewerActivity
 * directly with its three extras.
 */
package com.jalralor.showcase.ui1.documentdownload;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.MainActivity;
import com.jalralor.showcase.R;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.utils.Domain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    /**
     * Where a downloaded Plan.pdf is expected to be written, and where one test plants it
     * beforehand.
     */
    private final File plan = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Plan.pdf");

    @Before
    public void setUp() {
        // url("/") ends in a slash, so a key of k1 reaches the server as /documents/k1.
        Domain.serverUrl = server.url("/").toString();
        // The table exists as soon as DatabaseHelper is built, so this delete never meets a
        // missing table.
        DatabaseHelper.getInstance(app).db.execSQL("DELETE FROM SHOW_DB.sup_mast");
        // The tests expect only rows whose show_id equals this key to be listed.
        app.getSharedPreferences("KeyKeeper", Context.MODE_PRIVATE).edit().putString("show_key", "S1").commit();
        // Granted by default so taps lead on to downloads; the refusal test takes it away.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Values follow the table's column order: key_id is k plus the order, so order 1 gives k1,
     * custom_text3 holds the file name, and the order also fills display_order.
     */
    private void insert(String title, String file, String show, int active, int type, int status, int subType, int order) {
        DatabaseHelper.getInstance(app).db.execSQL("INSERT INTO SHOW_DB.sup_mast VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{"k" + order, title, file, "2026-0" + order, show, active, type, status, subType, order});
    }

    /**
     * setup() brings the activity to resumed and visible, so the fragment's rows are laid out as
     * children of the list.
     */
    private RecyclerView start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get().findViewById(R.id.rv_documents);
    }

    private String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Clicks the first row of sub type 3, lets the permission answer and the download finish, and returns what started. */
    private Intent clickFirstRow() throws Exception {
        RecyclerView list = start(new Intent());
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // An empty task queued on the serial AsyncTask executor completes only after every earlier
        // task there, so waiting on it waits out background work that idling the main looper alone
        // would not.
        FutureTask<Void> done = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(done);
        done.get();
        // A second idle runs what those tasks posted back, such as starting an activity or showing
        // a dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((MainActivity) list.getContext()).getNextStartedActivity();
    }

    private String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void startsWithNetCode22AsSubType3() {
        insert("Plan", "plan.pdf", "S1", 1, 991, 3, 3, 1);
        // Differs from Plan only in sub type, so leaving it out shows the default 22 selects sub
        // type 3.
        insert("Other", "other.pdf", "S1", 1, 991, 3, 0, 2);
        RecyclerView list = start(new Intent());
        assertEquals(1, list.getChildCount());
        assertEquals("Plan", text(list, 0, R.id.tv_title));
    }

    @Test
    public void listsCurrentShowsActiveDocumentsOfTheSubTypeInDisplayOrder() {
        // Inserted before First so the expected order can only come from display_order, not
        // insertion.
        insert("Second", "b.pdf", "S1", 1, 991, 3, 9, 2);
        insert("First", "a.pdf", "S1", 1, 991, 3, 9, 1);
        // Each of these four differs from the listed rows in one column: show_id, active, type or
        // status.
        insert("Other show", "c.pdf", "S2", 1, 991, 3, 9, 3);
        insert("Inactive", "d.pdf", "S1", 0, 991, 3, 9, 4);
        insert("Other type", "e.pdf", "S1", 1, 990, 3, 9, 5);
        insert("Other status", "f.pdf", "S1", 1, 991, 2, 9, 6);
        // Left out because net code 23 is expected to list the sub type 9 rows only.
        insert("Sub type 3", "g.pdf", "S1", 1, 991, 3, 3, 7);
        RecyclerView list = start(new Intent().putExtra("EXTAR_NETCODE", 23));
        assertEquals(2, list.getChildCount());
        assertEquals("First", text(list, 0, R.id.tv_title));
        assertEquals("2026-01", text(list, 0, R.id.tv_date));
        assertEquals("Second", text(list, 1, R.id.tv_title));
        assertEquals("2026-02", text(list, 1, R.id.tv_date));
    }

    @Test
    public void downloadsPdfBehindRedirectAndOpensViewer() throws Exception {
        insert("Plan", "plan.pdf", "S1", 1, 991, 3, 3, 1);
        // Served in order: a redirect, an empty answer at its target, then the body expected in
        // the saved file.
        server.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", "/files/plan.pdf"));
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse().setBody("%PDF"));
        Intent started = clickFirstRow();
        assertEquals("%PDF", new String(Files.readAllBytes(plan.toPath())));
        // takeRequest gives the earliest request, so the key URL must be asked before the redirect
        // target.
        assertEquals("/documents/k1", server.takeRequest().getPath());
        assertEquals(DocumentViewerActivity.class.getName(), started.getComponent().getClassName());
        // The file name is expected to be the title plus the extension of custom_text3: Plan with
        // plan.pdf gives Plan.pdf.
        assertEquals(plan.toString(), started.getStringExtra("DOC_FILE_LOCATION"));
        assertEquals("PDF_TYPE", started.getStringExtra("DOC_FILE_TYPE"));
        assertEquals("Plan", started.getStringExtra("DOC_NAME"));
    }

    @Test
    public void opensOtherTypesThroughChooserWithContentUri() throws Exception {
        insert("Schedule", "schedule.docx", "S1", 1, 991, 3, 3, 1);
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse().setBody("docx"));
        // A non-PDF is expected to open through a chooser, whose wrapped view intent is read from
        // EXTRA_INTENT.
        Intent view = clickFirstRow().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = view.getData();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://com.jalralor.BRICEPAC.provider", uri.getScheme() + "://" + uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/Schedule.docx"));
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void opensFileAlreadyThereWithNoRequest() throws Exception {
        insert("Plan", "plan.pdf", "S1", 1, 991, 3, 3, 1);
        // One byte suffices, since only the file's existence is expected to matter.
        Files.write(plan.toPath(), new byte[]{1});
        assertEquals("PDF_TYPE", clickFirstRow().getStringExtra("DOC_FILE_TYPE"));
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void showsErrorWithNoInternet() throws Exception {
        insert("Plan", "plan.pdf", "S1", 1, 991, 3, 3, 1);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(clickFirstRow());
        assertTrue(dialogMessage().startsWith("No internet connectivity detected"));
    }

    @Test
    public void showsErrorAndLeavesNoFileWhenServerIsDown() throws Exception {
        insert("Plan", "plan.pdf", "S1", 1, 991, 3, 3, 1);
        // With the server down every connection fails, and no partial file may remain.
        server.shutdown();
        assertNull(clickFirstRow());
        assertTrue(dialogMessage().startsWith("Error occurred while downloading"));
        assertFalse(plan.exists());
    }

    @Test
    public void showsErrorAndSavesNoFileWhenServerAnswersNotFound() throws Exception {
        insert("Plan", "plan.pdf", "S1", 1, 991, 3, 3, 1);
        // One 404 per request, so even the body of an error answer must not be saved as the
        // document.
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setResponseCode(404).setBody("Not Found"));
        assertNull(clickFirstRow());
        assertTrue(dialogMessage().startsWith("Error occurred while downloading"));
        assertFalse(plan.exists());
    }

    @Test
    public void doesNothingWhenPermissionIsRefused() {
        insert("Plan", "plan.pdf", "S1", 1, 991, 3, 3, 1);
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView list = start(new Intent());
        MainActivity activity = (MainActivity) list.getContext();
        list.getChildAt(0).performClick();
        // The click's permission request code, answered with -1, which is
        // PackageManager.PERMISSION_DENIED.
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(code, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void viewerShowsImageTitledWithName() throws Exception {
        File png = new File(app.getCacheDir(), "badge.png");
        // A 4 by 4 red image written as PNG, which the viewer's non-PDF branch decodes.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(png));
        Intent intent = new Intent(app, DocumentViewerActivity.class).putExtra("DOC_FILE_LOCATION", png.getPath())
                .putExtra("DOC_FILE_TYPE", "IMAGE_TYPE").putExtra("DOC_NAME", "Badge");
        DocumentViewerActivity viewer = Robolectric.buildActivity(DocumentViewerActivity.class, intent).setup().get();
        assertEquals("Badge", viewer.getTitle().toString());
        ImageView page = (ImageView) ((LinearLayout) viewer.findViewById(R.id.ll_pages)).getChildAt(0);
        // Pixel (2, 2) lies inside the 4 by 4 image, so red there means the decoded bitmap reached
        // the first page view.
        assertEquals(Color.RED, ((BitmapDrawable) page.getDrawable()).getBitmap().getPixel(2, 2));
    }
}
