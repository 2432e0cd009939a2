/*
 * Resolves resources by name and type through Resources.getIdentifier in the app's own package.
 * Because of this, SDK layouts, ids, drawables, strings and the rest work without compiled R
 * constants. init must run before any lookup. The many get methods are pairs of names for the same
 * few lookups.
 */
package app.payment;

import android.content.Context;

/**
 * Finds the SDK's resources by name in the app's own package; 0 when there is none.
 */
public class ResourceUtil {
    /**
     * Stays null until init runs, and any lookup made before then throws NullPointerException.
     */
    private static Context context;

    public static void init(Context ctx) {
        // Only the application context is kept, so this static field never holds on to an
        // Activity.
        context = ctx.getApplicationContext();
    }

    private static int find(String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists, and each public
        // getter passes that 0 straight back.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(String name) {
        return find(name, "layout");
    }

    public static int getLayout(String name) {
        return getLayoutId(name);
    }

    public static int getId(String name) {
        return find(name, "id");
    }

    public static int getViewId(String name) {
        return getId(name);
    }

    /** A drawable, or else a mipmap of that name. */
    public static int getDrawableId(String name) {
        int id = find(name, "drawable");
        // Tries the drawable first. For example, an icon that exists only as a mipmap gets 0 from
        // the first lookup and its id from the second.
        return id != 0 ? id : find(name, "mipmap");
    }

    public static int getImageId(String name) {
        return getDrawableId(name);
    }

    public static int getResourceId(String name) {
        return getDrawableId(name);
    }

    public static int getStringId(String name) {
        return find(name, "string");
    }

    /** The id of the string, as the dialog frames take it. */
    public static int getString(String name) {
        return getStringId(name);
    }

    public static int getStyleId(String name) {
        return find(name, "style");
    }

    public static int getColorId(String name) {
        return find(name, "color");
    }

    public static int getColor(String name) {
        return getColorId(name);
    }

    public static int getAnimId(String name) {
        return find(name, "anim");
    }

    public static int getDimenId(String name) {
        return find(name, "dimen");
    }
}
