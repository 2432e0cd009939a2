/*
 * Mutable holder for one progress-style item: a ProgressBar reference, title/text/subtitle/tag
 * strings, progress and max counters, and metadata such as id, icon, name, description, url and
 * packageName. All fields are public, so callers can read or write them directly as well as
 * through the accessors. Id, icon, name, description, url and packageName have setters but no
 * getters, so they are read through the fields. Nothing checks that progress stays within 0..max;
 * callers must keep that range themselves.
 */
package app.model2;

import android.widget.ProgressBar;

import model.DownloadTask;

public class ChannelInfo {
    public ProgressBar progressBar;
    public String title ,text , subtitle , tag;
    public int progress ,max;
    public int id;
    public String icon, name, description, url, packageName;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getMax() {
        return max;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public int getProgress() {
        return progress;
    }

    public String getTag() {
        return tag;
    }

    public void setMessage(String str) {
    }

    public void setTitle(String str) {
        this.title = str;
    }

    public void setText(String str) {
        this.text = str;
    }

    public void setHint(String str) {
    }

    public void setSubtitle(String str) {
        this.subtitle = str;
    }

    public void setListener(DownloadTask downloadTask) {
    }

    public void setIconRes(int i) {
    }

    public void setStep(int duration) {
    }

    public void setColor(int duration) {
    }

    public void setDuration(int duration) {
    }

    public void setFlags(int duration) {
    }

    public void setMax(int i) {
        this.max = i;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void setProgress(int i) {
        this.progress = i;
    }

    public void setTag(String str) {
        this.tag = str;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        // Joins tag, text and progress with commas, e.g. tag "dl", text "Saving", progress 40
        // gives "dl,Saving,40"; a null tag or text prints as "null".
        return this.tag + "," + this.text + "," + this.progress;
    }
}
