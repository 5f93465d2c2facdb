/*
 * Reads the province, city and district dictionary tables from the database DBManager opens,
 * turning each cursor row into a Province, City or District bean. Provinces are listed whole,
 * cities by province code and districts by city code, each sorted by its own code column, and the
 * city lookup can also fill in every city's districts. All queries go through the one DBManager
 * instance fetched at construction, and closedb closes that shared database.
 */
package com.pelralix.invoicehash.db;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class ProCityDisDao {

    DBManager db = null;

    public ProCityDisDao(Context context) {
        // getInstance returns null while the asset copy or open fails, so every later query here
        // needs that open to have succeeded.
        db = DBManager.getInstance(context);
    }

    public ArrayList<Province> getPro() {

        ArrayList<Province> proList = new ArrayList<>();
        String sql = "SELECT `name`, province_code FROM t_dic_province ORDER BY province_code";
        Cursor cursor = db.query(sql);
        while (cursor.moveToNext()) {
            Province pro = new Province();
            pro.setName(cursor.getString(cursor.getColumnIndex("name")));
            pro.setProvince_code(cursor.getString(cursor
                    .getColumnIndex("province_code")));
            proList.add(pro);
        }
        cursor.close();
        return proList;

    }

    public ArrayList<City> getCityByProCode(String proCode, int type) {

        ArrayList<City> cityList = new ArrayList<>();
        String sql = "SELECT city_name,city_code  FROM t_dic_city WHERE province_code = ?"
                + " ORDER BY city_code";
        // String.valueOf turns a null code into the text "null" instead of throwing.
        Cursor cursor = db.query(sql, new String[]{String.valueOf(proCode)});
        while (cursor.moveToNext()) {
            City city = new City();
            city.setCity_name(cursor.getString(cursor.getColumnIndex("city_name")));
            city.setCity_code(cursor.getString(cursor.getColumnIndex("city_code")));
            // With type 1 each city runs one more district query while this cursor is still open;
            // any other type leaves districts unset.
            if (type == 1) {
                ArrayList<District> districts = getDisByCityCode(city.getCity_code());
                city.setDistricts(districts);
            }
            cityList.add(city);
        }
        cursor.close();
        return cityList;
    }

    public ArrayList<District> getDisByCityCode(String cityCode) {

        ArrayList<District> districtList = new ArrayList<>();
        String sql = "SELECT district_name, district_code FROM t_dic_district  WHERE city_code = ?"
                + " ORDER BY district_code";
        Cursor cursor = db.query(sql, new String[]{String.valueOf(cityCode)});
        while (cursor.moveToNext()) {
            District district = new District();
            district.setDistrict_name(cursor.getString(cursor
                    .getColumnIndex("district_name")));
            district.setDistrict_code(cursor.getString(cursor
                    .getColumnIndex("district_code")));
            districtList.add(district);
        }
        cursor.close();
        return districtList;
    }

    public void closedb() {
        db.closeDatabase();
    }

}
