/*
 * Downloads a PDF from the URL given in the intent into app storage and shows it in a PDFView
 * titled from the intent. initFile must run before downloadFile because the download callback
 * needs the target folder and file name it computes, and displayFromFile later rebuilds the same
 * path by joining those two strings. The static newInstance is the entry point that packs the
 * title and URL under the keys initView reads.
 */
package com.ralnerex.everyonewitnessed.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.widget.TitleBar;
import com.xingzhi.android.open.base.BaseActivity;
import com.xingzhi.android.open.tool.ActivityTool;

import java.io.File;

public class PDFActivity extends BaseActivity implements OnPageChangeListener, OnPageErrorListener, OnLoadCompleteListener {

    private TitleBar mTitleBar;
    private PDFView mPDFView;

    private String mTitle;
    private String mUrl;

    /**
     * Filled by initFile; destFileName keeps a leading "/" so that destFileDir + destFileName
     * forms a valid path.
     */
    private String destFileDir = "";
    private String destFileName = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_pdf;
    }

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        mUrl = getIntent().getStringExtra("url");
        mTitle = getIntent().getStringExtra("title");
        mTitleBar = findViewById(R.id.title_bar);
        mPDFView = contentView.findViewById(R.id.pdf_view);

        if (!TextUtils.isEmpty(mTitle))
            mTitleBar.setTitle(mTitle);
    }

    @Override
    public void initEvent() {

    }

    @Override
    public void initData() {
        // Order matters: the FileCallback built in downloadFile receives destFileDir and
        // destFileName as they are at that moment.
        initFile();
        downloadFile();
    }

    private void initFile() {
        // 初始化下载文件的路径
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            destFileDir = mContext.getExternalFilesDir("taskAttachment").getAbsolutePath();
        } else {
            destFileDir = new File(mContext.getFilesDir(), "taskAttachment").getAbsolutePath();
        }

        File destDir = new File(destFileDir);
        if (!destDir.exists()) {
            // Creates the folder ahead of the download; the result of mkdirs is not checked.
            destDir.mkdirs();
        }

        // 初始化下载文件的文件名
        if (mUrl != null && mUrl.length() > 0) {
            // Example: ".../files/guide.pdf" has its last "/" before ".pdf", so substring(begin,
            // end) gives "/guide", and the name becomes "/guide.pdf".
            int begin = mUrl.lastIndexOf("/");
            int end = mUrl.indexOf(".pdf");
            if ((begin != -1) && (end != -1) && (begin < end)) {
                destFileName = mUrl.substring(begin, end) + ".pdf";
            } else {
                // When no ".pdf" follows the last slash, the name is everything after that slash
                // with "/" prefixed, for example ".../doc" becomes "/doc".
                destFileName = "/" + mUrl.substring(begin + 1);
            }
        } else {
            destFileName = mUrl;
        }
    }

    private void downloadFile() {
        // Tagged with the activity itself, unlike the other screens, which tag requests with
        // mContext.
        OkGo.<File>get(mUrl)
                .tag(this)
                .execute(new FileCallback(destFileDir, destFileName) {
                    @Override
                    public void onStart(Request<File, ? extends Request> request) {
                        super.onStart(request);
                        showLoading();
                    }

                    @Override
                    public void onSuccess(Response<File> response) {
                        showToast("加载成功");
                        Log.d("test", "download path:" + response.body().getPath());
                        // Rendering starts only after the file has been written, from the success
                        // callback.
                        displayFromFile();
                    }

                    @Override
                    public void onError(Response<File> response) {
                        super.onError(response);
                        showToast("加载失败");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissLoading();
                    }
                });
    }

    /**
     * 从存储设备中读取PDF文件
     */
    private void displayFromFile() {
        // Plain concatenation works because destFileName starts with "/"; nothing is shown if the
        // file is missing at that path.
        String filePath = destFileDir + destFileName;
        Log.d("test", filePath);
        File pdfFile = new File(filePath);
        if (pdfFile.exists()) {
            Log.d("test", "存在文件");
            mPDFView.fromFile(pdfFile)
                    .defaultPage(0)
                    .onPageChange(this)
                    .enableAnnotationRendering(true)
                    .onLoad(this)
                    .scrollHandle(new DefaultScrollHandle(this))
                    .spacing(10) // in dp
                    .onPageError(this)
                    .load();
        }
    }

    /**
     * 当页改变时回调的方法
     */
    @Override
    public void onPageChanged(int page, int pageCount) {

    }

    @Override
    public void onPageError(int page, Throwable error) {
        Log.d("test", "onPageError: " + error.getMessage());
    }

    @Override
    public void loadComplete(int nbPages) {
        Log.d("test", "loadComplete:" + nbPages);
    }

    /**
     * 启动方法
     */
    public static void newInstance(Context context, String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        ActivityTool.skipActivity(context, PDFActivity.class, bundle);
    }
}
