/*
 * Drives the field-work screens under Robolectric against the backend the BackendTest base
 * provides, tapping rows and buttons as a user would. await() and find() locate a row by its shown
 * text or by task id through the view tree and TaskAdapter data. open() launches the intent a tap
 * started after a parcel round trip, and shoot() answers the camera with a file written on disk.
 * Results are read back from the server's task JSON via task(), the server log, LitePal's saved
 * queue, and the latest toast or dialog. task() sends the cached token, so a login must come
 * before it.
 */
package com.ralnerex.everyonewitnessed.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralnerex.everyonewitnessed.BackendTest;
import com.ralnerex.everyonewitnessed.EwApplication;
import com.ralnerex.everyonewitnessed.MainActivity;
import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.adapter.TaskAdapter;
import com.ralnerex.everyonewitnessed.common.Location;
import com.ralnerex.everyonewitnessed.common.TaskHallParams;
import com.ralnerex.everyonewitnessed.common.UserCache;
import com.ralnerex.everyonewitnessed.entity.CheckItemValues;
import com.ralnerex.everyonewitnessed.entity.Task;
import com.ralnerex.everyonewitnessed.entity.TaskUploadQueue;
import com.ralnerex.everyonewitnessed.fragment.UploadsTipDialogFragment;
import com.xingzhi.android.open.tool.ConvertTool;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Field work: the hall's and the user's own task details opened from their list rows, taking a
 * task, executing it, uploading now or later, and the list's upload of saved tasks.
 */
public class FieldWorkTest extends BackendTest {

    /**
     * Main screen built by the latest mine() call; open(), await() on its decor view and
     * saveForLater() all read it, so mine() must run first in a test that uses them.
     */
    private MainActivity main;

