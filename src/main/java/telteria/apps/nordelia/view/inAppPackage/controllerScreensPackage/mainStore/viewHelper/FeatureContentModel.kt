/*
 * Holds a title, description and image, plus optional price and type, all nullable.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainStore.viewHelper

class FeatureContentModel( title:String , description:String , image:String) {
    var price : String?=null
    var type : String?=null
    var title : String? = title
    var description : String? = description
    var image : String? = image
}
