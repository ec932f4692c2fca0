/*
 * Plain holder for six string values (length, width, pitch, cutLevel, withoutWaste and
 * totalSquares). The constructor stores them as given, with no parsing or checks, so any text or
 * null passes through to readers of the public fields.
 */
package com.solvotor.pitchgauge;

public class Section 
{

	public String length;
	public String width;
	public String pitch;
	public String cutLevel;
	public String withoutWaste;
	public String totalSquares;
	
	
	public Section(String newLength, String newWidth, String newPitch, String newCutLevel, String newWithoutWaste, String newTotalSquares)
	{

		this.length      = newLength;
		this.width       = newWidth;
		this.pitch       = newPitch;
		this.cutLevel    = newCutLevel;
		this.withoutWaste = newWithoutWaste;
		this.totalSquares = newTotalSquares;	
	}

}
