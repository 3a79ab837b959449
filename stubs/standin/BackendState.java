/*
 * Stand-in part: the in-memory state of the app-backend stand-in (Backend) and its seed data:
 * one school with one class, three parents (phones 13800000001..3), three children, a teacher,
 * class posts with likes and comments, class tasks, unread counters, the growth album, pick-up
 * records, community posts with replies, audio and video lists, agreements, switches and the
 * live-camera setup (cameras, bill; no order and no trial for anybody).
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Holds the whole data set as plain mutable objects in insertion-ordered maps and lists, with no
 * locking of its own. seed() fills it once with fixed ids, and its times are computed either
 * relative to the moment this object was built (ago) or relative to today's calendar date (at).
 * Each private helper builds one record, adds it to its collection and returns it, so seed can
 * then attach likes, replies, media or done-by entries. nextId draws fresh ids from a counter that
 * starts after 1000, so the first call to nextId("blog-") gives "blog-1001". seed builds every
 * file URL through Backend.fileUrl, and it registers track lengths and agreement page titles with
 * BackendMedia. communityIdentity looks an author up first among parents, then among community
 * users, and gives two empty strings if the id matches neither.
 */
final class BackendState {

    static final long MINUTE = 60_000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

    static final class School {
        String id, name;
        String agentName, agentContacts, agentPhone, agentAddress;
    }

    static final class Clazz {
        String id, name, schoolId;
    }

    static final class Parent {
        String id, phone, name, nickName, headImage, photoUrl;
        /** studentId -> relation code (1 father, 2 mother, ...). */
        final Map<String, Integer> relations = new LinkedHashMap<>();
        String mainOf = "";
        final Set<String> agreed = new LinkedHashSet<>();
        final Set<String> devices = new LinkedHashSet<>();
        int trialsLeft;
        /** until when the trial play reported by tryPlay may go on (a trial lasts about 5 minutes) */
        long trialUntil;
        final List<Map<String, Object>> mediaFavourites = new ArrayList<>();
    }

    static final class Student {
        String id, name, classId, birthday, photoUrl, address, entranceDate, identityCard;
        int sex;
        boolean applied;
        /** End of the paid live view (ms), 0 = no order. */
        long orderUntil;
        String orderRelation = "";
    }

    static final class Blog {
        String id, classId, creatorId, creator, creatorUrl, content;
        long createTime;
        String videoId, videoUrl, coverUrl;
        final List<String> images = new ArrayList<>();
        /** studentId -> liker (student name, relation or teacher name). */
        final Map<String, String[]> likers = new LinkedHashMap<>();
    }

    static final class Comment {
        String id, blogId, creatorId, studentId, showName, toReplyId, toPersonId, toStudentId, toName, content;
        long createTime;
    }

    static final class Task {
        String id, classId, title;
        int type;
        long createTime;
        final Set<String> doneBy = new LinkedHashSet<>();
    }

    static final class Message {
        String parentId, studentId, subjectType, messageType;
        boolean read;
    }

    static final class Media {
        String id, mediaUrl, videoId, videoUrl;
    }

    static final class GrowGroup {
        String id, studentId, creatorId, content, label, shotAddress;
        long shotDate;
        final List<Media> medias = new ArrayList<>();
    }

    static final class PickUp {
        String studentId;
        long sendTime, takeTime;
        String senderId, takerId;
    }

    static final class Xiu {
        String id, userId, topicName, title, content, beginAge, endAge;
        boolean video;
        long createTime;
        /** imageUrl, videoUrl, width, height */
        final List<Object[]> images = new ArrayList<>();
        final Set<String> likers = new LinkedHashSet<>();
    }

    static final class XiuReply {
        String id, postId, parentId, creatorId, showName, headImageUrl, content, toReplyId, toPersonId, toName;
        long createTime;
    }

    static final class Folder {
        String id, userId, name;
        final List<String> contentIds = new ArrayList<>();
    }

    static final class Track {
        String id, name, mediaUrl, coverUrl;
        long length;
    }

    static final class Tag {
        String id, name, coverUrl;
        final List<Track> items = new ArrayList<>();
    }

    static final class Camera {
        String lensId, position, classId, schoolId;
        boolean online = true;
        /** "HH:mm" pairs */
        final List<String[]> openTimes = new ArrayList<>();
    }

