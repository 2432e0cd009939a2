/*
 * Holds bare host names, with no scheme or path, in one shared array.
 */
package plugin;

/**
 * The production hosts of the plugin's server, in the order PluginConfig.switchDomain tries them.
 */
public final class ApiUrls {
    public static final String[] hosts = {"mobile.example", "mobile2.example", "mobile3.example"};
}
