/*
 * Loads the channel settings once from the packaged asset nsdk/config/sdkconf.xml and spreads them
 * across the SDK. loadXmlConfig fills two maps: component tags go into PluginFactory's class-name
 * map, and every other tag goes into config. init then moves the special keys into fields and
 * SdkConfig statics, picks the server pair from the debug flag, and calls decodeParams to decode
 * appid, appkey and ext in place.
 */
package com.prirotor.nsdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.prirotor.nsdk.exception.NSdkException;
import com.prirotor.nsdk.util.AssetReader;
import com.prirotor.nsdk.util.Codec;
import com.prirotor.nsdk.util.Logger;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

final class ChannelConfig {
    /**
     * Set only after loadXmlConfig returns normally, so a failed load leaves it false and the next
     * init call retries the whole load.
     */
    boolean initialized = false;
    String channelId = null;
    String subChannelId = null;
    PluginFactory pluginFactory = null;

    /**
     * Raw settings keyed by XML tag name; after init it no longer holds the channel id,
     * sub-channel id or version keys.
     */
    Map<String, String> config = null;

    private ChannelConfig() {
        pluginFactory = PluginFactory.getInstance();
        config = new HashMap<String, String>();
    }

    void init(Context context) throws NSdkException {
        if (!initialized) {
            try {
                loadXmlConfig(context);
                initialized = true;
            } catch (Exception e) {
                initialized = false;
                throw new NSdkException("channel config init exception:", e);
            }
            //特殊字段
            if (config.containsKey("channelid")) {
                channelId = config.get("channelid");
                config.remove("channelid");
            } else {
                channelId = "";
            }

            if (config.containsKey("subchannelid")) {
                subChannelId = config.get("subchannelid");
                config.remove("subchannelid");
            } else {
                subChannelId = "";
            }

            if (config.containsKey("sdkversion")) {
                SdkConfig.sdkVersion = config.get("sdkversion");
                config.remove("sdkversion");
            } else {
                SdkConfig.sdkVersion = "";
            }

            // parseBoolean is true only for "true" in any letter case and false for a missing key,
            // so the release servers are the default; the debug key stays in config.
            SdkConfig.debugMode = Boolean.parseBoolean(config.get("debug"));
            if (SdkConfig.debugMode) { //debug模式
                SdkConfig.apiServer = "http://203.0.113.10:9093";
                SdkConfig.payServer = "http://203.0.113.10:9094";
            } else {
                SdkConfig.apiServer = "http://sdk-server.example:4003";
                SdkConfig.payServer = "http://sdk-server.example:4004";
                // A payserver entry replaces only the release pay server; debug mode ignores it,
                // and the key stays in config.
                if(config.containsKey("payserver")){
                    SdkConfig.payServer = config.get("payserver");
                }
            }

            // A non-numeric value is logged and left in config, and logLevel keeps its previous
            // value.
            if (config.containsKey("logmodel")) {
                try {
                    SdkConfig.logLevel = Integer.parseInt(config.get("logmodel"));
                    config.remove("logmodel");
                } catch (Exception e) {
                    Logger.getInstance().info("获取日志级别错误：", e);
                }
            }

            decodeParams();
        }
    }

    /**
     * On a decode failure appid and appkey keep their raw value; an ext that fails to decode stays
     * in config and ends the method.
     */
    private void decodeParams(){
        if (config.containsKey("appid")) {
            String value = config.get("appid");
            config.remove("appid");
            try {
                value = new String(Codec.decode(value));
                config.put("appid", value);
            } catch (Exception e) {
                e.printStackTrace();
                config.put("appid", value);
            }
        }
        if (config.containsKey("appkey")) {
            String value = config.get("appkey");
            config.remove("appkey");
            try {
                value = new String(Codec.decode(value));
                config.put("appkey", value);
            } catch (Exception e) {
                e.printStackTrace();
                config.put("appkey", value);
            }
        }

        if (config.containsKey("ext")) {
            String value = config.get("ext");
            if (!TextUtils.isEmpty(value)) {
                try {
                    value = new String(Codec.decode(value));
                } catch (Exception e) {
                    Logger.getInstance().info("解析额外字段异常：", e);
                    return;
                }
                // Example: a decoded "a:1|b:x:y|c" adds a=1 and b=x:y, splitting at the first
                // colon, and skips c, which has none; these entries can overwrite any key,
                // including the decoded appid.
                String[] values = value.split("\\|");
                if (values != null) {
                    for (int i = 0; i < values.length; i++) {
                        int lp = values[i].indexOf(":");
                        if (lp != -1) {
                            config.put(values[i].substring(0, lp), values[i].substring(lp + 1));
                        }
                    }
                    config.remove("ext");
                }
            }
        }
    }

    /**
     * Only attribute positions matter: a plain tag stores its first attribute value, and a
     * component tag maps its first attribute value to its second. Tags named configer or with no
     * attributes are skipped, and a repeated tag overwrites the earlier value.
     */
    void loadXmlConfig(Context context) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        String content = AssetReader.getInstance().read(context, "nsdk/config/sdkconf.xml");
        parser.setInput(new StringReader(content));

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String key = parser.getName();
                    if ("configer".equals(key) || parser.getAttributeCount() == 0) {
                        break;
                    } else if ("component".equals(key)) {
                        pluginFactory.classNames.put(parser.getAttributeValue(0), parser.getAttributeValue(1));
                    } else {
                        config.put(key, parser.getAttributeValue(0));
                    }
                    break;
            }
            eventType = parser.next();
        }
    }

    /*
     ***************************************************************************
     * 获得ChannelConfig实例
     ***************************************************************************
     */
    static ChannelConfig getInstance() {
        if (instance == null) instance = new ChannelConfig();
        return instance;
    }

    private static ChannelConfig instance = null;
}
