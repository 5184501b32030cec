package com.riot.client.utils;

/**
 * A bound button, and the button held with it as a modifier; -1 is none.
 */
public class ControllerButtonCombo
{
	public final int button;
	public final int buttonModifier;

	public ControllerButtonCombo(int button, int buttonModifier)
	{
		this.button = button;
		this.buttonModifier = buttonModifier;
	}

	public boolean hasModifier()
	{
		return buttonModifier != -1;
	}
}
