// Stand-in for ShareSDK's QQ platform (cn.sharesdk), because no registry serves ShareSDK and the
// share service is an outside service. Only NAME, which picks the platform in OnekeyShare.
package cn.sharesdk.tencent.qq;

public class QQ {

    public static final String NAME = "QQ";
}
