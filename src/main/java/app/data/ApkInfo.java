package app.data;

import android.widget.ProgressBar;

import org.json.JSONObject;

import app.model2.ChannelInfo;

public class ApkInfo
{

    public String apkIcon;
    public String apkId;
    public String apkName;
    public String apkPackage;
    public String downloadUrl;
    public String giftNums;
    public ProgressBar progressBar;
    public int progress;
    public String status;

    public ApkInfo(JSONObject obj)
    {
        apkId = "";
        apkIcon = "";
        apkName = "";
        apkPackage = "";
        status = "";
        giftNums = "";
        downloadUrl = "";
        if (obj != null)
        {
            apkId = obj.optString("apkid");
            apkIcon = obj.optString("apkicon");
            apkName = obj.optString("apkname");
            apkPackage = obj.optString("apkpackage");
            status = obj.optString("status");
            giftNums = obj.optString("gift_nums");
            obj.optString("buttion_txt");
            downloadUrl = obj.optString("downurl");
        }
    }

    public String getApkIcon()
    {
        return apkIcon;
    }

    public String getApkId()
    {
        return apkId;
    }

    public String getApkName()
    {
        return apkName;
    }

    public String getApkPackage()
    {
        return apkPackage;
    }

    public String getGiftNums()
    {
        return giftNums;
    }

    public String getStatus()
    {
        return status;
    }

    /**
     * Maps status to a resource id by name: "1" gives the id for mmy_gift_state_can_get, "2" gives
     * the id for mmy_gift_state_already_get, and any other status returns -1 without a lookup.
     */
    public int getGiftStateText()
    {
        String name;
        byte flag = -1;
        // Switching on hashCode and then confirming with equals matches strings by value. "1"
        // hashes to 49, and a different string with the same hash still fails equals, which keeps
        // flag at -1.
        switch (status.hashCode())
        {
        default:
            break;

        case 49: // '1'
            if (status.equals("1"))
            {
                flag = 1;
            }
            break;

        case 50: // '2'
            if (status.equals("2"))
            {
                flag = 0;
            }
            break;
        }
        switch (flag)
        {
        default:
            name = null;
            break;

        case 0: // '\0'
            name = "mmy_gift_state_already_get";
            break;

        case 1: // '\001'
            name = "mmy_gift_state_can_get";
            break;
        }
        if (name == null) {
            return -1;
        } else {
            return app.payment.ResourceUtil.getId(name);
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public ChannelInfo toDownloadInfo()
    {
        ChannelInfo downloadInfo = new ChannelInfo();
        // A non-numeric or empty apkId leaves the id as -1, while "123" becomes 123.
        int apkIdInt = -1;
        try {
            apkIdInt = Integer.parseInt(this.apkId);
        } catch (NumberFormatException nfe) {
        }
        downloadInfo.setId(apkIdInt);
        downloadInfo.setIcon(apkIcon);
        downloadInfo.setName(apkName);
        downloadInfo.setDescription("");
        String downUrl = downloadUrl;
        // Every occurrence of "apkuu" in the URL is rewritten to "apku" before the URL is stored.
        downUrl = downUrl.replace("apkuu", "apku");
        downloadInfo.setUrl(downUrl);
        downloadInfo.setPackageName(apkPackage);
        downloadInfo.setProgressBar(progressBar);
        downloadInfo.setProgress(progress);
        return downloadInfo;
    }
}
