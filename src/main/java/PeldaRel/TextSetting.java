/*
 * Holds a free-text setting value that is null until setValue is called, and the setting always
 * reports itself as enabled.
 */
package PeldaRel;

class TextSetting extends SettingBase implements SettingItem
{
	public String value = null;

	public TextSetting(SettingContext context) throws Exception {
		super(context);
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isEnabled() {
		return true;
	}
}
