/*
 * Lists downloadable documents for the current show and opens a tapped one after fetching it to
 * the public Downloads folder. The list is read from the local database, filtered by a document
 * sub type chosen from the "EXTAR_NETCODE" argument. A row tap asks for storage permission, fills
 * in the download URL and local path, checks connectivity, and then runs DownloadDocAsyncTask.
 * That task skips the network if the file already exists, otherwise streams the HTTP body to disk,
 * and then opens the file in DocumentViewerActivity for PDFs and images or in a chooser for other
 * types. The static currentDocName is set before each task starts and is read when the viewer is
 * launched.
 */
package com.jalralor.showcase.ui1.documentdownload;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.obj.DocumentDownload;
import com.jalralor.showcase.parent.BottomNavLinkedFragment;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.persistent.User;
import com.jalralor.showcase.ui1.dialogs.CustomErrorDialog;
import com.jalralor.showcase.utils.Domain;
import com.jalralor.showcase.utils.InternetHelper;
import com.jalralor.showcase.utils.StringHelper;
import com.jalralor.showcase.webservices.type.DocumentWebservices;
import com.tbruyelle.rxpermissions3.RxPermissions;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

/**
 * Registers itself as the adapter's click callback, so row taps arrive in onItemClick.
 */
public class v6DocumentDownloadFragment extends BottomNavLinkedFragment implements v6DocumentDownloadAdapter.onItemClickCallBack {

