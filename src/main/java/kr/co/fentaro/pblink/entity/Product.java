/*
 * Holds one product record in memory, with fields matching the Product table's columns: an id,
 * product number, name, weight limits and memo. The setters store values as given with no checks,
 * so a minimum above the maximum is kept as is.
 */
package kr.co.fentaro.pblink.entity;

public class Product
{
    private String mId;
    private String mProductNo;
    private String mName;
    /**
     * The weight limits are floats, while a reading in Weight stays text, so comparing the two
     * needs a parse.
     */
    private float mMinWeight;
    private float mMaxWeight;
    private String mMemo;

    public String getId()
    {
        return mId;
    }

    public void setId(String id)
    {
        this.mId = id;
    }

    public String getProductNo()
    {
        return mProductNo;
    }

    public void setProductNo(String productNo)
    {
        this.mProductNo = productNo;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String name)
    {
        this.mName = name;
    }

    public float getMinWeight()
    {
        return mMinWeight;
    }

    public void setMinWeight(float minWeight)
    {
        this.mMinWeight = minWeight;
    }

    public float getMaxWeight()
    {
        return mMaxWeight;
    }

    public void setMaxWeight(float maxWeight)
    {
        this.mMaxWeight = maxWeight;
    }

    public String getMemo()
    {
        return mMemo;
    }

    public void setMemo(String memo)
    {
        this.mMemo = memo;
    }

}
