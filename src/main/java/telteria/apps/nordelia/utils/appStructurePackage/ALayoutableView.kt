/*
 * Runtime-retained annotation giving the layout resource id a view class inflates.
 */
package telteria.apps.nordelia.utils.appStructurePackage

@Target(AnnotationTarget.CLASS,AnnotationTarget.FILE)
@Retention(AnnotationRetention.RUNTIME)
annotation class ALayoutableView(val layoutId:Int)
