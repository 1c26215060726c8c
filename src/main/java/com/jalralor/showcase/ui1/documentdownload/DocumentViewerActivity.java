/*
 * Fills a vertical list of image views from one file: for PDF_TYPE each page is rendered to its
 * own white bitmap in turn, any other type is decoded as one image, and addPage appends every
 * result at full width with its height kept in proportion.
 */
package com.jalralor.showcase.ui1.documentdownload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.jalralor.showcase.R;

import java.io.File;

/**
 * Shows a downloaded document titled with DOC_NAME: a PDF page by page, an image as it is.
 */
public class DocumentViewerActivity extends AppCompatActivity {
    private LinearLayout pages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_viewer);
        pages = findViewById(R.id.ll_pages);
        setTitle(getIntent().getStringExtra("DOC_NAME"));

        // DOC_FILE_LOCATION must be present, since a null path makes the File constructor throw.
        File file = new File(getIntent().getStringExtra("DOC_FILE_LOCATION"));
        if ("PDF_TYPE".equals(getIntent().getStringExtra("DOC_FILE_TYPE"))) {
            try (PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))) {
                for (int i = 0; i < renderer.getPageCount(); i++) {
                    // PdfRenderer allows one open page at a time, so each page is closed before
                    // the next is opened.
                    try (PdfRenderer.Page page = renderer.openPage(i)) {
                        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                        // Rendering draws only the page's content, so the bitmap is whitened first
                        // instead of being left transparent.
                        bitmap.eraseColor(Color.WHITE);
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                        addPage(bitmap);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // decodeFile gives null for a file it cannot decode, leaving an empty view.
            addPage(BitmapFactory.decodeFile(file.getPath()));
        }
    }

    private void addPage(Bitmap bitmap) {
        ImageView page = new ImageView(this);
        page.setAdjustViewBounds(true);
        page.setImageBitmap(bitmap);
        pages.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
