package com.ti.dvt.ui.views;

/**
 * Position and identity of one graph marker. NaN coordinates mean the marker is unset.
 */
public class Marker implements Cloneable
{
	/**
	 * Never reset by clear, so a cleared marker keeps its type.
	 */
	Object markerType;

	/**
	 * Name of the axes the positions refer to. It is null when unset.
	 */
	String axes;

	/**
	 * NaN until a position is set. clear resets it to NaN.
	 */
	double xPos = Double.NaN;

	double yPos = Double.NaN;

	/**
	 * Marker name, null when unset.
	 */
	String name;

	/**
	 * The clone is a shallow copy. The type, the record ID value and the other references are
	 * shared with the original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}

	/**
	 * Resets the axes, the positions and the name. The marker type, the snap coordinates and the
	 * record fields are kept.
	 */
	public void clear()
	{
		axes = null;
		xPos = Double.NaN;
		yPos = Double.NaN;
		name = null;
	}

	public void setAxes(String v)
	{
		axes = v;
	}

	public String getAxes()
	{
		return axes;
	}

	public void setXPosition(double x)
	{
		xPos = x;
	}

	public double getXPosition()
	{
		return xPos;
	}

	public void setYPosition(double y)
	{
		yPos = y;
	}

	public double getYPosition()
	{
		return yPos;
	}

	public void setName(String value)
	{
		name = value;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * snapX is the actual X position including the range rounding error. When
	 * the cursor is moved to a specific index instead of a specific X value,
	 * snapX is used to decide the updated X position of the cursor. It is also
	 * used in CycomaticComplexityDataSource
	 */
	private double snapX = Double.NaN;

	/**
	 * snapY is the actual Y position including the range rounding error. When
	 * the cursor is moved to a specific index instead of a specific Y value,
	 * snapY is used to decide the updated Y position of the cursor. It is also
	 * used in CycomaticComplexityDataSource
	 */
	private double snapY = Double.NaN;

	/**
	 * If a point data source does not have record id field, this markId denotes
	 * the record index. If a point data source has an record id field, this
	 * markId denotes the Id value but -1 if Record Id field is multiple valued.
	 */
	private Object recordIdFieldValue;

	/**
	 * Defaults to 0, not -1, when never set.
	 */
	private int recordIndex;

	public double getSnapX()
	{
		return snapX;
	}

	public void setSnapX(double snapX)
	{
		this.snapX = snapX;
	}

	public double getSnapY()
	{
		return snapY;
	}

	public void setSnapY(double snapY)
	{
		this.snapY = snapY;
	}

	public int getRecordIndex()
	{
		return recordIndex;
	}

	public void setRecordIndex(int recordIndex)
	{
		this.recordIndex = recordIndex;
	}

	public Object getRecordIdFieldValue()
	{
		return recordIdFieldValue;
	}

	public void setRecordIdFieldValue(Object recordIdFieldValue)
	{
		this.recordIdFieldValue = recordIdFieldValue;
	}

}
