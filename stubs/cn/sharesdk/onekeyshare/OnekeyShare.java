// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare), because no registry serves ShareSDK
// and the share service is an outside service. It keeps what it is given; show(Context) reports the
// share as made to the platform set, with a Toast.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

public class OnekeyShare {

    private String title;
    private String titleUrl;
    private String text;
    private String imageUrl;
    private String imagePath;
    private Bitmap imageData;
    private String url;
    private String site;
    private String siteUrl;
    private String platform;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImageData(Bitmap imageData) {
        this.imageData = imageData;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * Unlike the real OnekeyShare, this opens no share menu and posts nothing; only title, text,
     * imageData, url and platform reach the Toast, and the other setters' values are never read.
     */
    public void show(Context context) {
        String what = !TextUtils.isEmpty(title) ? title
                : !TextUtils.isEmpty(text) ? text
                : imageData != null ? "image" : "";
        String target = TextUtils.isEmpty(platform) ? "share" : platform;
        Toast.makeText(context, target + ": " + what + (TextUtils.isEmpty(url) ? "" : " " + url),
                Toast.LENGTH_SHORT).show();
    }
}
