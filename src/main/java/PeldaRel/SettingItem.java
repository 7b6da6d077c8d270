package PeldaRel;

/**
 * One named setting of the driver.
 */
interface SettingItem
{
	public String getValue();

	public void setValue(String value);

	public boolean isEnabled();
}
