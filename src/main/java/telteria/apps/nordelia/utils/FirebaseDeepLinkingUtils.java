/*
 * Wraps Firebase Dynamic Links in both directions. checkDeepLinkingData reads a pending link from
 * an activity's intent and reports it through OnDeepLinkingResult, and
 * getIdFromFirebaseDynamicLink turns such a link into a FirebaseDeepLinkingObject. buildDeepLink
 * goes the other way: it encodes an id into a long link and asks Firebase for a short link while
 * the loader is shown. Results arrive later in listeners, not as return values.
 */
package telteria.apps.nordelia.utils;

import android.app.Activity;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import telteria.apps.nordelia.utils.appUtils.ScreenUtil;
import telteria.apps.nordelia.utils.interfaces.OnDeepLinkingResult;
import telteria.apps.nordelia.utils.interfaces.OnGetDynamicLink;

public class FirebaseDeepLinkingUtils {

    public static void checkDeepLinkingData(Activity activity, OnDeepLinkingResult result) {
        System.out.println("DeepLinkingUtils.checkDeepLinkingData");
        // The task ends once, in success or in failure, so each call reaches exactly one of
        // onDeepLinkingResult, onNoDataFound or onDeepLinkingFailure.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(activity.getIntent())
                .addOnSuccessListener(pendingDynamicLinkData -> {
                    if (pendingDynamicLinkData != null && pendingDynamicLinkData.getLink() != null) {
                        System.out.println("DeepLinkingUtils.onSuccess, but no data found");

                        Uri dataGet = pendingDynamicLinkData.getLink();
                        result.onDeepLinkingResult(dataGet);
                        // The intent's data is cleared only after the callback has run, so a later
                        // getData on this intent no longer returns the link.
                        activity.getIntent().setData(null);

                    } else {
                        System.out.println("DeepLinkingUtils.onSuccess, but no data found");
                        result.onNoDataFound();
                    }
                })
                .addOnFailureListener(result::onDeepLinkingFailure);
    }

    public static FirebaseDeepLinkingObject getIdFromFirebaseDynamicLink(Uri deepLink) {

        // A null link makes toString throw here; the exception is caught and printed, and the
        // method then returns null.
        try {
            System.out.println("Deep link = " + deepLink.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // A non-null link always yields an object, but its deepLinkItem can still be null when
        // parsing fails.
        return (deepLink != null)? new FirebaseDeepLinkingObject(deepLink):null;
    }

    public static void buildDeepLink(String param,
                                     Activity activity,
                                     OnGetDynamicLink resultInterface) {

        System.out.println("DeepLinkingUtils.build deep link, but no data found");
        String generatedQueryData = "";

        try {
            // If encoding fails, the data stays empty and the link ends at PreviewContent/.
            generatedQueryData = generateQueryParameters(param);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // For param 42 the link value ends in PreviewContent/%3Fid%3D42, and appendQueryParameter
        // encodes it again, so %3F is sent as %253F.
        Uri.Builder appLinkBuilder = new Uri.Builder()
                .scheme("https")
                .authority("links.example")
                .path("/")
                .appendQueryParameter("link", "http://demo.example/PreviewContent/"+ generatedQueryData)
                .appendQueryParameter("apn", "YOUR_ANDROID_PACKAGE_NAME") //packagename
                .appendQueryParameter("ibi", "YOUR_IOS_BUNDLE_ID") //bundle
                .appendQueryParameter("efr","1");


        DynamicLink.Builder dynamicLink = FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLongLink(appLinkBuilder.build());


        System.out.println("DishDetailsActivity.buildDeepLink");
        // The loader is shown before the request starts and is dismissed first thing in
        // onComplete, on success and on failure alike.
        ScreenUtil.showLoader(activity);

        dynamicLink
                .buildShortDynamicLink()
                .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        System.out.println("DishDetailsActivity.onComplete");
                        ScreenUtil.dismissLoader();
                        System.out.println("DeepLinkingUtils. success");
                        if (task.isSuccessful()) {
                            // The preview link is used rather than the short link, and every
                            // literal ?d=1 is removed, so a preview link ending in ?d=1 loses that
                            // suffix.
                            final String shortLink = task.getResult().getPreviewLink().toString();
                            try {
                                System.out.println("DeepLinkingUtils. success1");
                                final String deepLink = shortLink.replaceAll("\\?d=1", "");
                                resultInterface.onGetDynamicLinkSuccess(deepLink);

                            } catch (Exception ex) {
                                System.out.println("DeepLinkingUtils. success2");
                                ex.printStackTrace();
                                // This branch also runs if the success callback itself throws, so
                                // both callbacks can fire for one request.
                                resultInterface.onGetDynamicLinkFailure(null);
                            }
                        } else {
                            System.out.println("DeepLinkingUtils. fail4");
                            System.out.println("DishDetailsActivity.onComplete");
                            // The failure callback gets null, not the task's exception.
                            resultInterface.onGetDynamicLinkFailure(null);
                        }
                    }
                });
    }

    private static String generateQueryParameters(String param) throws UnsupportedEncodingException {
        try {
            // The parameter is appended once. For example, "42" gives "?id=42", which encodes
            // to "%3Fid%3D42".
            String idString = "?id="+param;
            return URLEncoder.encode(idString, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached only when encoding throws; a null param does not throw, since concatenation
        // yields ?id=null.
        return "";
    }
}
