// Stands in for Windows WMI: the factory of the scripting API's locator (com4j wrapper of
// WbemScripting), here giving the stand-in's locator over the repository file.
package wmi;

public abstract class ClassFactory {

	private ClassFactory() {
	}

	public static ISWbemLocator createSWbemLocator() {
		return new ISWbemLocator();
	}
}
