/*
 * Share picker for one article, offering Facebook, Twitter and WhatsApp as a plain Dialog over the
 * given activity. createShareDialog prepares the Facebook callback manager and share dialog and
 * initializes the Twitter SDK, and showDialog then builds the picker and wires each button. Each
 * share path sets the static isShared flag before dismissing, and the single dismiss listener
 * passes that flag to the IOnShareDialogDismissed callback. Twitter and Facebook share the preview
 * URL built by formatting articleId into a template, while WhatsApp first asks
 * FirebaseDeepLinkingUtils for a dynamic link.
 */
package telteria.apps.nordelia.utils.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.net.MalformedURLException;
import java.net.URL;

import telteria.apps.nordelia.R;
import telteria.apps.nordelia.utils.FirebaseDeepLinkingUtils;
import telteria.apps.nordelia.utils.interfaces.OnGetDynamicLink;

import nordelia.telteria.net.service.store.models.Feed;

public class ArticlesShareDialog {

    Activity activity;
    private Feed article;
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    public final String COM_WHATSAPP = "com.whatsapp";
    public final String TEXT_PLAIN = "text/plain";
    public final String HTTP_DEVELOPERS_FACEBOOK_COM_ANDROID = "http://developers.facebook.com/android";
    Dialog dialog;
    /**
     * Static, so every instance shares it; showDialog resets it to false for each new picker.
     */
    static boolean isShared;
    String articleId;
    private Object shortLinkAndShare;
    private IOnShareDialogDismissed shareDialogDismissed;
    /**
     * Filled by String.format with articleId, so an ID of 42 makes the URL end in ?ID=42.
     */
    String link="http://demo.app.example/PreviewContent?ID=%s";
    public ArticlesShareDialog(Feed article, Activity activity,String articleID, IOnShareDialogDismissed shareDialogDismissed) {
        this.article = article;
        this.activity = activity;
        this.articleId = articleID;
        this.shareDialogDismissed = shareDialogDismissed;
    }

    /**
     * Call this before the Facebook button is used, since that handler registers its callback on
     * callbackManager; setCallbackManager can swap the manager afterwards. Each call also
     * re-initializes Twitter with the consumer key and secret from string resources and debug
     * logging on.
     */
    public void createShareDialog() {
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(activity);
        TwitterConfig config = new TwitterConfig.Builder(activity)
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(new TwitterAuthConfig(activity.getString(R.string.consumer_key), activity.getString(R.string.consumer_secret)))
                .debug(true)
                .build();
        Twitter.initialize(config);

    }

