/*
 * Drives the Options menu of a real GameClient through its stage, clicking buttons and reading
 * labels the way a player would. It then checks the stored settings, the preferences file, the
 * player's dirty flags and the request lines the client writes. startClient runs once: it starts a
 * headless libGDX application, installs a mocked GL so that rendering objects can be built, and
 * opens a loopback ServerSocket for nextLine to read from. Every test shares one client, player
 * and settings, so whatever one test leaves behind is seen by the next. closeDialogs clears
 * leftover windows after each test, and serverDown swaps AppContext.server for one the caller must
 * restore.
 */
package client.options;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.RETURNS_DEFAULTS;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Predicate;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mockito.stubbing.Answer;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.kotcrab.vis.ui.widget.VisTextField;

/**
 * The jobs of the Options menu, run through the menu that GameClient creates, on a headless
 * backend with GL mocked, against a socket of this machine standing in for the game server.
 */
class OptionsMenuTest
{
	/**
	 * Shared by every test; created once in startClient.
	 */
	static GameClient client;
	static PlayerState player;
	static ServerSocket server;
	/**
	 * Reader on the client's current connection. It is null until the first accept, and null again
	 * after the client closes that connection.
	 */
	static BufferedReader fromClient;

	@BeforeAll
	static void startClient() throws IOException
	{
		// The preferences go to a home of the tests' own.
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		// A negative rate keeps the headless loop from calling render, so the stage moves only
		// when the tests call act.
		config.updatesPerSecond = -1;
		new HeadlessApplication(new ApplicationAdapter() {}, config);
		
		// GL hands out handles, and shaders compile and link, so the stage's SpriteBatch can be made.
		GL20 gl = mock(GL20.class, i -> i.getMethod().getReturnType() == int.class ? 1 : RETURNS_DEFAULTS.answer(i));
		// Writes 1 into slot 0 of the IntBuffer passed as the third argument, which reads as a
		// true status.
		Answer<Void> success = i -> { ((IntBuffer) i.getArgument(2)).put(0, 1); return null; };
		doAnswer(success).when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any());
		doAnswer(success).when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any());
		// Both fields are set because libGDX code may read either one.
		Gdx.gl = Gdx.gl20 = gl;
		
		// Port 0 lets the system pick a free port, and binding to loopback keeps the socket
		// reachable only from this machine.
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		client = new GameClient("Hero", "localhost", server.getLocalPort());
		client.create();
		// Read after create, because create is what fills AppContext.gameContext.
		player = AppContext.gameContext.player();
	}

	@AfterEach
	void closeDialogs()
	{
		// Fades run out first, so windows that are still closing are gone before the sweep.
		settle();
		
		// toArray iterates over a copy, because remove changes the stage's child list while the
		// loop runs.
		for (Actor actor : client.stage.getActors().toArray())
		{
			if (actor instanceof Window)
				actor.remove();
		}
	}

	/** Lets fades and timed messages run to their end. */
	static void settle()
	{
		// Four steps of 5 seconds move the stage through 20 seconds of time.
		for (int i = 0; i < 4; i++)
			client.stage.act(5f);
	}

	static void click(Actor actor)
	{
		// A click is a touchDown followed by a touchUp, fired straight at the actor with no
		// pointer position or hit test.
		for (InputEvent.Type type : new InputEvent.Type[] { InputEvent.Type.touchDown, InputEvent.Type.touchUp })
		{
			InputEvent event = new InputEvent();
			event.setStage(client.stage);
			event.setType(type);
			actor.fire(event);
		}
	}

	static void click(String text)
	{
		click(button(text));
	}

	/** The newest actor that passes the test, windows opened last searched first. */
	static Actor find(Group group, Predicate<Actor> test)
	{
		// Children are walked from last to first, and each group's own children are searched
		// before its earlier siblings. A group is tested before anything inside it.
		for (int i = group.getChildren().size - 1; i >= 0; i--)
		{
			Actor child = group.getChildren().get(i);
			
			if (test.test(child))
				return child;
			
			Actor found = child instanceof Group ? find((Group) child, test) : null;
			
			if (found != null)
				return found;
		}
		
		return null;
	}

	static TextButton button(String text)
	{
		Actor found = find(client.stage.getRoot(), a -> a instanceof TextButton && ((TextButton) a).getText().toString().equals(text));
		// Fails with the wanted text as the message when no such button exists.
		assertNotNull(found, text);
		return (TextButton) found;
	}

	static boolean shows(String text)
	{
		return find(client.stage.getRoot(), a -> a instanceof Label && ((Label) a).getText().toString().equals(text)) != null;
	}

	/** The label beside a binding row's button. */
	static String rowLabel(String rowButton)
	{
		TextButton row = button(rowButton);
		Group table = row.getParent();
		// The label must be the sibling that directly follows the button in the same table;
		// otherwise the cast fails.
		return ((Label) table.getChild(table.getChildren().indexOf(row, true) + 1)).getText().toString();
	}

	static Slider slider(String label)
	{
		Actor found = find(client.stage.getRoot(), a -> a instanceof Label && ((Label) a).getText().toString().equals(label));
		// Expects the label to exist and the slider to be the second child of the label's parent.
		return (Slider) found.getParent().getChildren().get(1);
	}

	/** The next request line the client sent, or null when none comes within the time. */
	static String nextLine(int millis) throws IOException
	{
		try
		{
			while (true)
			{
				if (fromClient == null)
				{
					// The timeout covers both waiting for a connection and each read, and
					// whichever expires first ends in the null return. The wait restarts each time
					// the loop accepts a new connection, so the total can run past millis.
					server.setSoTimeout(millis);
					Socket socket = server.accept();
					socket.setSoTimeout(millis);
					fromClient = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				}
				
				String line = fromClient.readLine();
				
				if (line != null)
					return line;
				
				// The client closed its connection; its next request opens a new one.
				fromClient = null;
			}
		}
		catch (SocketTimeoutException e)
		{
			return null;
		}
	}

	/** Points the client at a port of this machine where nothing listens; returns the session to restore. */
	static ServerSession serverDown() throws IOException
	{
		ServerSession up = AppContext.server;
		// Binding and then closing a socket yields a loopback port with nothing behind it, so
		// connecting there fails.
		ServerSocket closed = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		closed.close();
		AppContext.server = new ServerSession(player, new Connection("localhost", closed.getLocalPort()));
		return up;
	}

	@Test
	void tabsOpenGeneralFirstAndMarkTheOneShown()
	{
		// The stage's first child is the table the menu is built into. Building a fresh menu here
		// makes the General check hold whatever tab an earlier test left open.
		Table top = (Table) client.stage.getRoot().getChild(0);
		client.options = new OptionsMenu(client.stage, client);
		client.options.buildMenu(top);
		assertTrue(button("General").isChecked());
		button("Key Mapping");
		
		// Each tab click must bring up a button that exists only on that tab; button fails the
		// test if it is missing.
		click("Appearance");
		button("Map Antialiasing");
		click("HUD");
		button("Reset Exp Bar Position");
		click("Interface");
		button("Reset Mini Map Position");
		click("General");
		click("Touch Pad");
		button("Force Diagonal Movement");
		click("Controller");
		assertTrue(shows("This feature is only available for supporters."));
		assertTrue(button("Controller").isChecked());
		assertFalse(button("Touch Pad").isChecked());
		assertFalse(button("General").isChecked());
		
		// Rebuilding the menu keeps the tab that was last shown, here Controller.
		client.options.buildMenu(top);
		assertTrue(button("Controller").isChecked());
		assertTrue(shows("This feature is only available for supporters."));
		// Ends on General, leaving the shared menu on its first tab.
		click("General");
	}

	@Test
	void booleanOptionsStoreAndRunTheirCallbacks()
	{
		// Only the first option of a table goes without the top padding.
		TextButton first = button("Change Direction With Weapon Button");
		TextButton second = button("Attack With Weapon Button");
		assertEquals(0, ((Table) first.getParent()).getCell(first).getPadTop());
		assertEquals(8, ((Table) second.getParent()).getCell(second).getPadTop());
		
		click("Appearance");
		click("Map Antialiasing");
		assertTrue(Settings.current().mapAntialiasing.get());
		assertEquals(TextureFilter.Linear, Settings.mapFilter);
		// Reads the preferences file anew from the temporary home, which proves the value was
		// written to disk.
		assertTrue(new HeadlessPreferences("client.options", ".prefs/").getBoolean("mapAntialiasing"));
		
		click("HUD");
		click("Show Task on Hud");
		click("Show Mission on Hud");
		assertFalse(Settings.current().taskHud.get());
		// Both flags are set even though only Show Task was asserted on; each toggle marks its own
		// HUD part for a redraw.
		assertTrue(player.taskHudDirty);
		assertTrue(player.missionHudDirty);
	}

	@Test
	void slidersStoreTheRoundedClampedValue()
	{
		click("Interface");
		// 500 is above the allowed range, so the stored value is clamped to hudSizeMax.
		slider("HUD Size").setValue(500);
		assertEquals(LayoutHelper.hudSizeMax, Settings.current().hudSize.get());
		
		// Cleared first, so the checks below prove that the slider change set these flags.
		player.hudLayoutDirty = player.battleListDirty = false;
		slider("Mini Map Transparency").setValue(0.37f);
		// 0.37 is stored as 0.35, a multiple of 0.05.
		assertEquals(0.35f, Settings.current().miniMapTransparency.get(), 0.0001f);
		assertTrue(player.hudLayoutDirty);
		assertTrue(player.battleListDirty);
	}

	@Test
	void chatAudienceIsSentAndDisabledWithChat() throws IOException
	{
		click("General");
		click("Private");
		// Waits up to 5 seconds for the line the click sends.
		assertEquals("CHAT_AUDIENCE true false true", nextLine(5000));
		assertFalse(player.chatPrivate);
		
		player.chatDisabled = true;
		// Clicking General again rebuilds the tab, which picks up the changed chatDisabled flag.
		click("General");
		assertTrue(button("Public").isDisabled());
		assertTrue(shows("Allow Chat Messages From:  (disabled) "));
		player.chatDisabled = false;
		// Rebuilds the tab once more with chat enabled, for the tests that follow.
		click("General");
	}

	@Test
	void warModeAsksForThePlayersOwnName() throws IOException
	{
		click("General");
		click("Activate War Mode");
		// No closes the confirmation without opening the name prompt.
		click("No");
		settle();
		assertNull(find(client.stage.getRoot(), a -> a instanceof VisTextField));
		
		click("Activate War Mode");
		click("Yes");
		((VisTextField) find(client.stage.getRoot(), a -> a instanceof VisTextField)).setText("Zero");
		click("Ok");
		assertTrue(shows("You need to enter your actual name to confirm."));
		// A wrong name sends nothing within 300 ms and leaves the button enabled.
		assertNull(nextLine(300));
		assertFalse(button("Activate War Mode").isDisabled());
		settle();
		
		ServerSession up = serverDown();
		click("Activate War Mode");
		click("Yes");
		((VisTextField) find(client.stage.getRoot(), a -> a instanceof VisTextField)).setText("Hero");
		click("Ok");
		// Restored right after the click and before any assertion, so a failure cannot leave the
		// real session swapped out.
		AppContext.server = up;
		assertTrue(shows("The request could not be sent to the server."));
		assertFalse(button("Activate War Mode").isDisabled());
		settle();
		
		click("Activate War Mode");
		click("Yes");
		((VisTextField) find(client.stage.getRoot(), a -> a instanceof VisTextField)).setText("hERO");
		click("Ok");
		// "hERO" matches "Hero", so the name check ignores case. The request is sent and the
		// button is disabled.
		assertEquals("WAR_MODE", nextLine(5000));
		assertTrue(button("Activate War Mode").isDisabled());
		click("General");
	}

	@Test
	void termsAndRulesOpen()
	{
		click("General");
		click("Terms and Rules");
		// The dialog label must hold the whole classpath text file word for word.
		assertTrue(shows(Gdx.files.classpath("client/options/terms.txt").readString("UTF-8")));
	}

	@Test
	void accountContinueLogsOut() throws IOException
	{
		click("General");
		click("Account");
		click("Cancel");
		// Cancel sends nothing within 300 ms.
		assertNull(nextLine(300));
		
		// Lets the closed dialog finish fading before Account is found and clicked again.
		settle();
		click("Account");
		click("Continue");
		assertEquals("LOGOUT", nextLine(5000));
	}

	@Test
	void keyCaptureAppliesAndRejectsTakenKeys()
	{
		click("General");
		click("Key Mapping");
		assertEquals("M", rowLabel("Mini Map"));
		
		// A free key is captured, shown and stored.
		click("Atk Next Target");
		// Keys go to the overlays, which hold the capture dialog while it is open.
		client.getOverlays().keyDown(Keys.K);
		assertTrue(shows("Button: K"));
		click("Apply");
		assertEquals("K", rowLabel("Atk Next Target"));
		assertEquals(Keys.K, Settings.keyBindings().get(ControllerAction.BUTTON_NEXT_TARGET.id).button);
		// The stored list holds entries of id, key code and modifier, with -1 as the modifier when
		// there is none.
		assertTrue(new HeadlessPreferences("client.options", ".prefs/").getString("keyBindings").contains("4," + Keys.K + ",-1;"));
		
		// A reserved key, or one that another action holds, is refused; Cancel keeps the old key.
		for (int key : new int[] { Keys.F1, Keys.UP, Keys.M })
		{
			click("Atk Next Target");
			client.getOverlays().keyDown(key);
			click("Apply");
			assertTrue(shows("This key is already in use."));
			// The error dialog is closed with Ok, and the capture dialog with Cancel after the
			// fade has run out.
			click("Ok");
			settle();
			click("Cancel");
			assertEquals("K", rowLabel("Atk Next Target"));
		}
		
		// An action may keep its own key.
		click("Mini Map");
		client.getOverlays().keyDown(Keys.M);
		// Rebinding Mini Map to its current key M raises no conflict.
		click("Apply");
		assertFalse(shows("This key is already in use."));
		
		click("Atk Next Target");
		click("Clear Keys");
		click("Apply");
		assertEquals("", rowLabel("Atk Next Target"));
		
		// Keys reach the stage again once the capture dialog is closed.
		assertEquals(1, client.getOverlays().size());
	}

	@Test
	void keyMappingPresets()
	{
		click("General");
		click("Key Mapping");
		// Escape reaches the overlays and closes the options window.
		client.getOverlays().keyDown(Keys.ESCAPE);
		assertNull(find(client.stage.getRoot(), a -> a instanceof Window));
		
		click("Key Mapping");
		click("Show Default Keys");
		assertTrue(find(client.stage.getRoot(), a -> a instanceof Window && ((Window) a).getTitleLabel().getText().toString().equals("Default Keys")) != null);
		click("Ok");
		settle();
		
		click("Apply WASD Mapping");
		click("Yes");
		// WASD moves the direction keys onto letters and puts Atk Next Target on Space.
		assertEquals("W", rowLabel("UP"));
		assertEquals("D", rowLabel("RIGHT"));
		assertEquals("Space", rowLabel("Atk Next Target"));
		settle();
		
		click("Apply Default Mapping");
		click("Yes");
		// The default mapping leaves UP without a key.
		assertEquals("", rowLabel("UP"));
		assertEquals("Space", rowLabel("Atk Next Target"));
		assertEquals("M", rowLabel("Mini Map"));
		settle();
		
		click("Walk with Num Pad");
		assertTrue(Settings.current().walkWithNumPad.get());
	}

	@Test
	void appearanceWalkStyleAndEffectPresets()
	{
		click("Appearance");
		click("Classic");
		assertEquals(1, Settings.walkStyle());
		click("Classic");
		// Clicking an option that is already checked leaves it checked and the stored style
		// unchanged.
		assertTrue(button("Classic").isChecked());
		assertEquals(1, Settings.walkStyle());
		
		click("Use Classic Effects");
		click("Yes");
		// The preset also changes the matching check button on the open tab.
		assertFalse(Settings.current().expEffects.get());
		assertFalse(button("Show Exp Effects").isChecked());
		settle();
		
		click("Use Advanced Effects (Recommended)");
		click("Yes");
		assertTrue(Settings.current().expEffects.get());
		assertTrue(button("Show Exp Effects").isChecked());
	}

	@Test
	void hudDeathMessagesAndExpBarReset() throws IOException
	{
		click("HUD");
		click("Receive Death Messages");
		// Toggling off sends "DEATH_MESSAGES false".
		assertEquals("DEATH_MESSAGES false", nextLine(5000));
		ServerSession up = serverDown();
		click("Receive Death Messages");
		AppContext.server = up;
		// With no server to reach, the failure is shown to the player.
		assertTrue(shows("The request could not be sent to the server."));
		
		Settings.current().expBarX.set(99);
		Settings.current().expBarH.set(99);
		click("Reset Exp Bar Position");
		click("Yes");
		assertEquals(-1, Settings.current().expBarX.get());
		// The reset sets x to -1 and height to 12.
		assertEquals(12, Settings.current().expBarH.get());
	}

	@Test
	void interfaceTogglesAndMapPositions()
	{
		click("Interface");
		// Cleared so the checks below prove the toggles set them.
		player.hudLayoutDirty = player.battleListDirty = false;
		click("Disable Battle List");
		click("Disable Loot HUD");
		click("Disable Mini Map");
		click("Disable Full Map");
		assertTrue(Settings.current().disableBattleList.get());
		assertTrue(Settings.current().disableLootHud.get());
		assertTrue(Settings.isMiniMapHidden());
		assertTrue(Settings.isFullMapHidden());
		assertTrue(player.battleListDirty);
		assertTrue(player.hudLayoutDirty);
		
		Settings.setMiniMapPosition(300, 400);
		Settings.setFullMapPosition(300, 400);
		click("Reset Mini Map Position");
		click("Yes");
		// Lets the first confirmation fade out before the second reset is clicked.
		settle();
		click("Reset Full Map Position");
		click("Yes");
		// The mini map resets to (10, 10), and the full map to (-1, -1).
		assertEquals(10, Settings.miniMapX.get());
		assertEquals(10, Settings.miniMapY.get());
		assertEquals(-1, Settings.fullMapX.get());
		assertEquals(-1, Settings.fullMapY.get());
	}

	@Test
	void touchPadDiagonalAndStyle() throws IOException
	{
		click("Touch Pad");
		click("Force Diagonal Movement");
		assertEquals("FORCE_DIAGONAL true", nextLine(5000));
		ServerSession up = serverDown();
		click("Force Diagonal Movement");
		AppContext.server = up;
		assertTrue(shows("The request could not be sent to the server."));
		
		click("Fixed Left");
		// A second click on the chosen style keeps it checked and stored.
		assertEquals(TouchPadStyle.LEFT.id, Settings.touchPadStyle());
		click("Fixed Left");
		assertTrue(button("Fixed Left").isChecked());
		assertEquals(TouchPadStyle.LEFT.id, Settings.touchPadStyle());
	}

	@Test
	void controllerMappingForSupportersWithAController()
	{
		player.supporter = true;
		click("Controller");
		// A supporter with no controller connected sees the notice instead of the mapping.
		assertTrue(shows("No controller has been detected."));
		
		Controller pad = mock(Controller.class);
		// The mock is announced to the shared manager, which the menu then reads when the tab is
		// rebuilt.
		ControllerManager controllers = ControllerManager.get();
		controllers.connected(pad);
		click("Controller");
		assertEquals("Back", rowLabel("Mini Map"));
		
		// R1 held while X is pressed binds R1 + X.
		click("Atk Next Target");
		// Button 10 is pressed first and held, so it becomes the modifier (R1) for the button
		// pressed after it, 2 (X).
		controllers.buttonDown(pad, 10);
		controllers.buttonDown(pad, 2);
		assertTrue(shows("Modifier: R1"));
		assertTrue(shows("Button: X"));
		click("Apply");
		assertEquals("R1 + X", rowLabel("Atk Next Target"));
		// Released in reverse order so the manager holds no buttons down for later presses.
		controllers.buttonUp(pad, 2);
		controllers.buttonUp(pad, 10);
		
		click("Atk Next Target");
		// Axis 5 at full deflection is captured as R2, but Cancel keeps the earlier R1 + X.
		controllers.axisMoved(pad, 5, 1f);
		assertTrue(shows("Axis: R2"));
		click("Cancel");
		assertEquals("R1 + X", rowLabel("Atk Next Target"));
		
		click("Mini Map");
		click("Clear Keys");
		click("Apply");
		assertEquals("", rowLabel("Mini Map"));
		
		// The default mapping leaves Atk Next Target unbound.
		click("Use default mapping");
		click("Yes");
		assertEquals("", rowLabel("Atk Next Target"));
		assertEquals("Back", rowLabel("Mini Map"));
		
		click("Use Generic Sticks");
		assertTrue(Settings.current().genericSticks.get());
		
		// Disconnecting the pad, clearing the supporter flag and returning to General give later
		// tests the starting state again.
		controllers.disconnected(pad);
		player.supporter = false;
		click("General");
	}
}
