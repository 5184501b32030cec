/*
 * Opens the game's dialogs by passing each call straight to VisUI's Dialogs and returning the
 * dialog it builds. The input variant also moves that dialog to the top edge of the stage once it
 * has been created.
 */
package com.badlogic.gdx.scenes.scene2d.ui.custom.vis;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.kotcrab.vis.ui.util.InputValidator;
import com.kotcrab.vis.ui.util.dialog.ConfirmDialogListener;
import com.kotcrab.vis.ui.util.dialog.Dialogs;
import com.kotcrab.vis.ui.util.dialog.Dialogs.ConfirmDialog;
import com.kotcrab.vis.ui.util.dialog.Dialogs.InputDialog;
import com.kotcrab.vis.ui.util.dialog.InputDialogListener;
import com.kotcrab.vis.ui.widget.VisDialog;

/**
 * The game's dialogs, over VisUI's Dialogs.
 */
public class DimDialogs
{
	public static <T> ConfirmDialog<T> showConfirmDialog(Stage stage, String title, String text, String[] buttons, T[] returns, ConfirmDialogListener<T> listener)
	{
		return Dialogs.showConfirmDialog(stage, title, text, buttons, returns, listener);
	}

	public static VisDialog showOKDialog(Stage stage, String title, String text)
	{
		return Dialogs.showOKDialog(stage, title, text);
	}

	/**
	 * An input dialog placed at the top of the stage.
	 */
	public static InputDialog showInputDialogTop(Stage stage, String title, String fieldTitle, InputValidator validator, InputDialogListener listener)
	{
		InputDialog dialog = Dialogs.showInputDialog(stage, title, fieldTitle, validator, listener);
		// Scene2d measures y upward from the bottom, so stage height minus dialog height puts the
		// dialog's top edge on the stage's top edge. For a 480-high stage and a 120-high dialog, y
		// becomes 360. The x that Dialogs chose is left unchanged.
		dialog.setY(stage.getHeight() - dialog.getHeight());
		return dialog;
	}
}
