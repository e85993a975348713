package com.cocos.lib;

import android.util.Log;

/**
 * Stand-in for the Cocos engine's bridge into the game script. There is no script engine here:
 * each script is logged under the tag CocosJavascriptJavaBridge, as the game script would get it.
 */
public class CocosJavascriptJavaBridge {
    public static void evalString(String script) {
        Log.i("CocosJavascriptJavaBridge", script);
    }
}
