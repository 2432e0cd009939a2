/*
 * Holds an activity list reply: an int status field, a message, and a list of activity items whose
 * fields are all strings (type, content, rule, start and end time, icon, status, event, app id and
 * name). Getters return fields as stored, so no time or number is parsed here, and an unset list
 * stays null.
 */
package api.model;

import java.io.Serializable;
import java.util.List;

public class ActivityListResponse implements Serializable {
    public int xsta;
    public String message;
    public List<ActivityItem> data;

    public List<ActivityItem> getData() {
        return data;
    }

    public static class ActivityItem implements Serializable {
        public String id;
        public String act_type;
        public String act_content;
        public String start_time;
        public String end_time;
        public String icon;
        public String act_rule;
        public String status;
        public String event;
        public String appid;
        public String appname;
        public String content;

        public String getActType() {
            return act_type;
        }

        public String getActRule() {
            return act_rule;
        }

        public String getContent() {
            return content;
        }

        public String getStartTime() {
            return start_time;
        }

        public String getEndTime() {
            return end_time;
        }
    }
}
