package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/** Backend stand-in: carousel banners of each ad slot, from the seed data ("ads"). */
final class Ads {

    static void register(Server s) {
        s.on("ad/findAdInfoList.htm", r -> {
            JSONArray all = Seed.data().getJSONArray("ads");
            JSONArray out = new JSONArray();
            long now = Server.now();
            for (int i = 0; i < all.length(); i++) {
                JSONObject ad = all.getJSONObject(i);
                if (r.get("typeId").length() > 0 && !r.get("typeId").equals(ad.getString("typeId"))) {
                    continue;
                }
                // 没有小区的广告所有小区都显示
                if (r.get("cellId").length() > 0 && ad.getString("cellId").length() > 0 && !r.get("cellId").equals(ad.getString("cellId"))) {
                    continue;
                }
                if (r.get("timeCon").equals("1") && (now < ad.getLong("startTimeStamp") || now > ad.getLong("endTimeStamp"))) {
                    continue;
                }
                JSONObject o = new JSONObject();
                o.put("adId", ad.getString("adId"));
                o.put("adName", ad.getString("adName"));
                o.put("typeId", ad.getString("typeId"));
                o.put("imgUrlFull", r.url("img/" + ad.getString("img")));
                out.put(o);
            }
            return out;
        });
    }
}
