/** Stand-in for AndroidPdfViewer's OnPageErrorListener: told when a document cannot be read (replacement written for this project). */
package com.github.barteksc.pdfviewer.listener;

public interface OnPageErrorListener {
    void onPageError(int page, Throwable t);
}
