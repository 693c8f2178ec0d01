/*
 * Holds one weight reading: the weight kept as text exactly as given, plus a stable flag. They
 * stay null and false until the setters run.
 */
package kr.co.fentaro.pblink.comm.entity;

public class Weight
{
    /**
     * weight 문자열
     */
    private String mWeight;

    /**
     * stable이면 true 아니면 false
     */
    private boolean mStabled;

    public Weight()
    {

    }

    public String getWeight()
    {
        return mWeight;
    }

    public void setWeight(String weight)
    {
        this.mWeight = weight;
    }

    public boolean isStabled()
    {
        return mStabled;
    }

    public void setStabled(boolean stabled)
    {
        this.mStabled = stabled;
    }
}
