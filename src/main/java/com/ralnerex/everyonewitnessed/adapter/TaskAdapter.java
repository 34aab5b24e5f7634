/*
 * Shows tasks in a list with two layouts, either as the user's own tasks or as task hall entries,
 * chosen once by the type passed to the constructor. Each bind fills in distance, dates, price,
 * location and images. For own tasks, it then decides which operate buttons appear from the role
 * and mobile set through setRole and setMobile, together with the task type and status. Whether a
 * task has a locally saved upload is read from LitePal once per task id and cached in
 * hasSavedUploads, and updateMap clears an entry so the next bind queries again. Taps open the
 * execution, details or task hall details screen, with the task in a Bundle.
 */
package com.ralnerex.everyonewitnessed.adapter;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.activity.ExecutionTaskActivity;
import com.ralnerex.everyonewitnessed.activity.MyTaskDetailsActivity;
import com.ralnerex.everyonewitnessed.activity.TaskHallDetailsActivity;
import com.ralnerex.everyonewitnessed.common.Location;
import com.ralnerex.everyonewitnessed.common.Role;
import com.ralnerex.everyonewitnessed.common.TaskHelper;
import com.ralnerex.everyonewitnessed.common.TaskStatus;
import com.ralnerex.everyonewitnessed.common.TaskType;
import com.ralnerex.everyonewitnessed.common.UserCache;
import com.ralnerex.everyonewitnessed.entity.MediaInfo;
import com.ralnerex.everyonewitnessed.entity.Task;
import com.ralnerex.everyonewitnessed.entity.TaskUploadQueue;
import com.ralnerex.everyonewitnessed.widget.TaskDistributionView;
import com.xingzhi.android.open.tool.ActivityTool;
import com.xingzhi.android.open.tool.BigDecimalTool;
import com.xingzhi.android.open.tool.GlideTool;
import com.xingzhi.android.open.tool.MapTool;

import java.util.List;

import org.litepal.LitePal;

public class TaskAdapter extends BaseMultiItemQuickAdapter<Task.TaskModel, BaseViewHolder> {
    /**
     * Cache of saved-upload state keyed by task id; a missing or null entry means the database has
     * not been checked for that id since it was last cleared by updateMap.
     */
    private SparseArray<Boolean> hasSavedUploads = new SparseArray<>();
    /**
     * Selects both the layouts registered in the constructor and the convert path that runs; it is
     * fixed for the adapter's lifetime.
     */
    private int type;
    /**
     * Read both at bind time and at click time, so setRole should be called before data is shown,
     * or the rows must be rebound afterwards.
     */
    private int role;
    private int status;
    /**
     * Compared with each task's servant mobile to tell whether an Assign task is held by the
     * current user; it is null until setMobile is called.
     */
    private String mobile;

