/*
 * Carries the link, optional icon, type and title for an ad's deep link.
 */
package telteria.apps.nordelia.utils.videoUtils

class DeepLinkingDetails(var url:String,var iconUrl:String?,var type:String,var adTitle:String)
