/*
 * Keeps a process-wide stack of activities so they can be finished together or one at a time.
 * Callers push each activity themselves, because nothing here adds to the stack automatically.
 */
package app.payment;

import android.app.Activity;

import java.util.Stack;

/**
 *
 * 用于保存当前的Activity
 */
public class ActivityStack {
   /**
    * The stack is static, so every caller shares the same one.
    */
   public static Stack<Activity> activities = new Stack<>();
   public static ActivityStack instance = new ActivityStack();
   public static ActivityStack getInstance() {
      return instance;
   }
   /**
    * 结束所有Activity
    */
   public void finishAll() {
      // Each activity is popped before it is finished, so the stack ends empty even if null
      // entries were pushed.
      while (!activities.isEmpty()) {
         Activity activity = activities.pop();
            if (activity != null) {
               activity.finish();
         }
      }
   }
   /**
    * 结束指定的Activity
    */
   public void finishActivity(Activity activity) {
      if (activity != null) {
         activity.finish();
         activities.remove(activity);
      }
   }
   /**
    * 添加指定的Activity
    */
   public void pushActivity(Activity activity) {
       activities.add(activity);
   }
}
