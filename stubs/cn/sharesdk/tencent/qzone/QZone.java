// Stand-in for ShareSDK's QZone platform (cn.sharesdk), because no registry serves ShareSDK and the
// share service is an outside service. Only NAME, which picks the platform in OnekeyShare.
package cn.sharesdk.tencent.qzone;

public class QZone {

    public static final String NAME = "QZone";
}
