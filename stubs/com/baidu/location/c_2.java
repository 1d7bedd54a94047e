// Stand-in for the location SDK's listener interface (a device service that can't be had here), under the name the app uses.
package com.baidu.location;

public interface c_2 {
    // a location result
    void a(BDLocation location);
}
