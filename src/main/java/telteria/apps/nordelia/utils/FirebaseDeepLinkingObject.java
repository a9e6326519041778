/*
 * Parses the JSON in a link's data query parameter into a DeepLinkItem held in a public field.
 */
package telteria.apps.nordelia.utils;

import android.net.Uri;

import telteria.apps.nordelia.models.DeepLinkItem;

import org.json.JSONObject;

public class FirebaseDeepLinkingObject {

    public DeepLinkItem deepLinkItem;

    public FirebaseDeepLinkingObject(){}

    public FirebaseDeepLinkingObject(Uri dataGet){
        // A missing parameter, invalid JSON or a failing DeepLinkItem constructor is caught and
        // printed, and deepLinkItem is left null.
        try {

            String dataString = dataGet.getQueryParameter("data");
            JSONObject dataObj = new JSONObject(dataString);
            deepLinkItem = new DeepLinkItem(dataObj);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
