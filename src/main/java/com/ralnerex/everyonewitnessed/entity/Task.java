/*
 * Holds one page of tasks as parsed by Gson: the tasks on this page plus a total count for paging.
 * Each TaskModel carries a slot's campaign, place, schedule, price and execution counts. It also
 * holds nested lists of sample images, uploaded content, status history and check items. TaskModel
 * implements Serializable, and so does every nested type it holds in a field, since Java
 * serialization of the model fails with NotSerializableException on any field type that does not.
 * Its itemType is set on the client and lets a multi-item list adapter choose a layout per task.
 */
package com.ralnerex.everyonewitnessed.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of tasks.
 */
public class Task {

    /**
     * 任务
     */
    private List<TaskModel> list;
    /**
     * 总数
     */
    private int total;

    /**
     * No default list, so this is null when the JSON lacks list.
     */
    public List<TaskModel> getList() {
        return list;
    }

    public void setList(List<TaskModel> list) {
        this.list = list;
    }

    /**
     * Comparing this with the number of tasks loaded tells whether another page remains; for
     * example, total 25 with 20 loaded leaves 5.
     */
    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Serializable so the whole model, nested lists included, can go through Java serialization.
     * MultiItemEntity exposes itemType to the multi-item adapter library.
     */
    public static class TaskModel implements Serializable, MultiItemEntity {

        /**
         * 任务(点位)id
         */
        private int id;
        /**
         * 活动id
         */
        private int campaign;
        /**
         * 活动名称
         */
        @SerializedName("campaign_name")
        private String campaignName;
        /**
         * 广告主
         */
        @SerializedName("advertiser_name")
        private String advertiserName;
        /**
         * 品牌
         */
        @SerializedName("brand_name")
        private String brandName;
        /**
         * 媒体类型
         */
        @SerializedName("media_category")
        private String mediaCategory;
        /**
         * 点位编号
         */
        @SerializedName("slot_no")
        private String slotNo;
        /**
         * Assign 指派, Rush 抢单, Random 随机
         */
        @SerializedName("task_type")
        private String taskType = "";
        /**
         * 任务状态 (TaskStatus)
         */
        private int status;
        /**
         * 地区
         */
        @SerializedName("region_name")
        private String regionName;
        /**
         * 楼宇
         */
        @SerializedName("locate_1")
        private String locate1;
        /**
         * 地址
         */
        @SerializedName("locate_2")
        private String locate2;
        /**
         * 点位位置
         */
        @SerializedName("locate_3")
        private String locate3;
        /**
         * 经度
         */
        private double longitude;
        /**
         * 纬度
         */
        private double latitude;
        /**
         * 与我的距离, 米 (本地)
         */
        private double distance;
        /**
         * 单价
         */
        private double price;
        /**
         * 开始日期
         */
        @SerializedName("start_date")
        private String startDate;
        /**
         * 结束日期
         */
        @SerializedName("end_date")
        private String endDate;
        /**
         * 拍摄开始时间
         */
        @SerializedName("take_start")
        private String takeStart;
        /**
         * 拍摄结束时间
         */
        @SerializedName("take_end")
        private String takeEnd;
        /**
         * 最多执行次数
         */
        @SerializedName("max_task_num")
        private int maxTaskNum;
        /**
         * 每次任务拍摄次数
         */
        @SerializedName("times_per_task")
        private int timesPerTask;
        /**
         * 已执行次数
         */
        @SerializedName("executed_task_num")
        private int executedTaskNum;
        /**
         * 执行人手机号
         */
        @SerializedName("servant_mobile")
        private String servantMobile = "";
        /**
         * 执行人
         */
        @SerializedName("servant_name")
        private String servantName;
        /**
         * logo
         */
        @SerializedName("logo_url")
        private String logoUrl;
        /**
         * 任务指南
         */
        private String description;
        /**
         * 附件地址
         */
        @SerializedName("manual_file")
        private String manualFile;
        /**
         * 广告主样片
         */
        @SerializedName("pdt_sample_images")
        private List<PdtSplImages> pdtSampleImages = new ArrayList<>();
        /**
         * 已上传内容
         */
        @SerializedName("pdt_spl_images")
        private List<PdtSplImages> pdtSplImages = new ArrayList<>();
        /**
         * 状态变更记录
         */
        @SerializedName("status_change_history")
        private List<StatusChangeHistory> statusChangeHistory = new ArrayList<>();
        /**
         * 上刊条件
         */
        @SerializedName("task_check_items")
        private List<TaskCheckItems> taskCheckItems = new ArrayList<>();
        /**
         * 17 有样片, 18 无样片 (本地)
         */
        private int itemType;

        /**
         * Returns the locally set type, 17 with samples or 18 without per its note. After parsing
         * it is 0 unless the JSON has an itemType key, so a layout for 17 or 18 is chosen only
         * once setItemType has run.
         */
        @Override
        public int getItemType() {
            return itemType;
        }

