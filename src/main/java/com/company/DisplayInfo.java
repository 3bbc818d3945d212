package com.company;

import java.awt.Dimension;
import java.awt.Toolkit;

/**
 * Facts about the display that work before the JavaFX toolkit has started.
 */
public class DisplayInfo
{
	/**
	 * The primary monitor's size in pixels.
	 */
	public static Dimension getMonitorResolution()
	{
		return Toolkit.getDefaultToolkit().getScreenSize();
	}
}
