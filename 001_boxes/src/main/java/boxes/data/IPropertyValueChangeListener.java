package boxes.data;

/**
 * Told when the value read for a property of a box changes.
 */
public interface IPropertyValueChangeListener {

	/**
	 * @param key the property key
	 * @param newValue the new value (null when the property is no longer found)
	 * @param oldValue the previous value
	 */
	public void propertyChange(String key, String newValue, String oldValue);
}
