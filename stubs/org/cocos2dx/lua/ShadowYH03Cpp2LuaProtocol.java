// Stand-in for the game's native code and Lua side, which can't be had here (see README.md).
package org.cocos2dx.lua;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game's Lua side behind the native java2CUpdateInfo (a Robolectric shadow): it
 * logs and keeps each message in the order it arrives.
 */
@Implements(YH03Cpp2LuaProtocol.class)
public class ShadowYH03Cpp2LuaProtocol {

    /** One message as the Lua side received it. */
    public static class Message {
        public final int protocol;
        public final String info;

        Message(int protocol, String info) {
            this.protocol = protocol;
            this.info = info;
        }

        @Override
        public String toString() {
            return protocol + " " + info;
        }
    }

    private static final List<Message> received = new ArrayList<Message>();

    @Implementation
    protected static void java2CUpdateInfo(int protocolIndex, String infoString) {
        Log.i("LuaSide", "received " + protocolIndex + " " + infoString);
        synchronized (received) {
            received.add(new Message(protocolIndex, infoString));
        }
    }

    /** A copy of what Lua has received so far, in order. */
    public static List<Message> received() {
        synchronized (received) {
            return new ArrayList<Message>(received);
        }
    }

    public static void clear() {
        synchronized (received) {
            received.clear();
        }
    }
}
