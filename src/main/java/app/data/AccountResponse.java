/*
 * Holds one server reply about accounts: an int status xsta, a message, and an AccountData that
 * carries two lists, logged_account and other_account. Every class here is a plain Serializable
 * holder with public fields plus matching getters and setters, and none of them fills itself. The
 * code that builds the reply sets the fields directly or through the setters. Serializing the tree
 * also needs the List implementations stored in it to be serializable.
 */
package app.data;

import java.io.Serializable;
import java.util.List;

public class AccountResponse implements Serializable {

    public static class AccountData implements Serializable {

        /**
         * Both lists stay null until set, so callers must check before iterating; a list that was
         * never set and an empty list look different here.
         */
        public List<LoggedAccount> logged_account;
        public List<OtherAccount> other_account;

        /**
         * LoggedAccount and OtherAccount carry the same three String fields but are distinct
         * types, so one list cannot hold the other's entries.
         */
        public static class LoggedAccount implements Serializable {

            /**
             * Kept as raw text; nothing here parses it into a time.
             */
            public String lastlogintime;

            public String uid;

            public String username;

            public String getLastlogintime() {
                return lastlogintime;
            }

            public String getUid() {
                return uid;
            }

            public String getUsername() {
                return username;
            }

            public void setLastlogintime(String lastlogintime) {
                this.lastlogintime = lastlogintime;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }

            public void setUsername(String username) {
                this.username = username;
            }
        }

        public static class OtherAccount implements Serializable {

            public String lastlogintime;

            public String uid;

            public String username;

            public String getLastlogintime() {
                return lastlogintime;
            }

            public String getUid() {
                return uid;
            }

            public String getUsername() {
                return username;
            }

            public void setLastlogintime(String lastlogintime) {
                this.lastlogintime = lastlogintime;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }

            public void setUsername(String username) {
                this.username = username;
            }
        }

        public List<LoggedAccount> getLogged_account() {
            return logged_account;
        }

        public void setLogged_account(List<LoggedAccount> lst) {
            this.logged_account = lst;
        }

        public List<OtherAccount> getOther_account() {
            return other_account;
        }

        public void setOther_account(List<OtherAccount> lst) {
            this.other_account = lst;
        }
    }

    public String message;

    public AccountData xinfo;

    public int xsta;

    public String getMessage() {
        return message;
    }

    public AccountData getXinfo() {
        return xinfo;
    }

    public int getXsta() {
        return xsta;
    }

    public void setMessage(String msg) {
        this.message = msg;
    }

    public void setXinfo(AccountData data) {
        this.xinfo = data;
    }

    public void setXsta(int xsta) {
        this.xsta = xsta;
    }
}