    public TaskAdapter(List<Task.TaskModel> data, int type) {
        super(data);
        this.type = type;
        // Item types 17 and 18 map to different layouts for each adapter type, and each layout
        // must contain every view id its convert path writes.
        if (type == TaskType.MY_TASK) {
            addItemType(17, R.layout.item_my_task_type_1);
            addItemType(18, R.layout.item_my_task_type_2);
        } else {
            addItemType(17, R.layout.item_task_hall_type_1);
            addItemType(18, R.layout.item_task_hall_type_2);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, Task.TaskModel item) {

        if (type == TaskType.MY_TASK) {
            myTaskConvert(helper, item);
        } else {
            taskHallConvert(helper, item);
        }
    }

    private void myTaskConvert(BaseViewHolder helper, Task.TaskModel item) {
        // Distance is shown only when the device coordinates and the task coordinates are all
        // nonzero, because 0 is treated as unknown. For example, while Location.longitude is still
        // 0, the text is cleared and the icon is hidden.
        if (Location.longitude != 0 && Location.latitude != 0 && item.getLongitude() != 0 && item.getLatitude() != 0) {
            helper.setText(
                    R.id.tv_distance,
                    MapTool.getDistanceFormat(Location.longitude, Location.latitude, item.getLongitude(), item.getLatitude())
            );
            helper.setGone(R.id.iv_distance, true);
        } else {
            helper.setText(R.id.tv_distance, "");
            helper.setGone(R.id.iv_distance, false);
        }

        // Only type 17 layouts carry the shooting date and sample image views, so writes to those
        // views are guarded by the view type.
        if (helper.getItemViewType() == 17) {
            helper.setText(R.id.tv_take_date, String.format("拍摄日期：%s~%s", item.getTakeStart(), item.getTakeEnd()));
        }
        helper.setText(R.id.tv_media_type, "媒体类型：" + item.getMediaCategory());
        helper.setText(R.id.tv_price, "¥ " + BigDecimalTool.toDecimal(item.getPrice(), 2));
        // Assign tasks show the media type and hide the price; every other task type does the
        // reverse.
        if (item.getTaskType().equals("Assign")) {
            helper.setGone(R.id.tv_media_type, true);
            helper.setGone(R.id.tv_price, false);
        } else {
            helper.setGone(R.id.tv_media_type, false);
            helper.setGone(R.id.tv_price, true);
        }
        // The region line is shown only for Assign and Rush tasks.
        if (item.getTaskType().equals("Assign") || item.getTaskType().equals("Rush")) {
            helper.setGone(R.id.tv_region, true);
        } else {
            helper.setGone(R.id.tv_region, false);
        }
        helper.setText(R.id.tv_region, "区域：" + item.getRegionName());
        helper.setText(R.id.tv_locate, TaskHelper.locate(item.getLocate1(), item.getLocate2(), item.getLocate3()));
        helper.setText(R.id.tv_campaign_name, "排期名称：" + item.getCampaignName());
        helper.setText(R.id.tv_end_date, item.getEndDate());
        if (helper.getItemViewType() == 17) {
            List<Task.TaskModel.PdtSplImages> pdtSampleImages = item.getPdtSampleImages();
            // Loads the first time entry of the first sample image, and falls back to the empty
            // placeholder when either list is null or empty.
            if (pdtSampleImages != null && pdtSampleImages.size() > 0 && pdtSampleImages.get(0).getTimeInfo() != null && pdtSampleImages.get(0).getTimeInfo().size() > 0) {
                GlideTool.loadImageView(mContext, pdtSampleImages.get(0).getTimeInfo().get(0).getOriginalUrl(), helper.getView(R.id.iv_task_pic), R.drawable.ic_task_empty);
            } else {
                helper.setImageResource(R.id.iv_task_pic, R.drawable.ic_task_empty);
            }
        } else {
            GlideTool.loadImageView(mContext, item.getLogoUrl(), helper.getView(R.id.iv_logo));
        }

        //获取上次是否有上传缓存
        Boolean hasSavedUpload = hasSavedUploads.get(item.getId());
        // A null lookup means the value is not cached. The query then finds upload queue rows that
        // match this task's current status and id, have status 0 and belong to the logged-in
        // account. The flag becomes true only if the first matching queue row has at least one
        // MediaInfo row. Because the result is cached, later binds skip both queries until
        // updateMap clears the entry.
        if (hasSavedUpload == null) {
            List<TaskUploadQueue> taskUploadQueues = LitePal.where("taskStatus = ? and slotId = ? and status = 0 and account = ?",
                    String.valueOf(item.getStatus()), String.valueOf(item.getId()), UserCache.user(mContext).getAccount())
                    .find(TaskUploadQueue.class);
            if (taskUploadQueues == null || taskUploadQueues.size() == 0) {
                hasSavedUpload = false;
            } else {
                List<MediaInfo> mediaInfos = LitePal.where("taskuploadqueue_id = ?", String.valueOf(taskUploadQueues.get(0).getId())).find(MediaInfo.class);
                if (mediaInfos == null || mediaInfos.size() <= 0) {
                    hasSavedUpload = false;
                } else {
                    hasSavedUpload = true;
                }
            }
            hasSavedUploads.put(item.getId(), hasSavedUpload);
        }
        // The role sets the saved tag and the button labels first. The Assign checks below decide
        // the final button visibility, and updateOperate can show btn_operate again even for a
        // role that hides it here.
        if (role == Role.DISTRIBUTION) {
            helper.setGone(R.id.tv_saved, hasSavedUpload);
            helper.setText(R.id.btn_operate, "执行");
            helper.setText(R.id.btn_operate2, "分发");
        } else if (role == Role.MONITORING) {
            helper.setGone(R.id.tv_saved, hasSavedUpload);
            helper.setText(R.id.btn_operate, "执行");
            helper.getView(R.id.btn_operate2).setVisibility(View.GONE);
        } else {
            helper.setGone(R.id.tv_saved, false);
            helper.getView(R.id.btn_operate).setVisibility(View.GONE);
            helper.getView(R.id.btn_operate2).setVisibility(View.GONE);
        }

        // Listeners are replaced on every bind so that a recycled row acts on its current task;
        // the execution screen receives both the task and its id as slotId.
        helper.getView(R.id.btn_operate).setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putSerializable("taskDetails", item);
            bundle.putInt("slotId", item.getId());
            ActivityTool.skipActivity(mContext, ExecutionTaskActivity.class, bundle);
        });

