/*
 * Bridges JavaScript in a WebView and a DataObserver module in both directions. callJs and
 * callJsFunction call page functions through "javascript:" URLs, and callJs can store a callback
 * under a random UUID that the page returns through mybridge.jsCallBackToNative. The page reaches
 * native code through callHandler, which queues work for handleMessage, or through the syn
 * overloads, which call the module at once. setModule must run before any page call, because every
 * reflection path dereferences module.
 */
package jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.ExceptionUtil;

/**
 * Built with Handler's no-argument constructor, so messages are handled on the Looper of the
 * constructing thread, and that thread must have a Looper.
 */
public class ObserverRegistry extends Handler {

    public DataObserver module;

    public WebView webView;

    /**
     * Pending callJs callbacks keyed by UUID; an entry leaves the map only when the page answers
     * with its id.
     */
    public Map<String, ActorAction> callbacks;

    public ObserverRegistry(Context context, WebView webView) {
        this.webView = webView;
        callbacks = new HashMap<>();
    }

    /**
     * Serializes args as a JSON array and strips the brackets. Example: ("a", 1) becomes ["a",1]
     * and then "a",1; null or no args give an empty string.
     */
    private String toJsArgs(Object... args){
        if(args==null || args.length==0){
            return "";
        }
        JSONArray array = new JSONArray();
        for(Object arg:args){
            array.put(arg);
        }
        String argsJson = array.toString();
        argsJson = argsJson.substring(1,argsJson.length()-1);
        return argsJson;
    }

    /**
     * 调用js方法，可传入回调异步处理结果返回
     * @param funcName js方法名
     * @param Data 传给js的数据，只支持String和JSONObject
     * @param callback js返回结果时的回调
     */
    public void callJs(String funcName, Object Data, ActorAction callback) {
        StringBuffer s = new StringBuffer();
        s.append("javascript:" + funcName + "(");

        // Only a String or a JSONObject is passed on; JSONObject.quote escapes a String, and any
        // other type is dropped, so the call carries no data argument.
        if (Data != null) {
            if (Data instanceof String) {
                s.append(JSONObject.quote((String) Data));
            } else if (Data instanceof JSONObject) {
                s.append("" + Data + "");
            } else {
                Data = null;
            }
        }

        if(Data!=null && callback != null){
            s.append(",");
        }

        // Example: funcName "show", Data "hi" and a callback give
        // javascript:show("hi",function(data){...}), and that function forwards data with the new
        // id.
        if (callback != null) {
            String callBackId = UUID.randomUUID().toString();
            s.append("function(data){");

            //当js不返回数据的时候，data是undefined值。
            //当js返回的数据类型是非字符串类型时，data是json对象，需要先序列化
            s.append("if(data==undefined){");
            s.append("\tmybridge.jsCallBackToNative(null,'"+callBackId+"');");
            s.append("}else if(typeof(data)=='object'){");
            s.append("\tmybridge.jsCallBackToNative(JSON.stringify(data),'"+callBackId+"');");
            s.append("}else{");
            s.append("\tmybridge.jsCallBackToNative(data,'"+callBackId+"');");
            s.append("}");
            s.append("}");

            callbacks.put(callBackId, callback);
        }
        s.append(")");

        webView.loadUrl(s.toString());
    }

    /**
     * 直接调用js已经在全局变量funcs中注册的函数，调用后将其置空
     * @param funcName funcs中的函数键
     * @param params 传给函数的参数
     */
    public void callJsFunction(String funcName, Object ... params){
        if(funcName==null){
            return;
        }

        StringBuffer buffer = new StringBuffer();
        String argsJson = toJsArgs(params);

        // funcName is inserted unquoted between the brackets, so it must already be a JavaScript
        // expression, such as a number or a quoted key.
        buffer.append("javascript:funcs["+funcName+"]");
        buffer.append("("+argsJson+");");
        webView.loadUrl(buffer.toString());

        buffer = new StringBuffer();
        // A second URL clears the entry, so each registered function is called only once from
        // here.
        buffer.append("javascript:funcs["+funcName+"]=null;");
        webView.loadUrl(buffer.toString());

    }

