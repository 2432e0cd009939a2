/*
 * Mutable description of a floating item with a title, colors, an icon and badge text; equality
 * and hashing depend on the title alone.
 */
package app.payment;

import android.graphics.Bitmap;

public class FloatItem {
    public String title;
    public int titleColor = 0xff000000;
    public int bgColor = 0xffffffff;
    public Bitmap icon;
    /**
     * Stays null until assigned directly, since neither the constructor nor any setter sets it.
     */
    public String dotNum = null;

    public FloatItem(String title, int titleColor, int bgColor, Bitmap icon) {
        this.title = title;
        this.titleColor = titleColor;
        this.bgColor = bgColor;
        this.icon = icon;
    }

    public String getDotNum() {
        return this.dotNum;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Items with equal titles are equal whatever their colors, icon or badge; the title must be
     * non-null, because both this method and hashCode dereference it.
     */
    @Override
    public boolean equals(Object object) {
        if (object == null) return false;
        if (object == this) return true;
        return object instanceof FloatItem ? ((FloatItem) object).title.equals(this.title) : false;
    }

    @Override
    public int hashCode() {
        return this.title.hashCode();
    }

    @Override
    public String toString() {
        return "FloatItem{title='" + this.title + '\'' + ", titleColor=" + this.titleColor + ", bgColor=" + this.bgColor + ", icon=" + this.icon + ", dotNum='" + this.dotNum + '\'' + '}';
    }
}
