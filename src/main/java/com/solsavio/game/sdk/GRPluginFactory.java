/*
 * Loads a plugin catalogue from one XML asset into four maps and builds plugin objects from it by
 * reflection. loadPluginInfo must run first. It clears every map, parses the asset, fills params
 * and domains by name, and stores plugins by class name and, where given, by integer type. The
 * getters wrap or look up those maps. The init methods turn a configured class name into an
 * instance, returning null when the name is unknown or construction fails.
 */
package com.solsavio.game.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads assets/solsavio_plugin_config.xml:
 * <pre>
 * &lt;solsavio&gt;
 *   &lt;params&gt;&lt;param name="GR_APPID" value="1"/&gt;...&lt;/params&gt;
 *   &lt;domains&gt;&lt;domain name="DOMAIN" value="http://host"/&gt;...&lt;/domains&gt;
 *   &lt;plugins&gt;&lt;plugin type="1" name="com.x.UserPlugin"/&gt;&lt;plugin name="com.x.HttpPlugin"/&gt;&lt;/plugins&gt;
 * &lt;/solsavio&gt;
 * </pre>
 * A value may name a system property as ${name}; it is replaced by that property ("" if unset).
 */
public class GRPluginFactory {

    public static final String CONFIG_FILE = "solsavio_plugin_config.xml";
    /**
     * Matches ${...} and captures the text between the braces as group 1.
     */
    private static final Pattern PROPERTY = Pattern.compile("\\$\\{([^}]+)\\}");

    /**
     * Created lazily on the first getInstance call and reused afterwards.
     */
    private static GRPluginFactory instance;

    private final Map<String, String> params = new HashMap<>();
    private final Map<String, String> domains = new HashMap<>();
    private final Map<Integer, String> pluginsByType = new HashMap<>();
    /**
     * Maps each listed class name to itself, so initPluginWithoutActivity(String) can build only
     * classes named in the XML.
     */
    private final Map<String, String> pluginsByName = new HashMap<>();

    private GRPluginFactory() {
    }

    public static GRPluginFactory getInstance() {
        if (instance == null) {
            instance = new GRPluginFactory();
        }
        return instance;
    }

    public void loadPluginInfo(Context base) throws FileNotFoundException {
        // Clearing first makes a reload replace the previous catalogue instead of merging with it.
        params.clear();
        domains.clear();
        pluginsByType.clear();
        pluginsByName.clear();
        Document doc;
        try (InputStream in = base.getAssets().open(CONFIG_FILE)) {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } catch (Exception e) {
            // Any open or parse error is rethrown as FileNotFoundException, with the maps already
            // empty.
            throw new FileNotFoundException(CONFIG_FILE + ": " + e);
        }
        read(doc.getElementsByTagName("param"), params);
        read(doc.getElementsByTagName("domain"), domains);
        NodeList plugins = doc.getElementsByTagName("plugin");
        for (int i = 0; i < plugins.getLength(); i++) {
            Element element = (Element) plugins.item(i);
            String name = element.getAttribute("name").trim();
            if (name.isEmpty()) {
                continue;
            }
            pluginsByName.put(name, name);
            // Plugins without a name are skipped, and a repeated name or type keeps the last
            // entry. A type that is not an integer throws NumberFormatException out of this
            // method, leaving params and domains filled and the plugin maps partial.
            if (!element.getAttribute("type").isEmpty()) {
                pluginsByType.put(Integer.parseInt(element.getAttribute("type").trim()), name);
            }
        }
    }

    private static void read(NodeList nodes, Map<String, String> into) {
        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            // A missing name or value attribute reads as "", and a repeated name keeps its last
            // value.
            into.put(element.getAttribute("name"), resolve(element.getAttribute("value")));
        }
    }

    private static String resolve(String value) {
        Matcher matcher = PROPERTY.matcher(value);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(sb, Matcher.quoteReplacement(System.getProperty(matcher.group(1), "")));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    public GRSDKParams getSDKParams(Context context) {
        // Wraps the params map filled by the last loadPluginInfo.
        return new GRSDKParams(params);
    }

    public GRSDKDomain getSDKDomain(Context context) {
        return new GRSDKDomain(domains);
    }

    public Bundle getMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // Returns the manifest meta-data, or an empty Bundle when there is none or the
                // lookup fails, so the result is never null.
                return info.metaData;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Bundle();
    }

    /** Builds the plugin configured for this type id, passing it the current Activity. */
    public Object initPlugin(int type) {
        String name = pluginsByType.get(type);
        if (name == null) {
            return null;
        }
        try {
            Class<?> pluginClass = Class.forName(name);
            try {
                // A constructor taking an Activity is preferred, and the no-argument constructor
                // runs only when none exists. Any other error, including a missing class, is
                // logged and yields null.
                return pluginClass.getConstructor(Activity.class).newInstance(GRSDK.getInstance().getContext());
            } catch (NoSuchMethodException e) {
                return pluginClass.newInstance();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public Object initPluginWithoutActivity(int type) {
        // Looks up by type id like initPlugin but always uses the no-argument constructor.
        return newInstance(pluginsByType.get(type));
    }

    public Object initPluginWithoutActivity(String className) {
        // The argument must be a class name listed in the XML; any other name gives null.
        return newInstance(pluginsByName.get(className));
    }

    private static Object newInstance(String name) {
        if (name == null) {
            return null;
        }
        try {
            return Class.forName(name).newInstance();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
