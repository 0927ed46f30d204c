package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/** Backend stand-in: city / estate (cell) / building / room pickers, from the seed data. */
final class Params {

    static void register(Server s) {
        s.on("params/findAllCity.htm", r -> Seed.data().getJSONArray("cities"));
        s.on("params/findCellListByCity.htm", r -> where("cells", "cityId", r.get("cityId")));
        s.on("params/findBuildingInfoAll.htm", r -> where("buildings", "cellId", r.get("cellId")));
        s.on("params/findHouseNumberAll.htm", r -> where("houseNumbers", "buildingId", r.get("buildingId")));
    }

    /** 种子数据 key 中 field 等于 value 的各项 */
    static JSONArray where(String key, String field, String value) throws Exception {
        JSONArray all = Seed.data().getJSONArray(key);
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString(field).equals(value)) {
                out.put(all.getJSONObject(i));
            }
        }
        return out;
    }

    static JSONObject find(String key, String field, String value) throws Exception {
        JSONArray a = where(key, field, value);
        return a.length() == 0 ? null : a.getJSONObject(0);
    }

    /** 房号所在的房屋 (楼栋、小区、城市)，登录时的 rhUserHouseList 项；没有这个房号时为 null */
    static JSONObject house(String numberId) throws Exception {
        JSONObject n = find("houseNumbers", "numberId", numberId);
        if (n == null) {
            return null;
        }
        JSONObject b = find("buildings", "buildingId", n.getString("buildingId"));
        JSONObject c = find("cells", "cellId", b.getString("cellId"));
        JSONObject city = find("cities", "cityId", c.getString("cityId"));
        JSONObject h = new JSONObject();
        h.put("cityId", city.getString("cityId"));
        h.put("cityName", city.getString("cityName"));
        h.put("cellId", c.getString("cellId"));
        h.put("cellName", c.getString("cellName"));
        h.put("phone", c.getString("phone"));
        h.put("buildingId", b.getString("buildingId"));
        h.put("buildingName", b.getString("buildingName"));
        h.put("numberId", n.getString("numberId"));
        h.put("numberName", n.getString("numberName"));
        return h;
    }
}
