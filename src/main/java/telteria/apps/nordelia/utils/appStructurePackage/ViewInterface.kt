/*
 * Back-press hook implemented by BaseView, whose default onBack returns false.
 */
package telteria.apps.nordelia.utils.appStructurePackage

interface ViewInterface {
     fun onBack(): Boolean
}
