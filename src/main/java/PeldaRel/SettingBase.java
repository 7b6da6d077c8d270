package PeldaRel;

/**
 * Base of the setting kinds; each belongs to the context that holds it.
 */
abstract class SettingBase
{
	protected SettingContext context;

	public SettingBase(SettingContext context) throws Exception {
		this.context = context;
	}
}
