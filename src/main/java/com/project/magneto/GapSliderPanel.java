/*
 * A SliderPanel fixed to the "gap" kind, passing its other arguments straight through.
 */
package com.project.magneto;

import javax.swing.JPanel;

class GapSliderPanel extends SliderPanel
{
	public GapSliderPanel(JPanel parent, String field, String fieldName)
	{
		super(parent, field, fieldName, "gap");
	}
	
}
