/*
 * Holds one weighing record in memory, with fields matching the Weighing table's columns: a UUID,
 * the date, name, memo, barcode and the weight kept as text. Serializable, so a record can travel
 * in an Intent extra to the detail screen.
 */
package kr.co.fentaro.pblink.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class Weighing implements Serializable
{
    private UUID mId;
    private Date mDate;
    private String mName;
    private String mMemo;
    private String mBarcode;
    private String mWeight;

    /**
     * A new record gets a fresh random id and the current date.
     */
    public Weighing()
    {
        this(UUID.randomUUID());
    }

    public Weighing(UUID id)
    {
        mId = id;
        mDate = new Date();
    }

    public UUID getId()
    {
        return mId;
    }

    public Date getDate()
    {
        return mDate;
    }

    public void setDate(Date date)
    {
        this.mDate = date;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String name)
    {
        this.mName = name;
    }

    public String getMemo()
    {
        return mMemo;
    }

    public void setMemo(String memo)
    {
        this.mMemo = memo;
    }

    public String getBarcode()
    {
        return mBarcode;
    }

    public void setBarcode(String barcode)
    {
        this.mBarcode = barcode;
    }

    public String getWeight()
    {
        return mWeight;
    }

    public void setWeight(String weight)
    {
        this.mWeight = weight;
    }
}
