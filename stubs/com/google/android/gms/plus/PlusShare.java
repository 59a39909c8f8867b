// Stand-in for PlusShare.Builder (play-services-plus, not served here): builds a plain ACTION_SEND share
// intent from the type, the text and the content URL (appended to the text on its own line).
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class PlusShare {

    private PlusShare() {
    }

    public static class Builder {
        private String type;
        private CharSequence text;
        private Uri contentUrl;

        public Builder(Context context) {
        }

        public Builder setType(String mimeType) {
            this.type = mimeType;
            return this;
        }

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setContentUrl(Uri uri) {
            this.contentUrl = uri;
            return this;
        }

        public Intent getIntent() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(type);
            String shareText = text == null ? "" : text.toString();
            if (contentUrl != null) {
                shareText = shareText.isEmpty() ? contentUrl.toString() : shareText + "\n" + contentUrl;
            }
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
            return intent;
        }
    }
}
