/*
 * Keeps a queue of at most 50 pending uploads as one serialized list in Setting's task upload
 * queue. Every change reads the whole list, edits it in memory and writes it back through save.
 * Entries are matched by campaign id, and uploadLater replaces an earlier entry that has the same
 * id. getInstance lazily creates a single shared helper, which holds no state of its own.
 */
package com.ralnerex.everyonewitnessed.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.ralnerex.everyonewitnessed.Setting;
import com.ralnerex.everyonewitnessed.entity.TaskUploadQueue;
import com.xingzhi.android.open.tool.ConvertTool;
import com.xingzhi.android.open.tool.ToastTool;

import java.util.ArrayList;
import java.util.List;

public class TaskUploadQueueHelper
{
    private static final String TAG = "TaskUploadQueueHelper";
    
    private static final int MAX_TASK_NUM = 50;
    
    private static TaskUploadQueueHelper mInstance;
    
    public static TaskUploadQueueHelper getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new TaskUploadQueueHelper();
        }
        return mInstance;
    }
    
    /**
     * An empty or missing stored value gives a new empty list; otherwise the stored text is parsed
     * back into a List<TaskUploadQueue> using a Gson TypeToken.
     */
    public List<TaskUploadQueue> getUploadQueue(Context context)
    {
        String uploadQueue = Setting.getTaskUploadQueue(context);
        if (TextUtils.isEmpty(uploadQueue))
        {
            return new ArrayList<>();
        }
        return ConvertTool.fromJson(uploadQueue, new TypeToken<List<TaskUploadQueue>>()
        {
        }.getType());
    }
    
    private void save(Context context, List<TaskUploadQueue> list)
    {
        Log.d(TAG, "保存后，本地任务数量：" + list.size());
        Setting.updateTaskUploadQueue(context, ConvertTool.toJson(list));
    }
    
    public boolean uploadLater(Context context, TaskUploadQueue uploadQueue)
    {
        List<TaskUploadQueue> list = getUploadQueue(context);
        Log.d(TAG, "未保存时，本地任务数量：" + list.size());
        
        // 同一任务id已保存过时，先移除旧的记录，再保存新的
        for (int i = 0; i < list.size(); i++)
        {
            if (list.get(i).getCampaignId() == uploadQueue.getCampaignId())
            {
                list.remove(i);
                // Stops at the first match, so at most one entry is removed per call.
                break;
            }
        }
        
        // The limit is checked after the same-campaign entry is dropped, so a replacement is
        // taken even at 50 saved entries.
        if (list.size() >= MAX_TASK_NUM)
        {
            ToastTool.showLong("超过最大保存数量，请先上传已保存的任务");
            // Rejection returns before save, so the stored list stays exactly as it was.
            return false;
        }
        
        // The new or replacing entry goes to the end, so a task saved again moves behind all the
        // others.
        list.add(uploadQueue);
        
        save(context, list);
        return true;
    }
    
    public void remove(Context context, int campaignId)
    {
        List<TaskUploadQueue> list = getUploadQueue(context);
        // Returns early when nothing is stored, so no empty list gets written.
        if (list == null || list.size() <= 0)
        {
            return;
        }
        
        for (int i = 0; i < list.size(); i++)
        {
            if (list.get(i).getCampaignId() == campaignId)
            {
                list.remove(i);
                break;
            }
        }
        // Saves even when no entry matched, writing back the same list.
        save(context, list);
    }
    
}
