// Stand-in for Twitter Kit's TweetComposer: only the members this app calls. show() opens the web
// tweet form with the url filled in.
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URL;

public class TweetComposer {

    private TweetComposer() {
    }

    public static class Builder {

        private final Context context;
        private URL url;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        public void show() {
            Uri.Builder uri = Uri.parse("https://twitter.com/intent/tweet").buildUpon();
            if (url != null) {
                uri.appendQueryParameter("url", url.toString());
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, uri.build());
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
