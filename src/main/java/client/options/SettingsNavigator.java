package client.options;

/**
 * Where the Options menu leads outside itself.
 */
public interface SettingsNavigator
{
	void openTermsAndRules();
}
