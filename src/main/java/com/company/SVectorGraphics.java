package com.company;

/**
 * An SVG path, such as "M0 0 H10 V10 Z". Its toString gives the path, which the tooltips write
 * into -fx-shape.
 */
public class SVectorGraphics
{
	private final String path;

	public SVectorGraphics(String path)
	{
		this.path = path;
	}

	@Override
	public String toString()
	{
		return path;
	}
}