    /**
     * Static so the static nested task can read it; it holds the title of the last tapped document
     * and labels the viewer screen.
     */
    private static String currentDocName = "";
    /**
     * Stays 0 when the netcode matches none of the switch cases, and is inserted directly into the
     * sub_type filter of the query.
     */
    int subtype;
    private Activity activity;
    private RecyclerView documentsRecyclerView;
    private RxPermissions rxPermissions;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the host activity early; onCreate falls back to getActivity() if the context
        // passed here was not an Activity.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.activity == null) {
            this.activity = getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_v6_document_download, container, false);
        documentsRecyclerView = view.findViewById(R.id.rv_documents);

        rxPermissions = new RxPermissions(this);


        // Needs a non-null arguments bundle; a missing key reads as 0 and leaves subtype unset.
        int netcode = getArguments().getInt("EXTAR_NETCODE");

        // map the network code to the document sub type
        switch (netcode) {
            // Example: a netcode of 23 gives subtype 9, so the list shows only rows with sub_type
            // = 9.
            case 22:
                subtype = 3;
                break;
            case 23:
                subtype = 9;
                break;
            case 44:
                subtype = 10;
                break;
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        documentsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        documentsRecyclerView.addItemDecoration(new DividerItemDecoration(documentsRecyclerView.getContext(), DividerItemDecoration.VERTICAL));

        v6DocumentDownloadAdapter adapter = new v6DocumentDownloadAdapter(activity);
        adapter.setOnItemClickCallBack(this);
        documentsRecyclerView.setAdapter(adapter);
        // The list is loaded once, synchronously, when the view is created; there is no refresh
        // afterwards.
        adapter.updateData(getDocumentList());
    }

    /**
     * Reads active rows of type 991 with status 3 for the current show key and subtype, in
     * display_order. Any exception is printed and the rows collected so far are returned, so the
     * result is empty or partial rather than null.
     */
    public List<DocumentDownload> getDocumentList() {
        DatabaseHelper db = null;
        Cursor cursor = null;
        List<DocumentDownload> list = new ArrayList<>();

        String query = "select sup_mast.key_id, sup_mast.title, sup_mast.custom_text3, sup_mast.updated " +
                "from SHOW_DB.sup_mast " +
                "Where sup_mast.show_id = '" + KeyKeeper.getInstance(activity.getApplicationContext()).getShowKey() + "' " +
                "and sup_mast.active = 1 " +
                "and sup_mast.type = 991 " +
                "and status = 3 and sup_mast.sub_type = " + subtype +
                " Order by sup_mast.display_order";

        try {
            db = DatabaseHelper.getInstance(activity.getApplicationContext());
            cursor = db.db.rawQuery(query, null);
            // An empty result skips the loop and returns an empty list.
            if (cursor.getCount() != 0 && cursor.moveToFirst()) {
                do {
                    // getColumnIndexOrThrow throws if a column is absent; the catch below then
                    // returns the documents already added.
                    String docsKey = cursor.getString(cursor.getColumnIndexOrThrow("key_id"));
                    String docsTitle = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                    String docsFileInfo = cursor.getString(cursor.getColumnIndexOrThrow("custom_text3"));
                    String docsDate = cursor.getString(cursor.getColumnIndexOrThrow("updated"));

                    DocumentDownload aDoc = new DocumentDownload();
                    aDoc.setDocsKey(docsKey);
                    aDoc.setDocsTitle(docsTitle);
                    aDoc.setDocsFileInfo(docsFileInfo);
                    aDoc.setDocsDate(docsDate);

                    list.add(aDoc);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Only the cursor is closed here.
            if (cursor != null) cursor.close();
        }
        return list;
    }

    @Override
    public void onItemClick(DocumentDownload document) {
        // When permission is denied nothing happens and no message is shown.
        rxPermissions
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> {
            if (granted) {
                // Returns null only for an empty key; otherwise it returns the same object, whose
                // URL or path may still be empty if the lookup failed, hence the check below.
                DocumentDownload finDocs = preProcessDocObject(document);
                // Set before the task starts, so openDoc shows this title.
                currentDocName = document.getDocsTitle();
                if (finDocs != null) {
                    if (InternetHelper.isInternetAccessible(activity)) {
                        if (!TextUtils.isEmpty(finDocs.getDocsUrl()) && !TextUtils.isEmpty(finDocs.getDocsFilePath())) {
                            // Passes addToMyDoc as false.
                            new DownloadDocAsyncTask(activity, finDocs, false).execute();
                        } else {
                            new CustomErrorDialog(activity, "Error", "Unable to retrieve the document").show();
                        }
                    } else {
                        new CustomErrorDialog(activity, "Error", "No internet connectivity detected. Please make sure you have internet access and try again").show();
                    }
                }
            }
        });
    }

    /**
     * Static nested class, so it holds only what its constructors receive: the activity, the URL,
     * the target file and the key.
     */
    public static class DownloadDocAsyncTask extends AsyncTask<String, String, Boolean> {
        private final String url;
        private final File fileLocation;
        private final Context context;
        private Activity activity;
        private boolean addToMyDoc;
        private String docKey;
        private ProgressDialog progressDialog;

        private int subtype = 1;

        /**
         * The URL is normalised with Domain.prefixHTTPS before storage, and the application
         * context is kept for the User check on success.
         */
        public DownloadDocAsyncTask(Activity activity, String url, File fileLocation, boolean addToMyDoc, String docsKey) {
            this.url = Domain.prefixHTTPS(url);
            this.fileLocation = fileLocation;
            this.activity = activity;
            this.context = this.activity.getApplicationContext();
            this.addToMyDoc = addToMyDoc;
            this.docKey = docsKey;
        }

        public DownloadDocAsyncTask(Activity activity, DocumentDownload docs, boolean addToMyDoc) {
            // The caller must supply a non-null file path, because new File would reject null;
            // onItemClick checks this first.
            this(activity, docs.getDocsUrl(), new File(docs.getDocsFilePath()), addToMyDoc, docs.getDocsKey());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shown on the UI thread before the download; it is cancelable, but the background
            // work does not react to cancellation.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Downloading Document");
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... aurl) {

            // already downloaded
            if (fileLocation.exists()) {
                return true;
            }

            boolean result = false;
            ResponseBody body = null;

            try {
                OkHttpClient client = new OkHttpClient();
                // The URL is resolved through getFinalUrl and then prefixed again, because the
                // resolved URL may differ from the stored one.
                String newUrl = InternetHelper.getFinalUrl(this.url);
                newUrl = Domain.prefixHTTPS(newUrl);
                URL myurl = new URL(newUrl);
                // create https connection
                Request request = new Request.Builder().url(myurl).build();
                // establish
                Response response = client.newCall(request).execute();
                body = response.body();
                // A non-2xx status is turned into an exception, so it follows the same cleanup
                // path as network errors.
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }

                // try-with-resources flushes and closes the file sink even if writeAll fails
                // partway.
                try (BufferedSink sink = Okio.buffer(Okio.sink(fileLocation))) {
                    sink.writeAll(body.source());
                }
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                // drop a partial file so it is not taken as downloaded next time
                if (fileLocation.exists()) {
                    fileLocation.delete();
                }
                result = false;
            } finally {
                // The body is closed on success, on HTTP failure and on write failure.
                if (body != null) {
                    body.close();
                }
            }
            return result;
        }

        protected void onProgressUpdate(String... progress) {
            progressDialog.setMessage("downloading.....");
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // dismiss progress dialog
            progressDialog.dismiss();
            if (result) {
                new User(context).isLoggedIn();
                openDoc();
            } else if (!activity.isDestroyed() && !activity.isFinishing()) {
                new AlertDialog.Builder(activity)
                        .setTitle("Error")
                        .setMessage("Error occurred while downloading... \nPlease try again later")
                        .setPositiveButton(android.R.string.ok, null)
                        .setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        }

        private void openDoc() {
            // The extension comes from the file URI. Example: ".../Download/x.pdf" gives "pdf",
            // which maps to "application/pdf" and opens the in-app PDF viewer.
            String url = Uri.fromFile(fileLocation).toString();
            String docExt = MimeTypeMap.getFileExtensionFromUrl(url);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(docExt);

            if (mimeType != null && mimeType.equalsIgnoreCase("application/pdf")) {
                Intent intent = new Intent(activity.getApplicationContext(), DocumentViewerActivity.class);
                intent.putExtra("DOC_FILE_LOCATION", fileLocation.toString());
                intent.putExtra("DOC_FILE_TYPE", "PDF_TYPE");
                intent.putExtra("DOC_NAME", currentDocName);
                activity.startActivity(intent);
            } else if (mimeType != null && mimeType.contains("image/")) {
                Intent intent = new Intent(activity.getApplicationContext(), DocumentViewerActivity.class);
                intent.putExtra("DOC_FILE_LOCATION", fileLocation.toString());
                intent.putExtra("DOC_FILE_TYPE", "IMAGE_TYPE");
                intent.putExtra("DOC_NAME", currentDocName);
                activity.startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);

                // Other types are shared through a FileProvider content URI with a read grant;
                // mimeType may be null here, in which case the intent carries no type.
                Uri uri = FileProvider.getUriForFile(this.activity, "com.jalralor.BRICEPAC.provider", fileLocation);

                intent.setDataAndType(uri, mimeType);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                Intent chooserIntent = Intent.createChooser(intent, "Choose an application to open with:");
                this.activity.startActivity(chooserIntent);
            }
        } // end of process creating intent to view doc
    } // end of DownloadDocAsyncTask

    /**
     * Mutates and returns the given document. Errors from the extension or URL lookup are printed
     * and swallowed, leaving the path and URL fields as they were.
     */
    public DocumentDownload preProcessDocObject(DocumentDownload document) {
        if (TextUtils.isEmpty(document.getDocsKey())) return null;
        try {
            // get file extension from the file info
            String docsExt = StringHelper.getExtension(document.getDocsFileInfo());

            // get document download url
            DocumentWebservices docMgr = DocumentWebservices.getInstance(activity.getApplicationContext());
            String docUrl = docMgr.getDocumentUrl(document.getDocsKey());

            // create document properties
            document.setDocsFilePath(getDocsFilePath(document + "." + docsExt));
            document.setDocsExtension(docsExt);
            document.setDocsUrl(docUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return document;
    }

    private String getDocsFilePath(String docName) {
        // Only joins the directory and the name; the directory is not created or checked here.
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        return path.toString() + File.separator + docName;
    }
} // end of fragment class
