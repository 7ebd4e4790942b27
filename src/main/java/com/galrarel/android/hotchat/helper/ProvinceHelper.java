/*
 * Builds a static province and city table from string-array resources, and turns province and city
 * names into a region code. loadProvinces fills provinces and, for each province, calls
 * loadCities. loadCities picks the city arrays by the province's numeric code and hands them to
 * addCities. provinceNames is one shared map that holds both province codes and combined city
 * codes. findRegionCode reads the provinces list, so it only finds a match after loadProvinces has
 * run; before that, or on any miss, it returns 0000.
 */
package com.galrarel.android.hotchat.helper;

import android.content.Context;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.lib.LibApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProvinceHelper {

    public static class RegionBase {
        public String name;
        public String code;
    }

    /**
     * fullName and fullCode are the province's name and code with the city's name and code
     * appended.
     */
    public static class CityItem extends RegionBase {
        public String fullName;
        public String fullCode;
    }

    public static class ProvinceItem extends RegionBase {
        public List<CityItem> cities = new ArrayList<>();
    }

    /**
     * Matches by prefix on the short names, not on fullName. It takes the first province whose
     * name starts with the given province, then the first city in it whose name starts with the
     * given city. A matching province with no matching city does not end the search, so later
     * provinces are still tried.
     */
    public static String findRegionCode(String province, String city) {
        if (province == null || city == null) {
            // If either name is missing, this returns the fallback code without searching.
            return "0000";
        }
        // Removes exactly one character from the end when the province ends with the province or
        // city resource text.
        if (province.endsWith(LibApplication.getStringRes(R.string.province))
                || province.endsWith(LibApplication.getStringRes(R.string.city))) {
            province = province.substring(0, province.length() - 1);
        }
        // The city loses one trailing character the same way for the city, county or area2
        // resource texts. If that leaves an empty string, startsWith matches every name, so the
        // first city of the first matching province wins.
        if (city.endsWith(LibApplication.getStringRes(R.string.city))
                || city.endsWith(LibApplication.getStringRes(R.string.county))
                || city.endsWith(LibApplication.getStringRes(R.string.area2))) {
            city = city.substring(0, city.length() - 1);
        }
        for (ProvinceItem item: provinces) {
            if (item.name.startsWith(province)) {
                for (CityItem cityItem: item.cities) {
                    if (cityItem.name.startsWith(city)) {
                        return cityItem.fullCode;
                    }
                }
            }
        }
        return "0000";
    }

    /**
     * Clears both tables first, so a second call rebuilds them instead of appending duplicates.
     * Names and codes pair by index, so the code array must be at least as long as the name array.
     */
    public static void loadProvinces(Context context) {
        provinces.clear();
        provinceNames.clear();
        String names[] = context.getResources().getStringArray(R.array.province_item);
        String codes[] = context.getResources().getStringArray(R.array.province_item_code);
        for (int i = 0, size = names.length; i < size; i++) {
            ProvinceItem item = new ProvinceItem();
            provinces.add(item);
            item.name = names[i];
            item.code = codes[i];
            provinceNames.put(item.code, item.name);
            // Each province's cities are loaded as soon as it is added, so the cities lists and
            // provinceNames are complete when the loop ends.
            loadCities(context, item);
        }
    }

    /**
     * Chooses the resource pair for one province from its code and fills that province's cities.
     */
    private static void loadCities(Context context, ProvinceItem province) {
        String cityNames[] = null;
        String cityCodes[] = null;
        // The code is parsed as a decimal integer, so leading zeros are ignored and a non-numeric
        // code throws NumberFormatException. Codes outside 1 to 34 select no arrays.
        switch (Integer.valueOf(province.code)) {
            // 北京市
            case 1:
                cityNames = context.getResources().getStringArray(R.array.beijing_province_item);
                cityCodes = context.getResources().getStringArray(R.array.beijing_province_code);
                break;
            // 天津市
            case 2:
                cityNames = context.getResources().getStringArray(R.array.tianjin_province_item);
                cityCodes = context.getResources().getStringArray(R.array.tianjin_province_code);
                break;
            // 上海市
            case 3:
                cityNames = context.getResources().getStringArray(R.array.shanghai_province_item);
                cityCodes = context.getResources().getStringArray(R.array.shanghai_province_code);
                break;
            // 重庆市
            case 4:
                cityNames = context.getResources().getStringArray(R.array.chongqing_province_item);
                cityCodes = context.getResources().getStringArray(R.array.chongqing_province_code);
                break;
            // 河北
            case 5:
                cityNames = context.getResources().getStringArray(R.array.hebei_province_item);
                cityCodes = context.getResources().getStringArray(R.array.hebei_province_code);
                break;
            // 山西
            case 6:
                cityNames = context.getResources().getStringArray(R.array.shanxi1_province_item);
                cityCodes = context.getResources().getStringArray(R.array.shanxi1_province_code);
                break;
            // 内蒙古
            case 7:
                cityNames = context.getResources().getStringArray(R.array.neimenggu_province_item);
                cityCodes = context.getResources().getStringArray(R.array.neimenggu_province_code);
                break;
            // 辽宁
            case 8:
                cityNames = context.getResources().getStringArray(R.array.liaoning_province_item);
                cityCodes = context.getResources().getStringArray(R.array.liaoning_province_code);
                break;
            // 吉林
            case 9:
                cityNames = context.getResources().getStringArray(R.array.jilin_province_item);
                cityCodes = context.getResources().getStringArray(R.array.jilin_province_code);
                break;
            // 黑龙江
            case 10:
                cityNames = context.getResources().getStringArray(R.array.heilongjiang_province_item);
                cityCodes = context.getResources().getStringArray(R.array.heilongjiang_province_code);
                break;
            // 江苏
            case 11:
                cityNames = context.getResources().getStringArray(R.array.jiangsu_province_item);
                cityCodes = context.getResources().getStringArray(R.array.jiangsu_province_code);
                break;
            // 浙江
            case 12:
                cityNames = context.getResources().getStringArray(R.array.zhejiang_province_item);
                cityCodes = context.getResources().getStringArray(R.array.zhejiang_province_code);
                break;
            // 安徽
            case 13:
                cityNames = context.getResources().getStringArray(R.array.anhui_province_item);
                cityCodes = context.getResources().getStringArray(R.array.anhui_province_code);
                break;
            // 福建
            case 14:
                cityNames = context.getResources().getStringArray(R.array.fujian_province_item);
                cityCodes = context.getResources().getStringArray(R.array.fujian_province_code);
                break;
            // 江西
            case 15:
                cityNames = context.getResources().getStringArray(R.array.jiangxi_province_item);
                cityCodes = context.getResources().getStringArray(R.array.jiangxi_province_code);
                break;
            // 山东
            case 16:
                cityNames = context.getResources().getStringArray(R.array.shandong_province_item);
                cityCodes = context.getResources().getStringArray(R.array.shandong_province_code);
                break;
            // 河南
            case 17:
                cityNames = context.getResources().getStringArray(R.array.henan_province_item);
                cityCodes = context.getResources().getStringArray(R.array.henan_province_code);
                break;
            // 湖北
            case 18:
                cityNames = context.getResources().getStringArray(R.array.hubei_province_item);
                cityCodes = context.getResources().getStringArray(R.array.hubei_province_code);
                break;
            // 湖南
            case 19:
                cityNames = context.getResources().getStringArray(R.array.hunan_province_item);
                cityCodes = context.getResources().getStringArray(R.array.hunan_province_code);
                break;
            // 广东
            case 20:
                cityNames = context.getResources().getStringArray(R.array.guangdong_province_item);
                cityCodes = context.getResources().getStringArray(R.array.guangdong_province_code);
                break;
            // 广西
            case 21:
                cityNames = context.getResources().getStringArray(R.array.guangxi_province_item);
                cityCodes = context.getResources().getStringArray(R.array.guangxi_province_code);
                break;
            // 海南
            case 22:
                cityNames = context.getResources().getStringArray(R.array.hainan_province_item);
                cityCodes = context.getResources().getStringArray(R.array.hainan_province_code);
                break;
            // 四川
            case 23:
                cityNames = context.getResources().getStringArray(R.array.sichuan_province_item);
                cityCodes = context.getResources().getStringArray(R.array.sichuan_province_code);
                break;
            // 贵州
            case 24:
                cityNames = context.getResources().getStringArray(R.array.guizhou_province_item);
                cityCodes = context.getResources().getStringArray(R.array.guizhou_province_code);
                break;
            // 云南
            case 25:
                cityNames = context.getResources().getStringArray(R.array.yunnan_province_item);
                cityCodes = context.getResources().getStringArray(R.array.yunnan_province_code);
                break;
            // 西藏
            case 26:
                cityNames = context.getResources().getStringArray(R.array.xizang_province_item);
                cityCodes = context.getResources().getStringArray(R.array.xizang_province_code);
                break;
            // 陕西
            case 27:
                cityNames = context.getResources().getStringArray(R.array.shanxi2_province_item);
                cityCodes = context.getResources().getStringArray(R.array.shanxi2_province_code);
                break;
            // 甘肃
            case 28:
                cityNames = context.getResources().getStringArray(R.array.gansu_province_item);
                cityCodes = context.getResources().getStringArray(R.array.gansu_province_code);
                break;
            // 青海
            case 29:
                cityNames = context.getResources().getStringArray(R.array.qinghai_province_item);
                cityCodes = context.getResources().getStringArray(R.array.qinghai_province_code);
                break;
            // 宁夏
            case 30:
                cityNames = context.getResources().getStringArray(R.array.ningxia_province_item);
                cityCodes = context.getResources().getStringArray(R.array.ningxia_province_code);
                break;
            // 新疆
            case 31:
                cityNames = context.getResources().getStringArray(R.array.xinjiang_province_item);
                cityCodes = context.getResources().getStringArray(R.array.xinjiang_province_code);
                break;
            // 香港
            case 32:
                cityNames = context.getResources().getStringArray(R.array.hongkong_province_item);
                cityCodes = context.getResources().getStringArray(R.array.hongkong_province_code);
                break;
            // 澳门
            case 33:
                cityNames = context.getResources().getStringArray(R.array.aomen_province_item);
                cityCodes = context.getResources().getStringArray(R.array.aomen_province_code);
                break;
            // 台湾
            case 34:
                cityNames = context.getResources().getStringArray(R.array.taiwan_province_item);
                cityCodes = context.getResources().getStringArray(R.array.taiwan_province_code);
                break;
        }
        // A province with no matching case keeps an empty cities list and adds nothing to
        // provinceNames.
        if (cityNames != null && cityCodes != null) {
            addCities(province, cityNames, cityCodes);
        }
    }

    /**
     * Appends cities in resource order and registers each combined code. The combined code is
     * plain string concatenation, so a province code 05 with a city code 03 gives 0503. A combined
     * code that equals an existing key, such as a province code, overwrites that entry's name.
     */
    private static void addCities(ProvinceItem province, String names[], String codes[]) {
        for (int i = 0, size = names.length; i < size; i++) {
            CityItem item = new CityItem();
            province.cities.add(item);
            item.name = names[i];
            item.code = codes[i];
            item.fullName = province.name + item.name;
            item.fullCode = province.code + item.code;
            provinceNames.put(item.fullCode, item.fullName);
        }
    }

    /**
     * Process-wide tables shared by every caller. They start empty and are cleared and refilled on
     * each loadProvinces call.
     */
    public static List<ProvinceItem> provinces = new ArrayList<>();
    /**
     * Keys are province codes and combined city codes, and values are the matching names.
     */
    public static Map<String, String> provinceNames = new HashMap<>();
}