    /**
     * 调用js method 的本地映射。
     * 在module的类及其父类中查找参数为(JSONObject, String)的同名方法并调用。
     * @param methodName js触发的android方法名称
     * @param data js触发android方法时传递的数据，需为json字符串
     * @param callBackId 回调js方法时需要的参数
     */
    public void invokeModuleMethod(String methodName,String data,String callBackId){
        boolean isMethodExist = false;
        Exception e1 = null;
        JSONObject jo = null;
        try {
            // data must be the text of a JSON object; a parse failure is rethrown unchecked.
            jo = new JSONObject(data);
        }catch(JSONException e){
            throw sneakyThrow(e);
        }
        Class clazz = this.module.getClass();
        // Checks the module's class and then each superclass, stopping before Object or after the
        // first successful call; getDeclaredMethod sees only the methods declared on the class
        // being checked.
        while(clazz!=Object.class && isMethodExist==false){
            try{
                Method method = clazz.getDeclaredMethod(
                        methodName,
                        JSONObject.class,
                        String.class);
                method.invoke(this.module,jo,callBackId);
                isMethodExist = true;
            }catch(Exception e){
                e1 = e;
            }
            clazz = clazz.getSuperclass();
        }
        // When no class yields a successful call, the last recorded exception is rethrown.
        if(isMethodExist == false){
            throw sneakyThrow(e1);
        }
    }

    /**
     * js调用本地方法的入口，通过Handler转发处理
     * @param name 方法名
     * @param params 参数json字符串
     * @param callBackId 回调id
     */
    @JavascriptInterface
    public void callHandler(String name, String params, String callBackId) {
        // JavascriptInterface calls arrive on a WebView background thread, so the work is handed
        // to handleMessage through this Handler's queue.
        Message msg = new Message();
        Map<String, String> values = new HashMap<>();
        values.put("name", name);
        values.put("params", params);
        values.put("callBackId", callBackId);
        msg.obj = values;
        sendMessage(msg);
    }

    /**
     * 设置处理js调用的module
     *
     * @param module
     */
    public void setModule(DataObserver module) {
        this.module = module;
    }

    @Override
    public void handleMessage(Message msg) {
        Map<String, String> values = (Map<String, String>) msg.obj;
        String name = values.get("name");
        String args = values.get("params");
        String callBackId = values.get("callBackId");

        try {
            invokeModuleMethod(name,args,callBackId);
        } catch (Exception e) {
            // Errors are logged under code 3003 and not rethrown, so a failed page call does not
            // propagate out of the message loop.
            ExceptionUtil.error("3003","js调用本地方法出错！",e);
        }
    }

    /**
     * js返回结果到本地，执行对应id的回调
     * @param data js返回的数据
     * @param callBackId 回调id
     */
    @JavascriptInterface
    public void jsCallBackToNative(String data, String callBackId) {
        // remove runs each callback at most once, and unknown, repeated or null ids are ignored.
        // This runs on the bridge thread, not on the Handler's thread.
        if (callBackId != null) {
            if (callbacks.containsKey(callBackId)) {
                callbacks.remove(callBackId).onResult(data);
            }
        }
    }

    /**
     * 通过反射同步调用module中的无参方法
     */
    @JavascriptInterface
    public String syn(String name) {
        try {
            Class clazz = this.module.getClass();
            Exception e1 = null;
            // Same upward search for a method with no parameters; a non-String return fails the
            // cast and ends in the error result.
            while(clazz!=Object.class){
                try{
                    Method method = clazz.getDeclaredMethod(name);
                    Object ret = method.invoke(this.module);
                    return (String)ret;
                }catch(Exception e){
                    e1 = e;
                }
                clazz = clazz.getSuperclass();
            }
            throw e1;
        }catch(Exception e){
            ExceptionUtil.error("3001","js调用本地方法出错！",e);
            return "{errCode:100,errMsg:'调用客户端本地方法出错！'}";
        }
    }

    /**
     * 通过反射同步调用module中参数为String的方法
     */
    @JavascriptInterface
    public String syn(String name,String params) {
        try {
            Class clazz = this.module.getClass();
            Exception e1 = null;
            while(clazz!=Object.class){
                try{
                    // Looks for a method taking one String; errors are logged under 3002 instead
                    // of 3001.
                    Method method = clazz.getDeclaredMethod(name,String.class);
                    Object ret = method.invoke(this.module,params);
                    return (String)ret;
                }catch(Exception e){
                    e1 = e;
                }
                clazz = clazz.getSuperclass();
            }
            throw e1;
        }catch(Exception e){
            ExceptionUtil.error("3002","js调用本地方法出错！",e);
            return "{errCode:100,errMsg:'调用原生方法出错'}";
        }
    }

    // 不声明受检异常而原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
