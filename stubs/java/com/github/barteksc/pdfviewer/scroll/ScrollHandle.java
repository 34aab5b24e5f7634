/** Stand-in for AndroidPdfViewer's ScrollHandle: the stand-in PDFView draws no pages, so a handle has nothing to do (replacement written for this project). */
package com.github.barteksc.pdfviewer.scroll;

public interface ScrollHandle {
}