    public void showDialog() {
        dialog = new Dialog(activity);
        isShared = false;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // requestFeature has to run before setContentView, because Android rejects window feature
        // requests once content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.share_dialog);
        Button cancelShareDialog = dialog.findViewById(R.id.btn_cancel_share_dialog);
        ImageButton facebookShareButton = dialog.findViewById(R.id.facebook_share_button);
        ImageButton twitterShareButton = dialog.findViewById(R.id.twitter_share_button);
        ImageButton whatsAppShareButton = dialog.findViewById(R.id.whats_app_share_button);
        facebookShareButton.setOnClickListener(facebookOnClick());
        whatsAppShareButton.setOnClickListener(onClickWhatsApp());
        twitterShareButton.setOnClickListener(onClickTwitter());
        cancelShareDialog.setOnClickListener(cancleShareDialog());
        // Runs on every dismissal, including back press and outside touch. isShared is reset
        // when the dialog is shown, so those paths report false.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (shareDialogDismissed != null) {
                    shareDialogDismissed.onShareDialogDismissed(isShared);
                }
            }
        });
        dialog.show();
    }

    private View.OnClickListener cancleShareDialog() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isShared = false;
                dialog.dismiss();
            }
        };
    }

    private View.OnClickListener onClickTwitter() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before dismiss() so the dismiss listener reports true for this path.
                isShared = true;
                // The picker closes before the composer opens. A MalformedURLException is only
                // printed, with isShared already set.
                dialog.dismiss();
                String shortLink = String.format(link,articleId);
                try {
                    URL url = new URL(shortLink);
                    new TweetComposer.Builder(activity)
                            .url(url)
                            .show();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private View.OnClickListener onClickWhatsApp() {

        return new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The picker stays open until the link callback runs. dismiss() is reached
                    // only after startActivity succeeds, so if WhatsApp is missing the toast
                    // appears and the dialog remains on screen.
                    getShortLinkAndShare(new OnGetDynamicLink() {
                        @Override
                        public void onGetDynamicLinkSuccess(String link) {
                            System.out.println("ArticlesShareDialog.onGetDynamicLinkSuccess  : Success");
                            // A null link falls back to the template URL, the same result as the
                            // failure path below.
                            if(link != null){
                                try {
                                    Intent intent = new Intent();
                                    isShared = true;
                                    intent.setAction(Intent.ACTION_SEND);
                                    intent.putExtra(Intent.EXTRA_TEXT, link);
                                    intent.setType(TEXT_PLAIN);
                                    intent.setPackage(COM_WHATSAPP);
                                    activity.startActivity(intent);
                                    dialog.dismiss();
                                }
                                catch (android.content.ActivityNotFoundException ex) {
                                    Toast.makeText(activity, activity.getString(R.string.not_installed_whats_app), Toast.LENGTH_SHORT).show();
                                }
                            }
                            else{
                                // No dynamic link: fall back to the plain preview link
                                try {
                                    Intent intent = new Intent();
                                    isShared = true;
                                    // Qualified because the callback parameter named link hides
                                    // the field in this method.
                                    String shortLink = String.format(ArticlesShareDialog.this.link,articleId);
                                    intent.setAction(Intent.ACTION_SEND);
                                    intent.putExtra(Intent.EXTRA_TEXT, shortLink);
                                    intent.setType(TEXT_PLAIN);
                                    intent.setPackage(COM_WHATSAPP);
                                    activity.startActivity(intent);
                                    dialog.dismiss();
                                }
                                catch (android.content.ActivityNotFoundException ex) {
                                    Toast.makeText(activity, activity.getString(R.string.not_installed_whats_app), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onGetDynamicLinkFailure(String errorMessage) {
                            System.out.println("ArticlesShareDialog.onGetDynamicLinkSuccess  : Failure");
                            try {
                                Intent intent = new Intent();
                                isShared = true;
                                // No parameter shadows the field here, so link is the URL
                                // template.
                                String shortLink = String.format(link,articleId);
                                intent.setAction(Intent.ACTION_SEND);
                                intent.putExtra(Intent.EXTRA_TEXT, shortLink);
                                intent.setType(TEXT_PLAIN);
                                intent.setPackage(COM_WHATSAPP);
                                activity.startActivity(intent);
                                dialog.dismiss();
                            }
                            catch (android.content.ActivityNotFoundException ex) {
                                Toast.makeText(activity, activity.getString(R.string.not_installed_whats_app), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            };
    }

    private View.OnClickListener facebookOnClick() {

        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new ShareDialog is built on each click, replacing the one from
                // createShareDialog, and the callback is registered on this new instance.
                shareDialog  = new ShareDialog(activity);
                String shortLink = String.format(link,articleId);
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setQuote(article.getTitle())
                        .setContentUrl(Uri.parse(shortLink))
                        .build();
                shareDialog.registerCallback(callbackManager,
                        createCallBack(content));
                // When link content cannot be shown, nothing opens, yet the lines below still set
                // isShared and close the picker.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    shareDialog.show(content);
                }
                isShared = true;
                dialog.dismiss();
            }
        };
    }


    public void setCallbackManager(CallbackManager callbackManager) {
        this.callbackManager = callbackManager;

    }

    /**
     * The callback is delivered through callbackManager. On success it calls ShareDialog's show
     * with the activity and the same content, while cancel and error do nothing.
     */
    private FacebookCallback createCallBack(final ShareLinkContent content) {

        return new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                shareDialog.show(activity, content);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException e) {

            }
        };
    }


    /**
     * Delegates to FirebaseDeepLinkingUtils with the article ID and activity. The outcome comes
     * back through the given callback's success or failure method, as the WhatsApp handler
     * expects.
     */
    public void getShortLinkAndShare(OnGetDynamicLink onGetDynamicLink)
    {
        FirebaseDeepLinkingUtils.buildDeepLink(articleId,activity,onGetDynamicLink);
    }



    /**
     * Implemented by the caller, which gets the current isShared value each time the picker is
     * dismissed.
     */
    public interface IOnShareDialogDismissed {
        void onShareDialogDismissed(boolean isShared);
    }

}
