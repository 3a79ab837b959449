// Stand-in for ShareSDK's Wechat platform (cn.sharesdk), because no registry serves ShareSDK and the
// share service is an outside service. Only NAME, which picks the platform in OnekeyShare.
package cn.sharesdk.wechat.friends;

public class Wechat {

    public static final String NAME = "Wechat";
}
