/*
 * Holds one battery reading as a plain mutable value: an int level and a String type. Both are
 * filled through setters after the no-argument constructor, and no range or null checks are made.
 */
package kr.co.fentaro.pblink.comm.entity;

public class Battery
{
    /**
     * battery level
     */
    private int mBatteryLevel;

    /**
     * battery type
     */
    private String mBatteryType;

    public Battery()
    {

    }

    public int getBatteryLevel()
    {
        return mBatteryLevel;
    }

    public void setBatteryLevel(int batteryLevel)
    {
        this.mBatteryLevel = batteryLevel;
    }

    public String getBatteryType()
    {
        return mBatteryType;
    }

    public void setBatteryType(String batteryType)
    {
        this.mBatteryType = batteryType;
    }
}
