/*
 * Stand-in, not the real library: a plain PDF view for the app's file-history preview. It takes
 * the file and the page it is given and shows the file's name and the page; it renders nothing.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;

public class PDFView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private File file;
    private int currentPage;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
        paint.setColor(Color.BLACK);
        paint.setTextSize(32f);
    }

    /** Starts loading the given PDF file; nothing is shown until load() is called. */
    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (file != null) {
            canvas.drawText(file.getName() + " (" + (currentPage + 1) + ")", 16f, 48f, paint);
        }
    }

    public class Configurator {
        private final File file;
        private int defaultPage = 0;
        private boolean enableSwipe = true;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            this.enableSwipe = enableSwipe;
            return this;
        }

        public void load() {
            PDFView.this.file = file;
            PDFView.this.currentPage = defaultPage;
            invalidate();
        }
    }
}
