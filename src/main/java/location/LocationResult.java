/*
 * Copies one AMapLocation into plain public fields through from(), the only way to build one since
 * the constructor is private. Accuracy is truncated to whole metres, the name comes from the AOI
 * name, and the mode enum is mapped to 1, 2 or 3.
 */
package location;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;

/**
 * 定位结果类。
 */
public class LocationResult {

    public double longitude;// 经度，单位：度
    public double latitude; // 纬度，单位：度
    public String name;     // 所在位置的名称
    public String address;      // 所在位置的地址
    public String city;         // 所在的城市
    public int accuracy;   // 定位的精度，单位：米
    public long time;    // 定位成功时的时间
    public int locationMode;// 定位的模式: 1代表高精度模式（对应 Hight_Accuracy）, 2代表省电模式（对应 Battery_Saving),
    // 3代表传感器模式（对应 Device_Sensors）

    private LocationResult() {
    }

    public static LocationResult from(AMapLocation location,
                                      AMapLocationMode mode) {
        LocationResult result = new LocationResult();
        result.time = location.getTime();
        // e.g. an accuracy of 29.8 is stored as 29.
        result.accuracy = (int) location.getAccuracy();
        result.longitude = location.getLongitude();
        result.latitude = location.getLatitude();
        result.name = location.getAoiName();
        result.address = location.getAddress();
        result.city = location.getCity();
        // The comparisons are made on the constants, so a null mode matches none of them and
        // leaves locationMode at 0, as does any other mode.
        if (AMapLocationMode.Hight_Accuracy.equals(mode)) {
            result.locationMode = 1;
        } else if (AMapLocationMode.Device_Sensors.equals(mode)) {
            result.locationMode = 3;
        } else if (AMapLocationMode.Battery_Saving.equals(mode)) {
            result.locationMode = 2;
        }
        return result;
    }
}