    static final class CommunityUser {
        String id, nickName, headImage;
    }

    final Map<String, School> schools = new LinkedHashMap<>();
    final Map<String, Clazz> classes = new LinkedHashMap<>();
    final Map<String, Parent> parents = new LinkedHashMap<>();
    final Map<String, Student> students = new LinkedHashMap<>();
    final Map<String, CommunityUser> communityUsers = new LinkedHashMap<>();
    final List<Blog> blogs = new ArrayList<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Task> tasks = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    final List<GrowGroup> groups = new ArrayList<>();
    final List<PickUp> pickUps = new ArrayList<>();
    final List<Xiu> xius = new ArrayList<>();
    final List<XiuReply> xiuReplies = new ArrayList<>();
    final List<Folder> folders = new ArrayList<>();
    final Map<String, Tag> audioTags = new LinkedHashMap<>();
    final Map<String, Tag> videoTags = new LinkedHashMap<>();
    final List<Camera> cameras = new ArrayList<>();
    /** id, type, url, title */
    final List<String[]> agreements = new ArrayList<>();
    final List<Object> reports = new ArrayList<>();

    /** "type:phone" -> code */
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, String> lastSms = new HashMap<>();
    /** token -> userId, for every token ever issued */
    final Map<String, String> tokens = new HashMap<>();
    /** userId -> the one valid token */
    final Map<String, String> currentToken = new HashMap<>();

    final Map<String, String> userConfig = new LinkedHashMap<>();
    final Map<String, Integer> schoolConfig = new LinkedHashMap<>();
    int cardEnable = 1, allowableParentCount = 2;
    int serviceStatus;
    String marquee;
    int screenStatus = 1;
    String screenImage;
    String billId = "bill-month", billName = "宝宝在线 · 月卡", billPrice = "30.00";

    private int seq = 1000;

    String nextId(String prefix) {
        return prefix + (++seq);
    }

    static String file(String name) {
        return Backend.fileUrl(name);
    }

