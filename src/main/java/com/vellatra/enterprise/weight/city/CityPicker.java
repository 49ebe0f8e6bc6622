/*
 * Builds three equal-width wheels side by side and fills them from a JSON array whose province
 * objects hold a "name" and a "city" array, each city holding a "name" and an "area" array of
 * strings. Settling the province wheel refills cities and areas, settling the city wheel refills
 * areas, and getSelect reads the displayed text at each wheel's index.
 */
package com.vellatra.enterprise.weight.city;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.vellatra.enterprise.weight.WheelView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Three wheels for province, city and area, read from assets/city.json. Changing the province
 * refills the cities and areas; changing the city refills the areas.
 */
public class CityPicker extends LinearLayout {

    private final WheelView mProvince;
    private final WheelView mCity;
    private final WheelView mArea;
    private JSONArray mProvinces;

    public CityPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mProvince = addWheel(context);
        mCity = addWheel(context);
        mArea = addWheel(context);
        try {
            // A missing or malformed file is only logged, leaving the wheels unfilled.
            mProvinces = new JSONArray(readAsset(context, "city.json"));
            mProvince.setData(names(mProvinces));
            // Starts on the first province with its first city and area.
            fillCities(0);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        mProvince.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                fillCities(id);
            }

            @Override
            public void selecting(int id, String text) {
            }
        });
        mCity.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                // Areas are looked up under the province currently shown, since a city index alone
                // does not identify a city.
                fillAreas(mProvince.getValue(), id);
            }

            @Override
            public void selecting(int id, String text) {
            }
        });
    }

    /**
     * The chosen province, city and area names.
     */
    public ArrayList<String> getSelect() {
        ArrayList<String> list = new ArrayList<>();
        // Entries come in province, city, area order.
        list.add(mProvince.getText(mProvince.getValue()));
        list.add(mCity.getText(mCity.getValue()));
        list.add(mArea.getText(mArea.getValue()));
        return list;
    }

    private WheelView addWheel(Context context) {
        WheelView wheel = new WheelView(context);
        // Width 0 with weight 1 gives each wheel an equal third of the row.
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    private void fillCities(int province) {
        mCity.setData(names(cities(province)));
        // setDefault does not notify, so resetting the city wheel does not trigger a second
        // fillAreas; the call below does it directly.
        mCity.setDefault(0);
        fillAreas(province, 0);
    }

    private void fillAreas(int province, int city) {
        // Province 0 and city 2 read the "area" array of the third city of the first province.
        JSONArray areas = cities(province).optJSONObject(city).optJSONArray("area");
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < areas.length(); i++) {
            list.add(areas.optString(i));
        }
        mArea.setData(list);
        mArea.setDefault(0);
    }

    private JSONArray cities(int province) {
        return mProvinces.optJSONObject(province).optJSONArray("city");
    }

    private static ArrayList<String> names(JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            list.add(item.optString("name"));
        }
        return list;
    }

    private static String readAsset(Context context, String name) throws IOException {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The whole file is collected before decoding, so a UTF-8 character split across two
            // 4096-byte reads still decodes correctly.
            return out.toString("UTF-8");
        }
    }
}
