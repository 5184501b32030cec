/*
 * Runs the libGDX application. create loads the VisUI skin, puts the stage under an input
 * multiplexer, registers the controller listener, builds the player, the shared AppContext and the
 * server session, and builds the Options menu into a full-screen table. render clears, advances
 * and draws the stage each frame. The class is also the menu's navigator and opens the terms
 * dialog on the same stage.
 */
package client.options;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.custom.vis.DimDialogs;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.kotcrab.vis.ui.VisUI;

/**
 * The game client: it connects to the game server and shows the Options menu.
 */
public class GameClient extends ApplicationAdapter implements SettingsNavigator
{
	public static GameClient instance;

	private final String playerName;
	private final String host;
	private final int port;
	Stage stage;
	OptionsMenu options;
	private InputMultiplexer overlays;
	private boolean inputBlocked;

	public GameClient(String playerName, String host, int port)
	{
		this.playerName = playerName;
		this.host = host;
		this.port = port;
	}

	@Override
	public void create()
	{
		// Set first, because the controller listener, key capture and Settings.showMessage reach
		// the stage and the menu through this field.
		instance = this;
		
		VisUI.load();
		VisUI.getSkin().load(Gdx.files.classpath("client/options/styles.json"));
		
		stage = new Stage(new ScreenViewport(), new SpriteBatch());
		// Input goes through this multiplexer, so other processors can be added beside the stage
		// while the stage keeps receiving input.
		overlays = new InputMultiplexer();
		overlays.addProcessor(stage);
		Gdx.input.setInputProcessor(overlays);
		
		Controllers.addListener(ControllerManager.get());
		// Starts the count from the controllers present now; connected() and disconnected() change
		// it afterwards.
		ControllerManager.get().connectedCount = Controllers.getControllers().size;
		
		PlayerState player = new PlayerState(playerName);
		AppContext.gameContext = new AppContext(player);
		// No socket is opened here; the Connection connects on the first request.
		AppContext.server = new ServerSession(player, new Connection(host, port));
		Settings.applyAntialiasing();
		
		options = new OptionsMenu(stage, this);
		Table top = new Table();
		top.setFillParent(true);
		// The menu's root fills this table, so its cell must span the table's height.
		top.defaults().growY();
		stage.addActor(top);
		options.buildMenu(top);
	}

	@Override
	public void render()
	{
		ScreenUtils.clear(0.1f, 0.1f, 0.12f, 1f);
		stage.act(Gdx.graphics.getDeltaTime());
		stage.draw();
	}

	@Override
	public void resize(int width, int height)
	{
		stage.getViewport().update(width, height, true);
	}

	@Override
	public void dispose()
	{
		stage.dispose();
		// The stage was handed this batch, so it does not dispose of it itself.
		stage.getBatch().dispose();
		VisUI.dispose();
	}

	/** Set while a dialog takes the typing that the game would otherwise read. */
	public void setInputBlocked(boolean blocked)
	{
		inputBlocked = blocked;
	}

	public InputMultiplexer getOverlays()
	{
		return overlays;
	}

	@Override
	public void openTermsAndRules()
	{
		DimDialogs.showOKDialog(stage, "Terms and Rules", Gdx.files.classpath("client/options/terms.txt").readString("UTF-8"));
	}
}