    /** The task as the stand-in now answers GET /api/task?slot_id. */
    private JsonObject task(int id) {
        // Asks the server for the slot's current state rather than the copy the app holds, so a
        // test sees what an action changed; the first element of data.list is the slot.
        try {
            URLConnection c = new URL(server.url() + "/api/task?slot_id=" + id).openConnection();
            // The token comes from the last login's cache, so without a login the request carries
            // no valid token.
            c.setRequestProperty("auth-token", UserCache.token(app));
            return new JsonParser().parse(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject()
                    .getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject();
        } catch (IOException e) {
            // Rethrowing as an AssertionError fails the test directly and spares every caller a
            // checked exception.
            throw new AssertionError(e);
        }
    }

    /** Waits for a shown TextView with this text, or the row of a list holding the task, below the root. */
    private static View await(View root, Object textOrTaskId) {
        // A one-element array lets the polled lambda hand back the view it found, since a lambda
        // cannot assign a local variable.
        View[] found = new View[1];
        // Rows appear only after the screen's request completes, so the search is repeated until
        // it finds something.
        waitFor(() -> (found[0] = find(root, textOrTaskId)) != null);
        return found[0];
    }

    /**
     * Depth-first search: a shown TextView matches by text, and a TaskAdapter list matches by task
     * id even when the row is off-screen. Any other view group is searched child by child. A
     * String argument never equals a boxed id and an Integer never equals a text, so one parameter
     * serves both kinds of lookup.
     */
    private static View find(View view, Object textOrTaskId) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(textOrTaskId)) {
            return view;
        }
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof TaskAdapter) {
            List<Task.TaskModel> data = ((TaskAdapter) ((RecyclerView) view).getAdapter()).getData();
            for (int i = 0; i < data.size(); i++) {
                // When the id is found, item() may still return null if the row has no holder yet.
                // That ends this search with null, and await() then polls again.
                if (textOrTaskId.equals(data.get(i).getId())) {
                    return item((RecyclerView) view, i);
                }
            }
        }
        // The instanceof test sits in the loop condition, so a plain view simply has no children
        // to visit.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), textOrTaskId);
            if (found != null) return found;
        }
        return null;
    }

    /** The item view at the position, scrolled to; null until laid out. */
    private static View item(RecyclerView list, int position) {
        // Scrolling first gives an off-screen position a chance to be bound; before layout the
        // lookup still yields null.
        list.scrollToPosition(position);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static View item(Activity activity, int listId, int position) {
        View[] found = new View[1];
        // Polls until the list, found by id in the activity, has laid out a holder at that
        // position.
        waitFor(() -> (found[0] = item(activity.findViewById(listId), position)) != null);
        return found[0];
    }

    /**
     * Taps the task's row (or its button) in the main screen and opens the screen it asks for,
     * the intent parcelled as between processes.
     */
    private Activity open(int taskId, int button) throws Exception {
        // button 0 taps the whole row; any other value is a view id looked up inside the row, such
        // as an operate or take button.
        View row = await(main.getWindow().getDecorView(), taskId);
        (button == 0 ? row : row.findViewById(button)).performClick();
        // Robolectric records the click's startActivity instead of launching it, and this call
        // consumes that record.
        Intent intent = shadowOf(main).getNextStartedActivity();
        Parcel parcel = Parcel.obtain();
        // Writing the intent to a parcel and reading it back means only extras that survive
        // parcelling reach the new screen, so a Serializable task really goes through
        // serialization.
        intent.writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the start of what was just written.
        parcel.setDataPosition(0);
        intent = Intent.CREATOR.createFromParcel(parcel);
        // The target class comes from the intent's component, and setup() runs create, start and
        // resume before the screen is returned.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    private void mine(String mobile, String password, int tab) throws Exception {
        // Each call logs in and builds a fresh main screen, replacing main, so a test can switch
        // accounts mid-way.
        login(mobile, password);
        main = start(MainActivity.class, null);
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(tab).select();
    }

    private void hallTakePictures() throws Exception {
        // The location is set before the hall loads, so the details screen computes its distance
        // from this point.
        setLocation(23.1300, 113.3300);
        mine("13800138006", "monitor123", 0);
        click(main, R.id.nav_item_task_hall);
        // Opens the hall's category whose label is this text, which lists the task the hall tests
        // tap.
        await(main.getWindow().getDecorView(), "拍照任务").performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The intent the screen started last, checked to open that class. */
    private static Intent started(Activity from, Class<?> cls) {
        // getNextStartedActivity removes the intent it returns, so a second call yields the next
        // started screen or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static AlertDialog dialog() {
        // The tests expect the support AlertDialog here, so the latest dialog is cast without a
        // check.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The execution screen with the task handed as the list row hands it. */
    private Activity execute(int id) {
        Bundle extras = new Bundle();
        // The server's JSON for the slot is converted into the TaskModel the list row would pass,
        // so execute() needs a prior login for task().
        extras.putSerializable("taskDetails", ConvertTool.fromJson(task(id).toString(), Task.TaskModel.class));
        return start(ExecutionTaskActivity.class, extras);
    }

    /** Taps the add cell, picks photo or video, and answers the camera with a file the test writes. */
    private static void shoot(Activity execution, String option) throws Exception {
        RecyclerView grid = execution.findViewById(R.id.rv_upload_file);
        // The add cell is the last grid position, so its index is the item count minus one; after
        // each shot it moves down by one.
        item(execution, R.id.rv_upload_file, grid.getAdapter().getItemCount() - 1).performClick();
        // The chooser is the latest dialog, and the option is picked by its shown text.
        await(ShadowDialog.getLatestDialog().getWindow().getDecorView(), option).performClick();
        Intent camera = shadowOf(execution).getNextStartedActivityForResult().intent;
        // The file path is taken from the EXTRA_OUTPUT URI the screen passed to the camera, so the
        // screen finds the file where it expects it.
        File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        if (file.getName().endsWith(".jpg")) {
            // A photo gets a real 64x48 JPEG so the app can decode and process it; a video only
            // needs some bytes in the file.
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        } else {
            Files.write(file.toPath(), "video frames".getBytes("UTF-8"));
        }
        // Delivers RESULT_OK for the camera request, as if the shot had been taken.
        shadowOf(execution).receiveResult(camera, Activity.RESULT_OK, new Intent());
    }

    /** From the My Task tab, executes the task with a photo and its first item, then saves it for later. */
    private void saveForLater(int tab, int taskId) throws Exception {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(tab).select();
        // The execution screen is opened from the row's operate button, not the row itself.
        Activity execution = open(taskId, R.id.btn_operate);
        shoot(execution, "拍照");
        // Ticks the first check item so the save has a selection to restore later.
        item(execution, R.id.recycler_view, 0).performClick();
        click(execution, R.id.btn_upload_later);
        // Saving finishes the screen, so the toast is read only once it is finishing.
        waitFor(execution::isFinishing);
        assertEquals("影像已保存至\"执行中\"列表，稍后请继续执行并上传。", latestToast());
    }

    @Test
    public void theHallTaskShowsItsFiguresAndDistanceAndNeedsAMapAppToNavigate() throws Exception {
        hallTakePictures();
        Activity details = open(104, R.id.btn_let_me_take);
        // The expected figures come from the server's data for this slot; the distance depends on
        // the location set in hallTakePictures().
        assertEquals("8次", text(details, R.id.tv_number_of_executions));
        assertEquals("0次", text(details, R.id.tv_has_number_executions));
        assertEquals("1次", text(details, R.id.tv_times_per_task));
        assertEquals("200m", text(details, R.id.tv_distance));
        assertTrue(texts(details.getWindow().getDecorView()).containsAll(Arrays.asList("1/2", "春季饮料户外投放", "¥ 60.00",
                "2026-12-05~2026-12-28", "广州市天河区正佳广场3号门入口灯箱(天河路228号)")));

        // No map application is installed under Robolectric, so tapping the location shows a toast
        // instead of navigating.
        click(details, R.id.iv_location);
        assertEquals("请安装百度或高德客户端", latestToast());
    }

    @Test
    public void aTaskUploadRowOpensItsDetailsBeforeAnyHallWasShown() throws Exception {
        // Clearing the hall parameters reproduces a start where the hall was never opened, and the
        // details must still show the execution counts.
        TaskHallParams.update(null);
        login("13800138004", "review123");
        Activity upload = start(TaskUploadActivity.class, null);
        await(upload.getWindow().getDecorView(), 203).performClick();
        Activity details = next(upload);
        assertTrue(details instanceof TaskHallDetailsActivity);
        assertEquals("203", text(details, R.id.tv_task_id));
        assertTrue(details.findViewById(R.id.ll_number_of_executions).isShown());
    }

    @Test
    public void takingTheHallTaskOpensTheExecutionOfTheNewSlotOnce() throws Exception {
        hallTakePictures();
        Activity details = open(104, 0);
        // A second details screen of the same task is opened before the first take, so it still
        // offers the take after the first has succeeded.
        Activity twice = open(104, 0);
        click(details, R.id.btn_get_task);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // peekNextStartedActivity leaves the intent in place for started() to consume and check.
        waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        Intent execution = started(details, ExecutionTaskActivity.class);
        JsonObject slot = task(((Task.TaskModel) execution.getSerializableExtra("taskDetails")).getId());
        // Taking creates a new slot for this user; the original task keeps its id and only its
        // executed count rises to 1.
        assertTrue(slot.get("id").getAsInt() != 104);
        assertEquals(7, slot.get("status").getAsInt());
        assertEquals("13800138006", slot.get("servant_mobile").getAsString());
        assertEquals(1, task(104).get("executed_task_num").getAsInt());

        // The second screen's take passes the user's one time per task: refused, nothing opens.
        click(twice, R.id.btn_get_task);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the server's last log line shows the refusal, proving the second take
        // reached the server.
        waitFor(() -> server.log().get(server.log().size() - 1).contains("-> 0 您领取该任务的次数已达上限"));
        // Running the main looper's queued work first means a start triggered by the reply would
        // already be recorded before the null check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(twice).getNextStartedActivity());
    }

    @Test
    public void myWaitingTaskShowsItsFieldsHistoryAndButtonsAndExecutes() throws Exception {
        mine("13800138006", "monitor123", 0);
        Activity details = open(201, 0);
        assertEquals(View.GONE, details.findViewById(R.id.ll_price_title_bar).getVisibility());
        assertTrue(texts(details.getWindow().getDecorView()).containsAll(Arrays.asList("201", "2026-12-17~2026-12-19",
                "广州市天河区中信广场大堂电梯框架(天河北路233号)", "已分发", "执行人：张监测", "2026-12-01 10:05:00", "已指派")));
        // The operation bar's button texts are read in order, so the assertion also pins their
        // arrangement.
        assertEquals("[放弃任务, 执行任务]", texts(details.findViewById(R.id.ll_base_operation)).toString());
        click(details, R.id.btn_task_execution);
        // Request code 17 sends the execution screen's result back to these details, where it is
        // handled by that code.
        assertEquals(17, shadowOf(details).peekNextStartedActivityForResult().requestCode);
        Intent execution = started(details, ExecutionTaskActivity.class);
        assertEquals(201, ((Task.TaskModel) execution.getSerializableExtra("taskDetails")).getId());

        // Its supervisor is not the one to execute it.
        mine("13800138005", "super123", 0);
        // The same slot opened by another account shows a different button set, so the buttons
        // depend on who is viewing.
        assertEquals("[查看内容, 返回]", texts(open(201, 0).findViewById(R.id.ll_base_operation)).toString());
    }

    @Test
    public void givingUpSendsState2OnlyAfterTheDialog() throws Exception {
        mine("13800138006", "monitor123", 0);
        Activity details = open(201, 0);
        click(details, R.id.btn_task_give_up);
        assertEquals("确认放弃吗？", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        // Cancelling the first dialog must send nothing; the single PUT counted at the end proves
        // only the confirmed give-up reached the server.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        click(details, R.id.btn_task_give_up);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(details::isFinishing);
        // After the confirmed give-up the server holds status 10 for the slot.
        assertEquals(10, task(201).get("status").getAsInt());
        assertEquals(1, server.log().stream().filter(line -> line.startsWith("PUT /api/task/state")).count());
    }

    @Test
    public void aRejectedTaskOpensItsUploadedContent() throws Exception {
        // Tab index 3 holds the rejected tasks.
        mine("13800138006", "monitor123", 3);
        Activity details = open(206, 0);
        assertEquals("[查看内容, 放弃任务, 执行任务]", texts(details.findViewById(R.id.ll_base_operation)).toString());
        // The content button, then the history line of the rejection.
        click(details, R.id.btn_check_content);
        ((RecyclerView) details.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Two intents were started, one by the content button and one by the history row; each
        // started() call consumes one of them and both must carry the same uploaded content.
        for (int i = 0; i < 2; i++) {
            Intent content = started(details, ContentCheckActivity.class);
            Task.TaskModel.PdtSplImages day = ((List<Task.TaskModel.PdtSplImages>) content.getSerializableExtra("pdtSplImages")).get(0);
            assertEquals("2026-12-04", day.getTimeline());
            assertEquals(server.url() + "/files/shot1.png", day.getTimeInfo().get(0).getOriginalUrl());
        }
    }

    @Test
    public void showsTheSamplesGuideItemsAndAttachment() throws Exception {
        login("13800138006", "monitor123");
        Activity execution = execute(201);
        assertEquals("到达点位后先拍全景，再拍近景；画面需清晰、无遮挡，包含点位编号。",
                text(execution, R.id.tv_task_guide));
        // The second sample cell is checked by its label text rather than its image.
        assertTrue(texts(item(execution, R.id.rv_task_sample_pic, 1)).contains("关键信息"));
        item(execution, R.id.rv_task_sample_pic, 0).performClick();
        // Tapping a sample starts an intent whose data is the sample image's URL.
        assertEquals(server.url() + "/files/sample1.png", shadowOf(execution).getNextStartedActivity().getDataString());
        assertEquals("[画面完整无破损, 灯箱照明正常, 画面无遮挡]", texts(execution.findViewById(R.id.recycler_view)).toString());

        click(execution, R.id.ll_check_attachment);
        assertEquals(server.url() + "/files/manual.pdf", started(execution, PDFActivity.class).getStringExtra("url"));
        // Slot 104's attachment link leads to a web page screen and slot 216 has no attachment, so
        // one test covers all three cases.
        Activity web = execute(104);
        click(web, R.id.ll_check_attachment);
        assertEquals(server.url() + "/api/help", started(web, WebPageActivity.class).getStringExtra("url"));
        Activity none = execute(216);
        assertEquals("无", text(none, R.id.tv_attachment_url));
        click(none, R.id.ll_check_attachment);
        assertEquals("暂无附件内容", latestToast());
    }

    @Test
    public void uploadingNowNeedsAFileATickedItemAFixAndANetwork() throws Exception {
        login("13800138006", "monitor123");
        // With both coordinates zero, the upload stops at the location check.
        Location.latitude = 0;
        Location.longitude = 0;
        Activity execution = execute(201);
        // Each tap fixes the previous refusal, so the toasts run through the checks in the
        // screen's order: file, ticked item, location, network.
        click(execution, R.id.btn_immediately_upload);
        assertEquals("请选择文件", latestToast());
        shoot(execution, "拍照");
        click(execution, R.id.btn_immediately_upload);
        assertEquals("请选择上刊状态检查项", latestToast());
        item(execution, R.id.recycler_view, 0).performClick();
        click(execution, R.id.btn_immediately_upload);
        assertEquals("抱歉定位失败，请选择稍后上传。", latestToast());
        // Removing the active network makes the connectivity check fail even though the location
        // check would now pass.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(execution, R.id.btn_immediately_upload);
        assertEquals("无网络连接，请选择稍后上传。", latestToast());
        // None of the refused attempts may reach the server with a POST to the task API or any
        // PUT.
        assertTrue(server.log().stream().noneMatch(line -> line.startsWith("POST /api/task") || line.startsWith("PUT")));
    }

    @Test
    public void uploadingNowSendsTheCompressedPhotoAndTheVideoThenState3() throws Exception {
        login("13800138006", "monitor123");
        setLocation(23.1449, 113.3262);
        // The general option is picked in settings before the execution screen is built, and the
        // compressed file name checked below follows from that choice.
        click(start(SettingCenterActivity.class, null), R.id.rb_general);
        Activity execution = execute(201);
        shoot(execution, "拍照");
        // Two photos and a video are added; each shot fills the add cell's former position.
        shoot(execution, "拍照");
        shoot(execution, "视频");
        // Ticks the second check item, which shows up as item_id 2 in task_item_values.
        item(execution, R.id.recycler_view, 1).performClick();
        click(execution, R.id.btn_immediately_upload);
        waitFor(execution::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(execution).getResultCode());
        // After a successful upload the local capture files and the compressed copies in the cache
        // are all removed.
        assertEquals(0, app.getExternalFilesDir(null).list((dir, name) -> name.matches("(IMG|VID)_.*")).length);
        assertEquals(0, app.getCacheDir().list((dir, name) -> name.startsWith("COMPRESS_")).length);

        JsonObject task = task(201);
        // Status 4 is what the server holds after the upload and its state update.
        assertEquals(4, task.get("status").getAsInt());
        String sent = task.getAsJsonArray("pdt_spl_images").get(0).toString();
        assertTrue(sent, sent.matches(".*\"original_url\":\"[^\"]*_COMPRESS_\\d+\\.jpg\".*"));
        assertTrue(sent, sent.matches(".*\"video_url\":\"" + server.url() + "/files/up/\\d+_VID_\\d+\\.mp4\".*"));
        assertEquals("[{\"item_id\":2,\"item_value\":\"灯箱照明正常\"}]", task.get("task_item_values").toString());
        // The check items hold the task id, a third value that is not checked, and the location as
        // latitude,longitude from setLocation.
        assertTrue(task.get("check_item_values").toString().matches(
                "\\[\\{\"item_id\":1,\"item_value\":\"201\"},\\{\"item_id\":3,.*},\\{\"item_id\":4,\"item_value\":\"23.1449,113.3262\"}]"));
    }

    @Test
    public void leftBeforeAFixTheExecutionScreenTakesNoneUntilItIsBack() throws Exception {
        login("13800138006", "monitor123");
        Location.latitude = 0;
        Bundle extras = new Bundle();
        extras.putSerializable("taskDetails", ConvertTool.fromJson(task(201).toString(), Task.TaskModel.class));
        ActivityController<ExecutionTaskActivity> execution = Robolectric.buildActivity(ExecutionTaskActivity.class,
                new Intent(app, ExecutionTaskActivity.class).putExtras(extras)).setup();
        waitFor(() -> true);
        // The screen is stopped while no fix exists, so the location service started next delivers
        // its fix while nothing is listening.
        execution.pause().stop();
        setLocation(23.1449, 113.3262);
        ((EwApplication) app).locationService.start();
        waitFor(() -> true);
        // The fix is not taken while the screen is stopped, so the shared location stays at zero.
        assertEquals(0, Location.latitude, 0);
        execution.start();
        // Once the screen starts again it takes the fix, and the shared latitude becomes the set
        // value.
        waitFor(() -> Location.latitude == 23.1449);
    }

    @Test
    public void aTaskSavedForLaterIsMarkedAndComesBackWhenReopened() throws Exception {
        setLocation(23.1449, 113.3262);
        mine("13800138006", "monitor123", 0);
        saveForLater(0, 201);
        // Saving for later moves the slot to status 3 on the server and writes one queue row
        // locally with the same task status.
        assertEquals(3, task(201).get("status").getAsInt());
        assertEquals(1, LitePal.where("slotId = 201 and taskStatus = 3").find(TaskUploadQueue.class).size());

        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // The first list's row of the task is gone once its refresh is in; the executing list's row is marked.
        View[] row = new View[1];
        // The executing tab's list refreshes asynchronously, so the search repeats until the row
        // exists and its saved mark is visible.
        waitFor(() -> (row[0] = find(main.getWindow().getDecorView(), 201)) != null
                && row[0].findViewById(R.id.tv_saved).getVisibility() == View.VISIBLE);
        Activity again = open(201, R.id.btn_operate);
        // Two grid cells: the restored photo and the add cell.
        assertEquals(2, ((RecyclerView) again.findViewById(R.id.rv_upload_file)).getAdapter().getItemCount());
        // The first check item's tick is restored from the saved entry, and the second stays
        // unticked.
        assertTrue(((CheckBox) item(again, R.id.recycler_view, 0).findViewById(R.id.cb_select)).isChecked());
        assertFalse(((CheckBox) item(again, R.id.recycler_view, 1).findViewById(R.id.cb_select)).isChecked());
        // Saved again, the entry keeps its id row and the restored time and location.
        click(again, R.id.btn_upload_later);
        waitFor(again::isFinishing);
        // The same queue entry is reused on a second save; its id links the three saved check item
        // rows.
        Long saved = LitePal.where("slotId = 201 and status = 0").find(TaskUploadQueue.class).get(0).getId();
        assertEquals(3, LitePal.where("taskuploadqueue_id = ?", String.valueOf(saved)).find(CheckItemValues.class).size());

        // The task-upload screen lists the executing tasks, this one now among them.
        RecyclerView list = start(TaskUploadActivity.class, null).findViewById(R.id.recycler_view);
        // Ids are deduplicated because the list may show the same task more than once, and the
        // order is the list's own.
        waitFor(() -> ((TaskAdapter) list.getAdapter()).getData().stream().map(Task.TaskModel::getId).distinct()
                .collect(Collectors.toList()).toString().equals("[201, 203, 216]"));
    }

    @Test
    public void theListsUploadButtonUploadsEverySavedTaskOfItsStatus() throws Exception {
        setLocation(23.1449, 113.3262);
        mine("13800138006", "monitor123", 0);
        // The second task is saved from the executing tab, so both saved tasks end up in that
        // list.
        saveForLater(0, 201);
        saveForLater(1, 216);
        await(main.getWindow().getDecorView(), "一键上传已保存任务").performClick();
        assertEquals("将对“执行中”中的“已保存”的全部任务进行上传操作，请仔细确认。",
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dialog[] progress = new Dialog[1];
        // The progress dialog's text names the current task out of two, so any shown dialog whose
        // text matches that pattern is taken as the progress dialog.
        waitFor(() -> (progress[0] = ShadowDialog.getShownDialogs().stream().filter(d -> texts(d.getWindow()
                .getDecorView()).toString().matches("\\[正在上传第\\d/2个已保存任务]")).findFirst().orElse(null)) != null);
        // The upload is done when the progress dialog is gone and no queue row with status 0 is
        // left.
        waitFor(() -> !progress[0].isShowing() && LitePal.where("status = 0").find(TaskUploadQueue.class).isEmpty());
        assertEquals(4, task(201).get("status").getAsInt());
        assertEquals(4, task(216).get("status").getAsInt());
        // The saved task's photo goes up under its capture name, with no compression suffix.
        assertTrue(task(216).toString().matches(".*\"original_url\":\"[^\"]*_IMG_\\d+\\.jpg\".*"));
    }

    @Test
    public void theUploadTipStaysOnBackAndTellsItsListenerWhenDismissed() throws Exception {
        login("13800138006", "monitor123");
        UploadsTipDialogFragment tip = new UploadsTipDialogFragment();
        boolean[] dismissed = {false};
        // The listener records its call in an array so the polled condition can see it.
        tip.setOnDismissListener(dialog -> dismissed[0] = true);
        tip.show(start(SettingCenterActivity.class, null).getSupportFragmentManager(), "UploadsTipDialogFragment");
        waitFor(() -> tip.getDialog() != null && tip.getDialog().isShowing());
        // Pressing back must leave the tip showing; only dismiss() closes it and calls the
        // listener.
        tip.getDialog().onBackPressed();
        assertTrue(tip.getDialog().isShowing());
        tip.dismiss();
        waitFor(() -> dismissed[0]);
    }
}
