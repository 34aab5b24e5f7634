/*
 * Carries the filter and paging values for a task list query. Type, status, ordering, page, page
 * size, search text and the three locate parts belong to each instance. Coordinates and radius,
 * the date range, the take date range and the price bounds live in four static nested objects that
 * every instance shares. The getters for area, range, take range and price return those shared
 * objects serialized by ConvertTool.formatJson, and toString joins the values into key:value
 * lines.
 */
package com.ralnerex.everyonewitnessed.common;

import com.xingzhi.android.open.tool.ConvertTool;

public class TaskParams
{
    private int type;
    
    private int status;
    
    private String area = "";
    
    private String range = "";
    
    private String takeRange = "";

    private String price = "";
    
    private int orderBy;
    
    /**
     * Paging starts at page 1 with 10 items per page unless set otherwise.
     */
    private int page = 1;

    private int pageSize = 10;

    /**
     * Static, so one Area serves every TaskParams instance: coordinates set through any instance
     * show up in all of them, including the instances held by TaskHallParams and TaskUploadParams.
     */
    private static Area areaParams = new Area();

    private static Range rangeParams = new Range();

    private static TakeRange takeRangeParams = new TakeRange();

    private static Price priceParams = new Price();

    private String task_search;

    private String locate_1;

    private String locate_2;

    private String locate_3;

    /**
     * Each call gives fresh type, status, paging and search fields. The area, range, take range
     * and price values carry over from earlier use, since they live in the static objects.
     */
    public static TaskParams create()
    {
        return new TaskParams();
    }

    /**
     * Returns the live shared Area, so edits made to it change what getArea, getLongitude and the
     * other area getters return.
     */
    public static Area getAreaParams() {
        return areaParams;
    }

    /**
     * Replaces the Area for all instances at once; after a null is passed, getLongitude,
     * getLatitude and getRadius throw NullPointerException.
     */
    public static void setAreaParams(Area areaParams) {
        TaskParams.areaParams = areaParams;
    }

    public int getType()
    {
        return type;
    }
    
    public void setType(int type)
    {
        this.type = type;
    }
    
    public int getStatus()
    {
        return status;
    }
    
    public void setStatus(int status)
    {
        this.status = status;
    }
    
    public String getArea()
    {
        // Serializes the shared Area, so the result reflects the latest setLongitude, setLatitude
        // and setRadius calls made on any instance.
        return ConvertTool.formatJson(areaParams);
    }
    
    public void setArea(String area)
    {
        this.area = area;
    }
    
    public String getRange()
    {
        // Built from the shared Range's start_date and end_date, both empty strings until set.
        return ConvertTool.formatJson(rangeParams);
    }
    
    public void setRange(String range)
    {
        this.range = range;
    }

    public String getTakeRange()
    {
        // Built from the shared TakeRange's take_start and take_end.
        return ConvertTool.formatJson(takeRangeParams);
    }

    public void setTakeRange(String takeRange)
    {
        this.takeRange = takeRange;
    }

    public String getPrice()
    {
        // Built from the shared Price's min and max, both empty strings until set.
        return ConvertTool.formatJson(priceParams);
    }
    
    public void setPrice(String price)
    {
        this.price = price;
    }

    public int getOrderBy()
    {
        return orderBy;
    }
    
    public void setOrderBy(int orderBy)
    {
        this.orderBy = orderBy;
    }
    
    public int getPage()
    {
        return page;
    }
    
    public void setPage(int page)
    {
        this.page = page;
    }

    public int getPageSize()
    {
        return pageSize;
    }

    public void setPageSize(int pageSize)
    {
        this.pageSize = pageSize;
    }
    
    /**
     * Reads and writes go straight to the shared Area object.
     */
    public double getLongitude() {
        return areaParams.longitude;
    }
    
    public void setLongitude(double longitude) {
        areaParams.longitude = longitude;
    }
    
    public double getLatitude() {
        return areaParams.latitude;
    }
    
    public void setLatitude(double latitude) {
        areaParams.latitude = latitude;
    }
    
    public String getRadius() {
        return areaParams.radius;
    }
    
    public void setRadius(String radius) {
        areaParams.radius = radius;
    }

    public String getStartDate() {
        return rangeParams.start_date;
    }

    public void setStartDate(String start) {
        rangeParams.start_date = start;
    }


    public String getEndDate() {
        return rangeParams.end_date;
    }

    public void setEndDate(String end) {
        rangeParams.end_date = end;
    }

    public String getTakeStartDate() {
        return takeRangeParams.take_start;
    }

    public void setTakeStartDate(String start) {
        takeRangeParams.take_start = start;
    }


    public String getTakeEndDate() {
        return takeRangeParams.take_end;
    }

    public void setTakeEndDate(String end) {
        takeRangeParams.take_end = end;
    }

    /**
     * Price keeps min and max private, but the outer class can still reach them because
     * nested-class private members are visible inside the enclosing class.
     */
    public String getMinPrice() {
        return priceParams.min;
    }

    public void setMinPrice(String min) {
        priceParams.min = min;
    }

    public String getMaxPrice() {
        return priceParams.max;
    }

    public void setMaxPrice(String max) {
        priceParams.max = max;
    }

    public String getTask_search() {
        return task_search;
    }

    public void setTask_search(String task_search) {
        this.task_search = task_search;
    }

    public String getLocate_1() {
        return locate_1;
    }

    public void setLocate_1(String locate_1) {
        this.locate_1 = locate_1;
    }

    public String getLocate_2() {
        return locate_2;
    }

    public void setLocate_2(String locate_2) {
        this.locate_2 = locate_2;
    }

    public String getLocate_3() {
        return locate_3;
    }

    public void setLocate_3(String locate_3) {
        this.locate_3 = locate_3;
    }

    @Override
    public String toString()
    {
        // Each key:value pair ends with a newline except the last one, locate_3. Area, range and
        // price come from the serialized shared objects.
        StringBuilder sb = new StringBuilder();
        sb.append("type:");
        sb.append(type);
        sb.append("\n");

        sb.append("status:");
        sb.append(status);
        sb.append("\n");

        sb.append("area:");
        sb.append(getArea());
        sb.append("\n");

        sb.append("range:");
        sb.append(getRange());
        sb.append("\n");

        sb.append("orderBy:");
        sb.append(orderBy);
        sb.append("\n");

        sb.append("page:");
        sb.append(page);
        sb.append("\n");

        sb.append("price:");
        sb.append(getPrice());
        sb.append("\n");

        sb.append("task_search:");
        sb.append(getTask_search());
        sb.append("\n");

        sb.append("locate_1:");
        sb.append(getLocate_1());
        sb.append("\n");

        sb.append("locate_2:");
        sb.append(getLocate_2());
        sb.append("\n");

        sb.append("locate_3:");
        sb.append(getLocate_3());

        return sb.toString();
    }

    /**
     * Its fields are private, so the setMinPrice and setMaxPrice setters are the only way to
     * change them.
     */
    public static class Price {
        private String min = "";

        private String max = "";
    }

    public static class TakeRange {
        public String take_start = "";

        public String take_end = "";
    }

    public static class Range {
        public String start_date = "";

        public String end_date = "";
    }

    /**
     * Coordinates start at 0 and radius starts empty until the setters fill them.
     */
    public static class Area {
        public double longitude = 0d;

        public double latitude = 0d;

        public String radius = "";
    }
}
