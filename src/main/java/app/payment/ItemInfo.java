/*
 * Mutable holder for an item's name, remark, title, token and url strings, with a getter and
 * setter per field; the fields are also public, and all start as null.
 */
package app.payment;

public class ItemInfo {
    public String name;
    public String remark;
    public String title;
    public String token;
    public String url;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
