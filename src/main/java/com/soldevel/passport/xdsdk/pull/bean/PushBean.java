package com.soldevel.passport.xdsdk.pull.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The local notifications that the server's push content holds:
 * {"notifications": [{"id", "md5", "time_zone", "start_time", "stop_time", "title", "body", "url"}]}
 * with times as "yyyy-MM-dd HH:mm:ss".
 */
public class PushBean {
    public List<NotificationBean> notifyBeans = new ArrayList<>();

    public static class NotificationBean {
        public int id;
        public String md5;
        public String timeZone;
        public String startTime;
        public String stopTime;
        public String title;
        public String body;
        public String url;
    }

    /**
     * Fills this from the content; null when it holds no notifications.
     */
    public PushBean parser(JSONObject json) {
        // A missing "notifications", or one that is not an array, gives null. An empty array gives
        // this with an empty list.
        JSONArray list = json.optJSONArray("notifications");
        if (list == null) {
            return null;
        }
        for (int i = 0; i < list.length(); i++) {
            // Entries that are not objects are skipped.
            JSONObject o = list.optJSONObject(i);
            if (o != null) {
                NotificationBean bean = new NotificationBean();
                // A missing id gives 0, and a missing string field gives "", never null.
                bean.id = o.optInt("id");
                bean.md5 = o.optString("md5");
                bean.timeZone = o.optString("time_zone");
                bean.startTime = o.optString("start_time");
                bean.stopTime = o.optString("stop_time");
                bean.title = o.optString("title");
                bean.body = o.optString("body");
                bean.url = o.optString("url");
                // Each call appends to the same list, so parsing twice holds both sets.
                notifyBeans.add(bean);
            }
        }
        return this;
    }
}
