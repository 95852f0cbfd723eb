// Stand-in for the Priderex face check settings (com.priderex.face.Config): the app name the
// identity check shows.
package com.priderex.face;

public class Config {
    public static String appName;
}