        public void setItemType(int itemType) {
            this.itemType = itemType;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getCampaign() {
            return campaign;
        }

        public String getCampaignName() {
            return campaignName;
        }

        public String getAdvertiserName() {
            return advertiserName;
        }

        public String getBrandName() {
            return brandName;
        }

        public String getMediaCategory() {
            return mediaCategory;
        }

        public String getSlotNo() {
            return slotNo;
        }

        /**
         * The field starts as an empty string, so calling equals on it does not throw when
         * task_type is absent. An explicit null in the JSON still sets it to null, because Gson
         * writes null into non-primitive fields.
         */
        public String getTaskType() {
            return taskType;
        }

        public void setTaskType(String taskType) {
            this.taskType = taskType;
        }

        /**
         * A plain int code with no check in this class.
         */
        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getRegionName() {
            return regionName;
        }

        public String getLocate1() {
            return locate1;
        }

        public String getLocate2() {
            return locate2;
        }

        public String getLocate3() {
            return locate3;
        }

        /**
         * Both coordinates are 0 when the JSON omits them, and 0,0 is a real point, so 0 cannot
         * mean "unknown" here.
         */
        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        /**
         * Marked local and set through setDistance, in metres; for example, 1500 means 1.5 km.
         */
        public double getDistance() {
            return distance;
        }

        public void setDistance(double distance) {
            this.distance = distance;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        /**
         * Start, end and shooting times are kept as the raw text from the JSON, with no parsing in
         * this class.
         */
        public String getStartDate() {
            return startDate;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        public String getEndDate() {
            return endDate;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        public String getTakeStart() {
            return takeStart;
        }

        public String getTakeEnd() {
            return takeEnd;
        }

        public int getMaxTaskNum() {
            return maxTaskNum;
        }

        /**
         * How many shots one execution needs, apart from how many executions are allowed.
         */
        public int getTimesPerTask() {
            return timesPerTask;
        }

        /**
         * The executions left are maxTaskNum minus executedTaskNum; for example, 5 and 3 leave 2.
         * No field stores that difference.
         */
        public int getExecutedTaskNum() {
            return executedTaskNum;
        }

        /**
         * Defaults to an empty string when servant_mobile is absent; an explicit JSON null still
         * sets null.
         */
        public String getServantMobile() {
            return servantMobile;
        }

        public String getServantName() {
            return servantName;
        }

        public String getLogoUrl() {
            return logoUrl;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getManualFile() {
            return manualFile;
        }

        /**
         * Both image lists use the type PdtSplImages, but this one is read from pdt_sample_images
         * and the next from pdt_spl_images, so the keys differ by one word.
         */
        public List<PdtSplImages> getPdtSampleImages() {
            return pdtSampleImages;
        }

        /**
         * This list and the two below it start empty, so they are non-null when their key is
         * absent. An explicit JSON null replaces them with null.
         */
        public List<PdtSplImages> getPdtSplImages() {
            return pdtSplImages;
        }

        public List<StatusChangeHistory> getStatusChangeHistory() {
            return statusChangeHistory;
        }

        public List<TaskCheckItems> getTaskCheckItems() {
            return taskCheckItems;
        }

        /**
         * Groups uploaded files by time: one timeline text and the files from that time.
         */
        public static class PdtSplImages implements Serializable {

            /**
             * 上传时间
             */
            private String timeline;
            /**
             * 该时间的文件
             */
            @SerializedName("time_info")
            private List<TimeInfo> timeInfo;

            public String getTimeline() {
                return timeline;
            }

            /**
             * No default list, so this is null when the JSON lacks time_info.
             */
            public List<TimeInfo> getTimeInfo() {
                return timeInfo;
            }

            /**
             * One uploaded file: original and thumbnail links, an optional video link and a
             * key-information flag.
             */
            public static class TimeInfo implements Serializable {

                /**
                 * 原图
                 */
                @SerializedName("original_url")
                private String originalUrl;
                /**
                 * 缩略图
                 */
                @SerializedName("thumbnail_url")
                private String thumbnailUrl;
                /**
                 * 视频地址, 空为图片
                 */
                @SerializedName("video_url")
                private String videoUrl;
                /**
                 * 0 广告样例, 其他 关键信息
                 */
                @SerializedName("is_key_info")
                private int isKeyInfo;

                public String getOriginalUrl() {
                    return originalUrl;
                }

                public String getThumbnailUrl() {
                    return thumbnailUrl;
                }

                /**
                 * An empty or null value marks a picture; any other value is a video link.
                 */
                public String getVideoUrl() {
                    return videoUrl;
                }

                /**
                 * 0 marks an ad sample. Every other value, not only 1, marks key information, so a
                 * test against 0 covers all cases.
                 */
                public int getIsKeyInfo() {
                    return isKeyInfo;
                }

            }
        }

        /**
         * One entry of the status log: time, status text and a note, all kept as text.
         */
        public static class StatusChangeHistory implements Serializable {

            /**
             * 时间
             */
            private String dateline;
            /**
             * 状态
             */
            @SerializedName("status_text")
            private String statusText;
            /**
             * 说明
             */
            private String description;

            public String getDateline() {
                return dateline;
            }

            public void setDateline(String dateline) {
                this.dateline = dateline;
            }

            public String getStatusText() {
                return statusText;
            }

            public String getDescription() {
                return description;
            }

            public void setDescription(String description) {
                this.description = description;
            }
        }

        /**
         * One check item of the task. checked comes from the server and says whether the task
         * requires this item. select is the user's pick on the client, kept as a separate flag.
         */
        public static class TaskCheckItems implements Serializable {

            /**
             * 上刊条件id
             */
            private int id;
            /**
             * 名称
             */
            private String name;
            /**
             * 任务要求此项
             */
            private boolean checked;
            /**
             * 是否选中 (本地)
             */
            private boolean select;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            /**
             * Server-side requirement; independent of isSelect, so an item may be required and not
             * yet picked.
             */
            public boolean isChecked() {
                return checked;
            }

            public void setChecked(boolean checked) {
                this.checked = checked;
            }

            /**
             * Client-side pick; false after parsing unless the JSON carries a select key.
             */
            public boolean isSelect() {
                return select;
            }

            public void setSelect(boolean select) {
                this.select = select;
            }
        }
    }
}
