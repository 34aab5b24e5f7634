/*
 * Models a region tree read from JSON with capitalised keys: a root holding Provinces, each
 * province holding Citys, and each city holding Streets. Provinces, City and Streets implement
 * IPickerViewData by returning their name, so the list at each level can be given straight to a
 * picker view as its labels.
 */
package com.ralnerex.everyonewitnessed.entity;

import com.contrarywind.interfaces.IPickerViewData;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CityJson {

  /**
   * This type carries its own data, msg and code fields rather than being wrapped in AMBaseDto.
   */
  public JsonData data;
  public String msg;
  public int code;

  public static class JsonData {

    @SerializedName("Id")
    public int id;
    @SerializedName("Name")
    public String name;
    @SerializedName("Provinces")
    public ArrayList<Provinces> provinces;

    public static class Provinces implements IPickerViewData{

      @SerializedName("Id")
      public int id;
      @SerializedName("Name")
      public String name;
      @SerializedName("Citys")
      public ArrayList<City> citys;

      @Override
      public String getPickerViewText() {
        return name;
      }

      public static class City implements IPickerViewData{

        @SerializedName("Id")
        public int id;
        @SerializedName("Name")
        public String name;
        @SerializedName("Streets")
        public ArrayList<Streets> streets;

        @Override
        public String getPickerViewText() {
          return name;
        }

        public static class Streets implements IPickerViewData{

          @SerializedName("Id")
          public int id;
          @SerializedName("Name")
          public String name;

          @Override
          public String getPickerViewText() {
            return name;
          }

        }
      }
    }
  }
}
