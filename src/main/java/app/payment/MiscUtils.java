package app.payment;

import android.app.AlertDialog;
import android.content.Context;

import org.json.JSONObject;

public class MiscUtils {
    /**
     * 将Query转成JSON对象
     * @param listParams 需要json化的参数
     * @param arges 参数之间的间隔
     * @return JSON对象
     */
    public static JSONObject parseQueryToJson(String listParams,String arges){
        JSONObject jsonParam = new JSONObject();
        try {
            String [] pairs = listParams.split(arges);
            for(int i=0;i<pairs.length;i++){
                String [] keyValue = pairs[i].split("=");
                // A pair without "=" makes substring throw, and the catch then stops processing
                // the remaining pairs.
                jsonParam.put(keyValue[0], pairs[i].substring(keyValue[0].length()+1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonParam ;
    }
    /**
     * 显示alert消息框
     * @param context 上下文
     * @param title 标题
     * @param message 消息
     * @param icon Icon
     */
    
    public static void  showAlertDialog(Context context,String title,String message,int icon){
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setIcon(icon);
        b.setTitle(title);
        b.setMessage(message);
        b.show();
    }
    
}
