// Stand-in for android-pdf-viewer's PDFView, written from the app's caller (PdfPreviewFragment): a plain view that takes the file it is given.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;

public class PDFView extends View {
    private File file;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File file;

        Configurator(File file) {
            this.file = file;
        }

        // Load the file into the view.
        public void a() {
            PDFView.this.file = file;
            invalidate();
        }
    }
}
