package PeldaRel;

import java.util.Hashtable;

/**
 * The named settings of the driver, each held by a setting item put in under its name.
 */
class SettingContext extends Hashtable<String, SettingItem>
{
	/**
	 * An absent or disabled item, or one whose value is not a boolean, gives the default.
	 */
	public boolean getBoolean(String name, boolean def) {
		SettingItem item = this.get(name);
		if (item == null || !item.isEnabled()) {
			return def;
		}
		return StringUtil.parseBoolean(item.getValue(), def);
	}
}
