/*
 * Holds an area list reply: an int status field, a message and a list of string-only area entries.
 * Only service and start time have getters; the other entry fields are read directly.
 */
package api.model;

import java.io.Serializable;
import java.util.List;

public class AreaListResponse implements Serializable {
    public int xsta;
    public String message;
    public List<AreaItem> data;

    public List<AreaItem> getData() {
        return data;
    }

    public static class AreaItem implements Serializable {
        public String area_service;
        public String id;
        public String apkname;
        public String start_time;
        public String apkid;

        public String getAreaService() {
            return area_service;
        }

        public String getStartTime() {
            return start_time;
        }
    }
}
