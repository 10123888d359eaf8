/*
 * Pairs a protocol number with an info string, defaulting to 0 and empty.
 */
package org.cocos2dx.lua;

class Java2CObject {
    
    public int protocol = 0;
    
    String infoString = "";
    
    public Java2CObject()
    {
        infoString = "";
    }
}
