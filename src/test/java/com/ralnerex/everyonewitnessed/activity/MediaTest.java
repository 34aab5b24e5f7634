/*
 * Exercises the screens that show task media and attachments. ContentCheckActivity lists uploads
 * grouped by date under header rows, opens a photo as a view intent and a video in a player
 * screen, and keeps one content fragment after recreation. PDFActivity downloads a document from
 * the server into external or internal storage depending on the storage state, names it after the
 * link's last segment, shows its pages, and reports a failed download by toast. The last part logs
 * in only to upload a file that gives a link without a .pdf suffix.
 */
package com.ralnerex.everyonewitnessed.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralnerex.everyonewitnessed.BackendTest;
import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.common.UserCache;
import com.ralnerex.everyonewitnessed.entity.Task;
import com.ralnerex.everyonewitnessed.fragment.ContentCheckFragment;
import com.xingzhi.android.open.tool.ConvertTool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import cn.jzvd.JzvdStd;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class MediaTest extends BackendTest {

    /**
     * Polls until the list has bound a holder at that position, then returns the holder's item
     * view.
     */
    private static View item(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void contentCheckGroupsTheUploadsByDateAndOpensPictureAndVideo() throws Exception {
        String files = server.url() + "/files/";
        // The tilde is replaced by the server's files URL, so every thumbnail and video link
        // points at the test server.
        String json = ("[{'timeline':'2026-12-16','time_info':[{'thumbnail_url':'~shot1.png'},{'thumbnail_url':"
                + "'~video_thumb.png','video_url':'~clip.mp4'}]},{'timeline':'2026-12-04','time_info':[{'thumbnail_url':"
                + "'~shot2.png'}]}]").replace("~", files);
        Bundle extras = new Bundle();
        extras.putSerializable("pdtSplImages", ConvertTool.<ArrayList<Task.TaskModel.PdtSplImages>>fromJson(json,
                new TypeToken<ArrayList<Task.TaskModel.PdtSplImages>>() {}.getType()));
        Activity content = start(ContentCheckActivity.class, extras);
        assertEquals(Arrays.asList("2026-12-16", "2026-12-04"), texts(content.findViewById(R.id.recycler_view)));
        // Five items: one header per date plus three uploads, two under the first date and one
        // under the second.
        assertEquals(5, ((RecyclerView) content.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        // Position 1 is the first date's photo and shows no play icon; position 2 is its video and
        // does.
        assertEquals(View.GONE, item(content, 1).findViewById(R.id.iv_video_play).getVisibility());
        assertEquals(View.VISIBLE, item(content, 2).findViewById(R.id.iv_video_play).getVisibility());

        // Position 4 is the only upload under the second date, so its view intent carries that
        // photo's URL.
        item(content, 4).performClick();
        assertEquals(files + "shot2.png", shadowOf(content).getNextStartedActivity().getDataString());
        item(content, 2).performClick();
        Activity player = next(content);
        assertEquals(files + "clip.mp4", ((JzvdStd) player.findViewById(R.id.video_player)).getCurrentUrl());

        // Recreated, as on rotation, the screen holds one content fragment.
        ContentCheckActivity rotated = Robolectric.buildActivity(ContentCheckActivity.class, content.getIntent()).setup().recreate().get();
        // After recreation the fragment manager holds exactly one ContentCheckFragment, not a
        // restored one plus a new one.
        assertEquals(1, rotated.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ContentCheckFragment).count());
    }

    @Test
    public void pdfDownloadsTheManualAndShowsItsPagesOrSaysItFailed() throws Exception {
        // With external storage mounted, the download goes under the app's external files
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Bundle extras = new Bundle();
        extras.putString("title", "附件详情");
        extras.putString("url", server.url() + "/files/manual.pdf");
        Activity pdf = start(PDFActivity.class, extras);
        waitForToast("加载成功");
        File saved = new File(app.getExternalFilesDir("taskAttachment"), "manual.pdf");
        // The downloaded copy must match the manual the server serves from the test resources byte
        // for byte.
        byte[] manual = Files.readAllBytes(Paths.get(getClass().getClassLoader().getResource("files/manual.pdf").toURI()));
        assertArrayEquals(manual, Files.readAllBytes(saved.toPath()));
        assertEquals("[manual.pdf\npage 1 of 2]", texts(pdf.findViewById(R.id.pdf_view)).toString());
        assertTrue(texts(pdf.findViewById(R.id.title_bar)).contains("附件详情"));

        // Without external storage the manual goes to the app's own files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Activity internal = start(PDFActivity.class, extras);
        waitFor(() -> texts(internal.findViewById(R.id.pdf_view)).size() == 1);
        assertArrayEquals(manual, Files.readAllBytes(new File(app.getFilesDir(), "taskAttachment/manual.pdf").toPath()));

        // A link whose last segment has no .pdf is saved under that segment.
        login("13800138006", "monitor123");
        // Uploading the manual as an avatar named without an extension yields a server link whose
        // last segment lacks .pdf.
        okhttp3.Response upload = new OkHttpClient().newCall(new Request.Builder().url(server.url() + "/api/user")
                .header("auth-token", UserCache.token(app)).post(new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("key", "avatar").addFormDataPart("avatar_file", "manual",
                                RequestBody.create(MediaType.parse("application/pdf"), manual)).build()).build()).execute();
        String link = new JsonParser().parse(upload.body().string()).getAsJsonObject().getAsJsonObject("data")
                .getAsJsonArray("avatar_urls").get(0).getAsString();
        extras.putString("url", link);
        Activity bare = start(PDFActivity.class, extras);
        waitFor(() -> texts(bare.findViewById(R.id.pdf_view)).size() == 1);
        // The file is named after that last segment as it stands.
        assertEquals("[" + link.substring(link.lastIndexOf('/') + 1) + "\npage 1 of 2]", texts(bare.findViewById(R.id.pdf_view)).toString());

        // A link the server cannot serve ends in the failure toast.
        extras.putString("url", server.url() + "/files/missing.pdf");
        start(PDFActivity.class, extras);
        waitForToast("加载失败");
    }
}
