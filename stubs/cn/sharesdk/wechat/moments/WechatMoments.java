// Stand-in for ShareSDK's WechatMoments platform (cn.sharesdk), because no registry serves ShareSDK and the
// share service is an outside service. Only NAME, which picks the platform in OnekeyShare.
package cn.sharesdk.wechat.moments;

public class WechatMoments {

    public static final String NAME = "WechatMoments";
}
