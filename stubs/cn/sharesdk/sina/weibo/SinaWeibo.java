// Stand-in for ShareSDK's SinaWeibo platform (cn.sharesdk), because no registry serves ShareSDK and the
// share service is an outside service. Only NAME, which picks the platform in OnekeyShare.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {

    public static final String NAME = "SinaWeibo";
}
