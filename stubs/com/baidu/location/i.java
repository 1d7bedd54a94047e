// Stand-in for the location SDK's client options, under the name the app uses.
package com.baidu.location;

public class i {
    public enum a { Hight_Accuracy, Battery_Saving, Device_Sensors }

    a mode = a.Hight_Accuracy;
    String coorType = "gcj02";
    int scanSpan = 0;
    boolean openGps, needAddress, needDirection, ignoreKill;

    public void a(a mode) { this.mode = mode; }
    public void a(String coorType) { this.coorType = coorType; }
    public void a(int scanSpan) { this.scanSpan = scanSpan; }
    public void a(boolean openGps) { this.openGps = openGps; }
    public void b(boolean needAddress) { this.needAddress = needAddress; }
    public void c(boolean needDirection) { this.needDirection = needDirection; }
    public void d(boolean ignoreKill) { this.ignoreKill = ignoreKill; }
}
