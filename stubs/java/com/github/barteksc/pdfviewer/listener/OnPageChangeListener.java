/** Stand-in for AndroidPdfViewer's OnPageChangeListener: told the shown page (0-based) and the page count (replacement written for this project). */
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
