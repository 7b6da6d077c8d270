package PeldaRel;

/**
 * Driver-wide configuration: SupportTransaction and the named connections live in settings.
 */
class DriverConfig
{
	static SettingContext settings = new SettingContext();
}