        helper.getView(R.id.btn_operate2).setOnClickListener(v -> {
            // The role is checked when the button is tapped, not when the row is bound.
            if (role == Role.DISTRIBUTION) {
                new TaskDistributionView(mContext, "" + item.getId()).show();
            }
        });

        // A tap anywhere else on the row opens the details screen with only the task in the
        // Bundle.
        helper.itemView.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putSerializable("taskDetails", item);
            ActivityTool.skipActivity(mContext, MyTaskDetailsActivity.class, bundle);
        });

        // For Assign tasks seen by a distributor, the servant mobile decides ownership. If it
        // equals the user's mobile, both buttons show. If another servant holds the task, both
        // buttons hide and the servant's name is shown. Otherwise the status drives btn_operate
        // through updateOperate. Every path below sets both buttons and the servant name, so
        // recycled rows keep no state from a previous task.
        if (item.getTaskType().equals("Assign")) {
            if (role == Role.DISTRIBUTION) {
                if (item.getStatus() == TaskStatus.WAIT_EXECUTION) {
                    if (TextUtils.equals(item.getServantMobile(), mobile)) {
                        helper.getView(R.id.btn_operate).setVisibility(View.VISIBLE);
                        helper.getView(R.id.btn_operate2).setVisibility(View.VISIBLE);
                        helper.setText(R.id.tv_servant_name, "");
                    } else if (item.getServantMobile().length() > 0 && !TextUtils.equals(item.getServantMobile(), mobile)) {
                        helper.getView(R.id.btn_operate).setVisibility(View.GONE);
                        helper.getView(R.id.btn_operate2).setVisibility(View.GONE);
                        helper.setText(R.id.tv_servant_name, "执行人：" + item.getServantName());
                    } else {
                        helper.getView(R.id.btn_operate2).setVisibility(View.GONE);
                        helper.setText(R.id.tv_servant_name, "");
                        updateOperate(helper, item);
                    }
                } else {
                    // Outside WAIT_EXECUTION the same owner test applies, but a task held by the
                    // user falls through to updateOperate instead of forcing both buttons visible.
                    if (!TextUtils.equals(item.getServantMobile(), mobile) && item.getServantMobile().length() > 0) {
                        helper.getView(R.id.btn_operate).setVisibility(View.GONE);
                        helper.getView(R.id.btn_operate2).setVisibility(View.GONE);
                        helper.setText(R.id.tv_servant_name, "执行人：" + item.getServantName());
                    } else {
                        helper.getView(R.id.btn_operate2).setVisibility(View.GONE);
                        helper.setText(R.id.tv_servant_name, "");
                        updateOperate(helper, item);
                    }
                }
            } else {
                helper.getView(R.id.btn_operate2).setVisibility(View.GONE);
                helper.setText(R.id.tv_servant_name, "");
                updateOperate(helper, item);
            }
        } else {
            helper.getView(R.id.btn_operate2).setVisibility(View.GONE);
            helper.setText(R.id.tv_servant_name, "");
            updateOperate(helper, item);
        }

    }

    /**
     * Storing null makes the next get for this id return null, so the next bind of that task
     * queries the database again; the row still has to be rebound before the change shows.
     */
    public void updateMap(int slotId) {
        hasSavedUploads.put(slotId, null);
    }

    private void updateOperate(BaseViewHolder helper, Task.TaskModel item) {
        // btn_operate stays visible only for WAITING_FOR_DISTRIBUTION, TASK_EXECUTION and
        // WAIT_EXECUTION, and for DISMISSAL_OF_RETASK when the role is MONITORING; every other
        // status, listed or not, hides it.
        switch (item.getStatus()) {
            case TaskStatus.TASK_COMPLETED:
                helper.getView(R.id.btn_operate).setVisibility(View.GONE);
                break;
            case TaskStatus.WAITING_FOR_DISTRIBUTION:
                helper.getView(R.id.btn_operate).setVisibility(View.VISIBLE);
                break;
            case TaskStatus.ALREADY_DISTRIBUTION:
                helper.getView(R.id.btn_operate).setVisibility(View.GONE);
                break;
            case TaskStatus.TASK_EXECUTION:
                helper.getView(R.id.btn_operate).setVisibility(View.VISIBLE);
                break;
            case TaskStatus.WAITING_APPROVAL:
                helper.getView(R.id.btn_operate).setVisibility(View.GONE);
                break;
            case TaskStatus.APPROVED:
                helper.getView(R.id.btn_operate).setVisibility(View.GONE);
                break;
            case TaskStatus.DISMISSAL_OF_RETASK:
                if (role == Role.MONITORING) {
                    helper.getView(R.id.btn_operate).setVisibility(View.VISIBLE);
                } else {
                    helper.getView(R.id.btn_operate).setVisibility(View.GONE);
                }
                break;
            case TaskStatus.WAIT_EXECUTION:
                helper.getView(R.id.btn_operate).setVisibility(View.VISIBLE);
                break;
            case TaskStatus.GIVE_UP_CORRECT:
                helper.getView(R.id.btn_operate).setVisibility(View.GONE);
                break;
            case TaskStatus.UNFINISHED:
                helper.getView(R.id.btn_operate).setVisibility(View.GONE);
                break;
            case TaskStatus.GIVE_UP_TASK:
                helper.getView(R.id.btn_operate).setVisibility(View.GONE);
                break;
            default:
                helper.getView(R.id.btn_operate).setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Task hall rows have no buttons that depend on the role; both the take button and the whole
     * row open the task hall details screen with the task.
     */
    private void taskHallConvert(BaseViewHolder helper, Task.TaskModel item) {
        if (Location.longitude != 0 && Location.latitude != 0 && item.getLongitude() != 0 && item.getLatitude() != 0) {
            helper.setText(
                    R.id.tv_distance,
                    MapTool.getDistanceFormat(Location.longitude, Location.latitude, item.getLongitude(), item.getLatitude())
            );
            helper.setGone(R.id.iv_distance, true);
        } else {
            helper.setText(R.id.tv_distance, "");
            helper.setGone(R.id.iv_distance, false);
        }
        if (helper.getItemViewType() == 17) {
            List<Task.TaskModel.PdtSplImages> pdtSampleImages = item.getPdtSampleImages();
            if (pdtSampleImages != null && pdtSampleImages.size() > 0 && pdtSampleImages.get(0).getTimeInfo() != null && pdtSampleImages.get(0).getTimeInfo().size() > 0) {
                GlideTool.loadImageView(mContext, pdtSampleImages.get(0).getTimeInfo().get(0).getOriginalUrl(), helper.getView(R.id.iv_task_pic), R.drawable.ic_task_empty);
            } else {
                helper.setImageResource(R.id.iv_task_pic, R.drawable.ic_task_empty);
            }
        } else {
            GlideTool.loadImageView(mContext, item.getLogoUrl(), helper.getView(R.id.iv_logo));
        }

        // Rush tasks swap two slots: the location goes where the campaign name normally sits, and
        // the labelled campaign name goes into the location line.
        if (item.getTaskType().equals("Rush")) {
            helper.setText(R.id.tv_campaign_name, TaskHelper.locate(item.getLocate1(), item.getLocate2(), item.getLocate3()));
        } else {
            helper.setText(R.id.tv_campaign_name, item.getCampaignName());
        }
        if (helper.getItemViewType() == 17) {
            // Random tasks hide the shooting date on type 17 layouts; every other task type fills
            // it in and shows it.
            if (item.getTaskType().equals("Random")) {
                helper.setGone(R.id.tv_take_date, false);
            } else {
                helper.setText(R.id.tv_take_date, String.format("拍摄日期：%s~%s", item.getTakeStart(), item.getTakeEnd()));
                helper.setGone(R.id.tv_take_date, true);
            }
        }
        helper.setText(R.id.tv_price, "¥ " + BigDecimalTool.toDecimal(item.getPrice(), 2));
        if (item.getTaskType().equals("Rush")) {
            helper.setText(R.id.tv_locate, "排期名称：" + item.getCampaignName());
            helper.setGone(R.id.tv_locate, true);
        } else {
            String locate = TaskHelper.locate(item.getLocate1(), item.getLocate2(), item.getLocate3());
            // An empty location string hides the line instead of leaving a blank row.
            if (TextUtils.isEmpty(locate)) {
                helper.setGone(R.id.tv_locate, false);
            } else {
                helper.setGone(R.id.tv_locate, true);
                helper.setText(R.id.tv_locate, locate);
            }
        }
        helper.setText(R.id.tv_number_of_executions, String.format("任务总数%s次，每人限制%s次", item.getMaxTaskNum(), item.getTimesPerTask()));
        helper.setText(R.id.tv_end_date, item.getEndDate());

        helper.getView(R.id.btn_let_me_take).setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putSerializable("taskDetails", item);
            ActivityTool.skipActivity(mContext, TaskHallDetailsActivity.class, bundle);
        });

        helper.itemView.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putSerializable("taskDetails", item);
            ActivityTool.skipActivity(mContext, TaskHallDetailsActivity.class, bundle);
        });
    }

    /**
     * Rows that are already bound keep their old buttons until they are rebound after the role
     * changes.
     */
    public void setRole(int role) {
        this.role = role;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Stored for the owner comparison in myTaskConvert; rows that are already bound keep their
     * previous buttons until they are rebound.
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