    static String date(long t) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(t));
    }

    static String dateTime(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(t));
    }

    private final long now = System.currentTimeMillis();

    private long ago(long ms) {
        return now - ms;
    }

    /** Today at hh:mm, minus the given days. */
    static long at(int daysAgo, int hh, int mm) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, hh);
        c.set(Calendar.MINUTE, mm);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Birthday "yyyy-MM-dd" that many years and days before today. */
    private static String birthday(int years, int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -years);
        c.add(Calendar.DAY_OF_MONTH, -days);
        return date(c.getTimeInMillis());
    }

    void seed() {
        School school = new School();
        school.id = "sch-1";
        school.name = "阳光幼儿园";
        school.agentName = "阳光教育服务中心";
        school.agentContacts = "张经理";
        school.agentPhone = "0571-88886666";
        school.agentAddress = "杭州市西湖区文三路100号";
        schools.put(school.id, school);

        Clazz clazz = new Clazz();
        clazz.id = "cls-1";
        clazz.name = "大一班";
        clazz.schoolId = school.id;
        classes.put(clazz.id, clazz);

        Student s1 = student("stu-1", "王乐乐", 0, birthday(5, 40), file("stu-1.png"));
        Student s2 = student("stu-2", "王欢欢", 1, birthday(4, 200), "");
        Student s3 = student("stu-3", "李朵朵", 1, birthday(5, 100), file("stu-3.png"));

        Parent p1 = parent("par-1", Backend.PHONE, "王芳", "乐乐妈妈");
        p1.relations.put(s1.id, 2);
        p1.relations.put(s2.id, 2);
        Parent p2 = parent("par-2", Backend.PHONE_2, "王强", "乐乐爸爸");
        p2.relations.put(s1.id, 1);
        p2.relations.put(s2.id, 1);
        Parent p3 = parent("par-3", Backend.PHONE_3, "李娜", "朵朵妈妈");
        p3.relations.put(s3.id, 2);
        p1.mainOf = s1.id + "," + s2.id;
        p3.mainOf = s3.id;

        for (String[] u : new String[][]{{"usr-11", "小雨妈妈"}, {"usr-12", "果果爸爸"}, {"usr-13", "豆豆奶奶"}}) {
            CommunityUser cu = new CommunityUser();
            cu.id = u[0];
            cu.nickName = u[1];
            cu.headImage = file(u[0] + ".png");
            communityUsers.put(cu.id, cu);
        }

        // class posts
        Blog b1 = blog("blog-1", "今天我们一起做了手工灯笼，孩子们都很开心！", ago(2 * HOUR));
        b1.images.add(file("blog-1-a.png"));
        b1.images.add(file("blog-1-b.png"));
        b1.images.add(file("blog-1-c.png"));
        b1.likers.put(s3.id, new String[]{s3.name, "2", null});
        Blog b2 = blog("blog-2", "户外活动：小小运动会", ago(DAY));
        b2.videoId = "vid-blog-2";
        b2.videoUrl = file("vid-blog-2.mp4");
        b2.coverUrl = file("vid-blog-2-cover.png");
        b2.likers.put("tea-1", new String[]{null, "0", "陈静"});
        Blog b3 = blog("blog-3", "本周食谱已更新，请家长查看。", ago(3 * DAY));
        b3.images.add(file("blog-3-a.png"));

        comment("rep-1", b1.id, p3, s3.id, "朵朵妈妈", "老师辛苦了！", ago(90 * MINUTE));
        Comment c2 = comment("rep-2", b1.id, p1, s1.id, "乐乐妈妈", "乐乐回家一直在说灯笼", ago(85 * MINUTE));
        Comment c3 = comment("rep-3", b1.id, p3, s3.id, "朵朵妈妈", "朵朵也是", ago(70 * MINUTE));
        c3.toReplyId = c2.id;
        c3.toPersonId = p1.id;
        c3.toStudentId = s1.id;
        c3.toName = "乐乐妈妈";

        // class tasks
        task("task-1", "完成亲子阅读打卡", at(1, 9, 0));
        task("task-2", "上传周末户外活动照片", at(2, 9, 0));
        Task done = task("task-3", "填写体检信息", at(6, 9, 0));
        done.doneBy.add(s1.id);
        done.doneBy.add(s2.id);
        done.doneBy.add(s3.id);

        // unread messages
        message(p1.id, s1.id, "1", "reply");
        message(p1.id, s1.id, "1", "blog");
        message(p1.id, s1.id, "5", "record");
        message(p1.id, s1.id, "5", "record");
        message(p1.id, null, "2", "notice");
        message(p1.id, null, "10", "reply");

        // growth album
        GrowGroup g1 = group("grow-1", s1.id, p1.id, "第一次自己穿鞋", "生活", at(3, 8, 0));
        media(g1, "gm-1", file("grow-1-a.png"), null, null);
        media(g1, "gm-2", file("grow-1-b.png"), null, null);
        GrowGroup g2 = group("grow-2", s1.id, "tea-1", "在幼儿园唱歌", "才艺", at(10, 10, 0));
        media(g2, "gm-3", file("grow-2-cover.png"), "vid-grow-2", file("vid-grow-2.mp4"));
        GrowGroup g3 = group("grow-3", s1.id, p1.id, "周末去公园", "出游", at(40, 14, 0));
        for (int i = 0; i < 4; i++) media(g3, "gm-" + (4 + i), file("grow-3-" + i + ".png"), null, null);
        GrowGroup g4 = group("grow-4", s1.id, p2.id, "", "", at(70, 18, 0));
        media(g4, "gm-8", file("grow-4-a.png"), null, null);
        GrowGroup g5 = group("grow-5", s2.id, p1.id, "欢欢的画", "作品", at(5, 19, 0));
        media(g5, "gm-9", file("grow-5-a.png"), null, null);

        // pick-up records: the last six days, and this morning's drop-off (not yet picked up)
        for (int d = 6; d >= 0; d--) {
            PickUp pu = new PickUp();
            pu.studentId = s1.id;
            pu.sendTime = d == 0 ? ago(30 * MINUTE) : at(d, 8, 10 + d);
            pu.senderId = d % 2 == 0 ? p1.id : p2.id;
            if (d > 0) {
                pu.takeTime = at(d, 16, 30 + d);
                pu.takerId = d % 3 == 0 ? p1.id : p2.id;
            }
            pickUps.add(pu);
        }

        // community: 12 posts (two pages of 10)
        Xiu x1 = xiu("xiu-1", p3.id, "亲子手工", "用纸盒做小汽车", "周末和朵朵一起做的", "3", "6", false, ago(HOUR));
        x1.images.add(new Object[]{file("xiu-1-a_300x400.png"), null, 300, 400});
        x1.images.add(new Object[]{file("xiu-1-b_400x300.png"), null, 400, 300});
        x1.likers.add("usr-11");
        x1.likers.add("usr-12");
        Xiu x2 = xiu("xiu-2", p1.id, "成长记录", "乐乐学骑车", "", "3", "100", true, ago(DAY));
        x2.images.add(new Object[]{file("xiu-2-cover_360x640.png"), file("xiu-2.mp4"), 360, 640});
        x2.likers.add(p3.id);
        String[] topics = {"绘本推荐", "亲子游戏", "育儿心得"};
        for (int i = 3; i <= 12; i++) {
            String uid = "usr-1" + (1 + i % 3);
            Xiu x = xiu("xiu-" + i, uid, topics[i % 3], "分享 " + i, "今天的分享第" + i + "条", "2", "6", false, ago(i * DAY));
            x.images.add(new Object[]{file("xiu-" + i + "_300x300.png"), null, 300, 300});
        }
        XiuReply r1 = xiuReply("xr-1", x2.id, "-1", p3.id, "好厉害！", ago(20 * HOUR));
        for (int i = 0; i < 4; i++) {
            String uid = i % 2 == 0 ? p1.id : "usr-11";
            XiuReply r = xiuReply("xr-" + (2 + i), x2.id, r1.id, uid, "回复" + (i + 1), ago(19 * HOUR - i * MINUTE));
            r.toReplyId = r1.id;
            r.toPersonId = p3.id;
            r.toName = p3.nickName;
        }
        xiuReply("xr-6", x1.id, "-1", "usr-12", "好有创意", ago(30 * MINUTE));

        Folder f = new Folder();
        f.id = "fold-1";
        f.userId = p1.id;
        f.name = "手工";
        folders.add(f);

        // audio and video lists
        Tag story = tag(audioTags, "tag-story", "睡前故事");
        track(story, "au-1", "小兔子乖乖", 3000, "wav");
        track(story, "au-2", "三只小猪", 4000, "wav");
        track(story, "au-3", "龟兔赛跑", 5000, "wav");
        Tag songs = tag(audioTags, "tag-song", "儿歌");
        track(songs, "au-4", "两只老虎", 3000, "wav");
        track(songs, "au-5", "小星星", 2000, "wav");
        Tag safety = tag(videoTags, "vtag-safety", "安全教育");
        track(safety, "vd-1", "过马路", 0, "mp4");
        track(safety, "vd-2", "防溺水", 0, "mp4");

        // live cameras
        Camera classCam = camera("lens-class-1", "大一班教室", clazz.id, null);
        classCam.openTimes.add(new String[]{"00:00", "23:59"});
        Camera yard = camera("lens-public-1", "户外操场", null, school.id);
        yard.openTimes.add(new String[]{"08:00", "11:30"});
        yard.openTimes.add(new String[]{"14:00", "17:30"});

        // agreements
        agreements.add(new String[]{"agr-1", "1", file("agreement-service.html"), "服务协议"});
        agreements.add(new String[]{"agr-2", "2", file("agreement-privacy.html"), "隐私协议"});
        BackendMedia.registerPage("agreement-service.html", "服务协议");
        BackendMedia.registerPage("agreement-privacy.html", "隐私协议");

        userConfig.put("parentCommunityOpenStatus", "true");
        userConfig.put("audioOpenStatus", "true");
        userConfig.put("appPushStatus", "true");
        schoolConfig.put("babyOnlineSwitch", 1);
        marquee = "本周五上午九点举行亲子运动会，请准时参加";
        screenImage = file("screen_720x1280.png");
    }

    private Student student(String id, String name, int sex, String birthday, String photo) {
        Student s = new Student();
        s.id = id;
        s.name = name;
        s.sex = sex;
        s.classId = "cls-1";
        s.birthday = birthday;
        s.photoUrl = photo;
        s.address = "杭州市西湖区";
        s.entranceDate = date(at(400, 9, 0));
        s.identityCard = "";
        students.put(id, s);
        return s;
    }

    private Parent parent(String id, String phone, String name, String nick) {
        Parent p = new Parent();
        p.id = id;
        p.phone = phone;
        p.name = name;
        p.nickName = nick;
        p.headImage = file(id + ".png");
        p.photoUrl = file(id + "-photo.png");
        parents.put(id, p);
        return p;
    }

    private Blog blog(String id, String content, long time) {
        Blog b = new Blog();
        b.id = id;
        b.classId = "cls-1";
        b.creatorId = "tea-1";
        b.creator = "陈老师";
        b.creatorUrl = file("tea-1.png");
        b.content = content;
        b.createTime = time;
        blogs.add(b);
        return b;
    }

    private Comment comment(String id, String blogId, Parent p, String studentId, String name, String content, long time) {
        Comment c = new Comment();
        c.id = id;
        c.blogId = blogId;
        c.creatorId = p.id;
        c.studentId = studentId;
        c.showName = name;
        c.content = content;
        c.createTime = time;
        comments.add(c);
        return c;
    }

    private Task task(String id, String title, long time) {
        Task t = new Task();
        t.id = id;
        t.classId = "cls-1";
        t.title = title;
        t.type = 3;
        t.createTime = time;
        tasks.add(t);
        return t;
    }

    void message(String parentId, String studentId, String subjectType, String messageType) {
        Message m = new Message();
        m.parentId = parentId;
        m.studentId = studentId;
        m.subjectType = subjectType;
        m.messageType = messageType;
        messages.add(m);
    }

    private GrowGroup group(String id, String studentId, String creatorId, String content, String label, long shot) {
        GrowGroup g = new GrowGroup();
        g.id = id;
        g.studentId = studentId;
        g.creatorId = creatorId;
        g.content = content;
        g.label = label;
        g.shotAddress = "杭州市西湖区";
        g.shotDate = shot;
        groups.add(g);
        return g;
    }

    private static void media(GrowGroup g, String id, String url, String videoId, String videoUrl) {
        Media m = new Media();
        m.id = id;
        m.mediaUrl = url;
        m.videoId = videoId;
        m.videoUrl = videoUrl;
        g.medias.add(m);
    }

    private Xiu xiu(String id, String userId, String topic, String title, String content, String from, String to,
                    boolean video, long time) {
        Xiu x = new Xiu();
        x.id = id;
        x.userId = userId;
        x.topicName = topic;
        x.title = title;
        x.content = content;
        x.beginAge = from;
        x.endAge = to;
        x.video = video;
        x.createTime = time;
        xius.add(x);
        return x;
    }

    XiuReply xiuReply(String id, String postId, String parentId, String creatorId, String content, long time) {
        XiuReply r = new XiuReply();
        r.id = id;
        r.postId = postId;
        r.parentId = parentId;
        r.creatorId = creatorId;
        String[] who = communityIdentity(creatorId);
        r.showName = who[0];
        r.headImageUrl = who[1];
        r.content = content;
        r.createTime = time;
        xiuReplies.add(r);
        return r;
    }

    /** nickName and head picture of a community author (a parent or another app user). */
    String[] communityIdentity(String userId) {
        Parent p = parents.get(userId);
        if (p != null) return new String[]{p.nickName, p.headImage};
        CommunityUser u = communityUsers.get(userId);
        if (u != null) return new String[]{u.nickName, u.headImage};
        return new String[]{"", ""};
    }

    private static Tag tag(Map<String, Tag> map, String id, String name) {
        Tag t = new Tag();
        t.id = id;
        t.name = name;
        t.coverUrl = file(id + "-cover.png");
        map.put(id, t);
        return t;
    }

    private static void track(Tag tag, String id, String name, long length, String ext) {
        Track t = new Track();
        t.id = id;
        t.name = name;
        t.mediaUrl = file(id + "." + ext);
        t.coverUrl = file(id + "-cover.png");
        t.length = length;
        if ("wav".equals(ext)) BackendMedia.registerAudio(id + ".wav", length);
        tag.items.add(t);
    }

    private Camera camera(String lensId, String position, String classId, String schoolId) {
        Camera c = new Camera();
        c.lensId = lensId;
        c.position = position;
        c.classId = classId;
        c.schoolId = schoolId;
        cameras.add(c);
        return c;
    }
}
