/*
 * Declares the single callback, navigateBack, that implementers run to go one step back.
 */
package telteria.apps.nordelia.utils.appStructurePackage;

public interface ViewNavigatorInterface {
    void navigateBack();
}
