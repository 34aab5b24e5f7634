/*
 * Builds three index-aligned lists for a province, city and street picker from the bundled
 * city.json resource. init hands parsing to the AppOperator executor, so the getters return empty
 * lists until that background work finishes. They stay empty if the JSON does not parse or has no
 * data. For province i, options2Items.get(i) holds its city names and options3Items.get(i).get(c)
 * holds the street names of city c.
 */
package com.ralnerex.everyonewitnessed.common;

import android.util.Log;

import com.ralnerex.everyonewitnessed.EwApplication;
import com.ralnerex.everyonewitnessed.entity.CityJson;
import com.xingzhi.android.open.tool.ConvertTool;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * 地址
 */
public class AddressHelper {
    /**
     * Created on the first call to getInstance and kept for the life of the process.
     */
    private static AddressHelper mInstance;
    /**
     * Volatile so that lists assigned on the executor thread are seen by other threads that read
     * the getters.
     */
    private volatile ArrayList<CityJson.JsonData.Provinces> options1Items = new ArrayList<>();
    private volatile ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private volatile ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();

    public static AddressHelper getInstance() {
        if (mInstance == null) {
            mInstance = new AddressHelper();
        }
        return mInstance;
    }

    public void init() {
        // Meant to be called once at startup; each call queues another full parse.
        AppOperator.getExecutor().execute(() -> {
            initJsonData();
        });
    }

    private void initJsonData() {
        //解析数据
        String json = getJson();
        Log.d("test", json);
        CityJson entity = ConvertTool.fromJson(json, CityJson.class);
        if (entity == null || entity.data == null) {
            return;
        }
        // The lower levels are built apart and the three lists are published together at the end,
        // so no province is visible before its cities.
        ArrayList<ArrayList<String>> cities = new ArrayList<>();
        ArrayList<ArrayList<ArrayList<String>>> areas = new ArrayList<>();
        /**
         * 添加城市数据
         */
        for (int i = 0; i < entity.data.provinces.size(); i++) {//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三级）
            for (int c = 0; c < entity.data.provinces.get(i).citys.size(); c++) {//遍历该省份的所有城市
                CityList.add(entity.data.provinces.get(i).citys.get(c).name);//添加城市
                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表
                //如果无地区数据，建议添加空字符串，防止数据为null 导致三个选项长度不匹配造成崩溃
                if (entity.data.provinces.get(i).citys.get(c).streets == null) {
                    // Example: a city whose streets is null gets the list [""], so
                    // options3Items.get(i).get(c) still exists and has size 1.
                    City_AreaList.add("");
                } else {
                    for (int d = 0; d < entity.data.provinces.get(i).citys.get(c).streets.size(); d++) {//该城市对应地区所有数据
                        String AreaName = entity.data.provinces.get(i).citys.get(c).streets.get(d).name;
                        City_AreaList.add(AreaName);//添加该城市所有地区数据
                    }

                }
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }

            /**
             * 添加城市数据
             */
            cities.add(CityList);

            /**
             * 添加地区数据
             */
            areas.add(Province_AreaList);
        }
        options2Items = cities;
        options3Items = areas;
        options1Items = entity.data.provinces;
    }

    private String getJson() {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            // Read as a class-loader resource under assets/; the lines are joined without
            // newlines, which JSON parsing does not need.
            InputStream is = EwApplication.getInstance().getClass().getClassLoader().getResourceAsStream("assets/city.json");
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                stringBuilder.append(line);
            }
            br.close();
            isr.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * Returns the current list itself; parsing replaces the list rather than filling it, so
     * callers that kept the earlier empty list must read it again after init completes.
     */
    public ArrayList<CityJson.JsonData.Provinces> getOptions1Items() {
        return options1Items;
    }

    public ArrayList<ArrayList<String>> getOptions2Items() {
        return options2Items;
    }

    public ArrayList<ArrayList<ArrayList<String>>> getOptions3Items() {
        return options3Items;
    }
}
